/*
 * Asks three recovery questions and, when every answer matches, shows the stored password in an
 * alert. The caller supplies the question and answer beans and the password. The dialog shows
 * itself as soon as it is built, and Cancel or a touch outside dismisses it.
 */
package kk.securenote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.inno.securenote.R;

import java.util.ArrayList;

import kk.securenote.utility.ForgetPwdBean;

public class ForgotDialog extends Dialog{

	TextView recovery1, recovery2, recovery3;
	EditText rec1, rec2, rec3;
	ArrayList<ForgetPwdBean> beans;
	Context context;
	String password;
	Button save,cancel;

	/**
	 * Reads indices 0 to 2 of beans, so fewer than three entries throws while the dialog is being
	 * built.
	 */
	public ForgotDialog(Context context, ArrayList<ForgetPwdBean> beans,
			String password) {
		super(context);

		this.beans = beans;
		this.password = password;
		this.context = context;
		setContentView(R.layout.forgot_dialog);
		save = (Button) findViewById(R.id.save_click);
		cancel = (Button) findViewById(R.id.cancel_click);
		rec1 = (EditText) findViewById(R.id.recover_txt1);
		rec2 = (EditText) findViewById(R.id.recover_txt2);
		rec3 = (EditText) findViewById(R.id.recover_txt3);
		setCanceledOnTouchOutside(true);

		recovery1 = (TextView) findViewById(R.id.recovery1);
		recovery1.setText(beans.get(0).getQuestion());
		recovery2 = (TextView) findViewById(R.id.recovery2);
		recovery2.setText(beans.get(1).getQuestion());
		recovery3 = (TextView) findViewById(R.id.recovery3);
		recovery3.setText(beans.get(2).getQuestion());

		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three fields must be filled before any answer is checked. Answers must then
				// match exactly, so case and spaces count: "Blue" does not match "blue".
				if (!TextUtils.isEmpty(rec1.getText())
						&& !TextUtils.isEmpty(rec2.getText())
						&& !TextUtils.isEmpty(rec3.getText())) {
					if (rec1.getText().toString()
							.equals(beans.get(0).getAnswer())
							&& rec2.getText().toString()
									.equals(beans.get(1).getAnswer())
							&& rec3.getText().toString()
									.equals(beans.get(2).getAnswer())) {
						// The password alert is built on the caller's context, so it stays up
						// after this dialog is dismissed.
						showPassword();
						dismiss();
						Toast.makeText(context, "Saved", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(context, "Sorry mismatch",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context,
							"Answers should not be Empty", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		show();
	}

	private void showPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Message");
		builder.setMessage("Your password is " + password);
		builder.setPositiveButton("Ok", null);
		builder.create().show();
	}

}
