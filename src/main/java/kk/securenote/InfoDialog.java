/*
 * Shows a dialog titled Info whose web view loads a bundled asset HTML page; constructing it
 * displays it immediately.
 */
package kk.securenote;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.inno.securenote.R;

public class InfoDialog extends Dialog {

	public InfoDialog(Context context) {
		super(context);
		setTitle("Info");
		setContentView(R.layout.infopage);
		WebView web = (WebView) findViewById(R.id.web1);
		web.loadUrl("file:///android_asset/securenote.html");
		show();
	}

}
