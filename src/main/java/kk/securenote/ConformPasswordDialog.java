/*
 * Shows one masked password field with a button labelled by the caller; the caller's click
 * listener decides what happens and reads the entry back through getString.
 */
package kk.securenote;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.inno.securenote.R;

public class ConformPasswordDialog extends Dialog{


	EditText password_txt,re_password_txt;
	
	public ConformPasswordDialog(Context context,String title,String oktext,View.OnClickListener clicklistener) {
		super(context);
		
		setTitle(title);
		
		setContentView(R.layout.passworddialog);
		
		password_txt=(EditText) findViewById(R.id.password_txt);
		re_password_txt=(EditText) findViewById(R.id.re_password_txt);
		// The confirm field from the shared layout is hidden, so only one entry is taken.
		re_password_txt.setVisibility(View.GONE);
		
		password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		
		
		Button go_but=(Button) findViewById(R.id.go_but);
		go_but.setText(oktext);
		go_but.setOnClickListener(clicklistener);
	}


	/**
	 * Empty override: the back key cannot close the dialog, so it closes only through the caller's
	 * code.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	public String getString() {
		return password_txt.getText().toString();
	}

	
	
}
