package kk.securenote;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.inno.securenote.R;

public class ConformPasswordDialog extends Dialog{


	EditText t1,t2;
	
	public ConformPasswordDialog(Context context,String title,String oktext,View.OnClickListener clicklistener) {
		super(context);
		
		setTitle(title);
		
		setContentView(R.layout.passworddialog);
		
		t1=(EditText) findViewById(R.id.password_txt);
		t2=(EditText) findViewById(R.id.re_password_txt);
		t2.setVisibility(View.GONE);
		
		t1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		
		
		Button b1=(Button) findViewById(R.id.go_but);
		b1.setText(oktext);
		b1.setOnClickListener(clicklistener);
	}


	@Override
	public void onBackPressed() {
	}
	
	
	public String getString() {
		return t1.getText().toString();
	}

	
	
}
