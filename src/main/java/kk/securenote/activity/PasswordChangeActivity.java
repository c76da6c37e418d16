/*
 * Lets the user replace the app password. If noteslogin already holds a row, the login layout
 * shows first, and the current password must be typed again; a match swaps to the create layout.
 * There the new password is typed twice, written to noteslogin with a timestamp, and the activity
 * finishes. onCreate loads the stored password into the password field through getPasswordFromDB
 * before any login attempt, because doLogin compares against that field. The keyboard's Done
 * action on each last field triggers the matching handler through performClick on its button.
 */
package kk.securenote.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.inno.securenote.R;

import java.text.DateFormat;
import java.util.Date;

import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.TypefaceHelper;

public class PasswordChangeActivity extends BaseActivity {

	private AppCompatEditText password_txt , re_password_txt , login_password_txt;
	private Button create_b , login_b;
	/**
	 * Column 0 of the first noteslogin row, read once in onCreate; it stays null when the table is
	 * empty, and in that case the login layout is never shown.
	 */
	private String password;
	private RelativeLayout createPWlay , loginLay;
	private DBCommunicator dbcom;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change_activity);

        createPWlay = (RelativeLayout) findViewById(R.id.before_login_lay);
        loginLay = (RelativeLayout) findViewById(R.id.after_login_lay);

		password_txt = (AppCompatEditText) findViewById(R.id.password_txt);
		re_password_txt = (AppCompatEditText) findViewById(R.id.re_password_txt);
		login_password_txt = (AppCompatEditText) findViewById(R.id.login_password_txt);
		
		create_b = (Button) findViewById(R.id.create_pw_but);
		login_b = (Button) findViewById(R.id.login_but);

	    password_txt.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    re_password_txt.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    login_password_txt.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);

	    // Done on the confirm field acts like tapping the create button; returning false lets the
	    // editor's default Done handling run as well.
	    re_password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener(){

	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                                      KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	                create_b.performClick();
	            }

	            return false;
	        }
	    });

	    login_password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener(){

	        @Override
	        public boolean onEditorAction(TextView v, int actionId,
	                                      KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	            	login_b.performClick();
	            }

	            return false;
	        }
	    });

		dbcom = new DBCommunicator(this);
		prefs = getSharedPreferences("kk", MODE_PRIVATE);
		
		// A stored password means the user must prove they know it before the create form appears.
		if(getPasswordFromDB()){
			
			createPWlay.setVisibility(RelativeLayout.GONE);
			loginLay.setVisibility(RelativeLayout.VISIBLE);
			
		}else{
			
			createPWlay.setVisibility(RelativeLayout.VISIBLE);
			loginLay.setVisibility(RelativeLayout.GONE);
			
		}

	    password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
	    re_password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
	    login_password_txt.setTypeface(TypefaceHelper.getRobotoLight(this));
	}
	
	@Override
	protected void onStart() {
        super.onStart();
	}
	
	public void doLogin(View v){
		
		// An empty field gets the enter_password toast instead of a comparison.
		if(login_password_txt.getText().toString().length() != 0){
			
			if(login_password_txt.getText().toString().equals(password)){
				
				// A correct entry only switches layouts; nothing is written until doCreatePW
				// succeeds.
				createPWlay.setVisibility(RelativeLayout.VISIBLE);
				loginLay.setVisibility(RelativeLayout.GONE);
				
			}else{
				
				Toast.makeText(this, getString(R.string.incorrect), Toast.LENGTH_LONG).show();
				
			}
			
		}else{

			Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();
			
		}
		
	}

	public void doCreatePW(View v) {

		// Both fields must be non-empty, and then equal, before anything is stored; either failure
		// shows a toast and keeps the form open.
		if (password_txt.getText().toString().length() != 0 && re_password_txt.getText().toString().length() != 0) {

			if (password_txt.getText().toString()
					.equals(re_password_txt.getText().toString())) {

				long time = System.currentTimeMillis();
				// The timestamp uses the device's default date-time style and locale, so the
				// stored text differs between locales.
				DateFormat dateFormat = DateFormat.getDateTimeInstance();
				String d = dateFormat.format(new Date(time));

				// Clearing the table first keeps at most one login row, which is the row
				// getPasswordFromDB reads.
				dbcom.deleteTable("noteslogin");

				ContentValues cv = new ContentValues();

                cv.put("password", password_txt.getText()
                        .toString());
                cv.put("datetxt", d);

				dbcom.insertvalues(cv, "noteslogin");

				Toast.makeText(this, getString(R.string.password_changed), Toast.LENGTH_LONG)
						.show();

				finish();

			} else {

				Toast.makeText(this, getString(R.string.password_missmatch), Toast.LENGTH_LONG).show();

			}
			

		} else {


			Toast.makeText(this, getString(R.string.enter_password), Toast.LENGTH_LONG).show();

		}

	}
	
	/**
	 * Returns true when noteslogin has at least one row and fills password from column 0 of the
	 * first row. If any step throws, it logs the error and returns whatever val held at that
	 * point.
	 */
	private boolean getPasswordFromDB() {

		boolean val = false;
		SQLiteDatabase myDataBase = dbcom.dbhelper.getReadableDatabase();
		
		try {
			
			Cursor c = myDataBase.rawQuery("select * from noteslogin", null);
			if (c.getCount() > 0) {

				c.moveToFirst();
				
				val = true;
				password = c.getString(0);
				
			}
			
			c.close();
			myDataBase.close();
			
			return val;
			
		} catch (Exception e) {
			
			Log.i("Error", e.toString());
			
			return val;
		}
	}
	
}
