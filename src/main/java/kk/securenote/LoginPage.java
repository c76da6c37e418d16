/*
 * Manages the app's single password: it creates and saves the password on first use, then checks
 * later entries before opening the notes list. In onCreate, getPasswordFromDB loads any saved
 * password into the password field and picks which panel to show. doCreatePW writes a new password
 * to that table and to the field, and doLogin compares input against the field. The
 * forgot-password click reads stored question and answer rows and hands them, with the password,
 * to ForgotDialog. Other click handlers open an about screen, a store search, social pages and a
 * share-by-mail chooser, and run bounce animations that swap two top panels.
 */
package kk.securenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.inno.securenote.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import kk.securenote.activity.AboutUsActivity;
import kk.securenote.activity.NotesListActivity;
import kk.securenote.utility.DBCommunicator;
import kk.securenote.utility.ForgetPwdBean;

public class LoginPage extends Activity {

	RelativeLayout createPWlay,loginLay;
	Button create_b,login_b;
	DBCommunicator dbcom;
	/**
	 * Holds the saved password in memory, filled by getPasswordFromDB or doCreatePW; doLogin
	 * compares against this field and does not query the database.
	 */
	String password;
	int height;
	/**
	 * Records which direction the last panel animation went, so MyAnimationListener knows which
	 * panel to hide and which to show once the animation ends.
	 */
	boolean isBut1Click;
	
	RelativeLayout top1,top2,topLayout1,topLayout2;
	EditText password_txt,re_password_txt,login_password_txt;
	TextView forgot_pwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);
		
		createPWlay=(RelativeLayout)findViewById(R.id.before_login_lay);
		loginLay=(RelativeLayout)findViewById(R.id.after_login_lay);
		
		password_txt=(EditText)findViewById(R.id.password_txt);
		re_password_txt=(EditText)findViewById(R.id.re_password_txt);
		login_password_txt=(EditText)findViewById(R.id.login_password_txt);
		
		forgot_pwd=(TextView)findViewById(R.id.forgetpw_txt);
		forgot_pwd.setOnClickListener(new forgot_pwd_click());
		
		create_b=(Button)findViewById(R.id.create_pw_but);
		login_b=(Button)findViewById(R.id.login_but);
		password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|
				  			                             InputType.TYPE_CLASS_TEXT);	
		re_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|
	  			                                     InputType.TYPE_CLASS_TEXT);	
		login_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|
										             InputType.TYPE_CLASS_TEXT);
		// Pressing Done on the confirm field runs the same path as tapping the create button;
		// returning false leaves the keyboard's default handling in place.
		re_password_txt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE)
				{
					create_b.performClick();
				}
				return false;
			}
		});
		
			
		login_password_txt.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE)
				{
					login_b.performClick();
				}
				return false;
			}
		});
		
		dbcom=new DBCommunicator(LoginPage.this);
		
		// A saved password row means the login panel is shown; no row, or a failed read, shows the
		// create-password panel instead.
		if(getPasswordFromDB())
		{
		 	createPWlay.setVisibility(View.GONE);
		 	loginLay.setVisibility(View.VISIBLE);
		}
		else
		{
			createPWlay.setVisibility(View.VISIBLE);
	 	 	loginLay.setVisibility(View.GONE);
		}
		
		Typeface tf = Typeface.createFromAsset(getAssets(), 
                "Roboto-Light.ttf");
		password_txt.setTypeface(tf,Typeface.NORMAL);
		re_password_txt.setTypeface(tf,Typeface.NORMAL);
		login_password_txt.setTypeface(tf,Typeface.NORMAL);
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		
	}
	

	public void info_but_click(View v)
	{
		Intent in=new Intent(LoginPage.this,AboutUsActivity.class);
	 	startActivity(in);
	}
	public void more_apps_but_click(View v)
	{
			
		// NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:SampleWorks"));
	     marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    try {
	            startActivity(marketIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Sorry, couldn't find a Play Store",
				Toast.LENGTH_SHORT).show();
	}
	}
	public void doCreatePW(View v)
	{
		// Both fields must be non-empty before they are compared, so two empty fields give "Enter
		// password" rather than a match.
		if(password_txt.getText().toString().length()!=0
		   &&re_password_txt.getText().toString().length()!=0)
		{
			if(password_txt.getText().toString().equals(re_password_txt.getText().toString()))
			{
			  			String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
				         // Clearing the table before the insert keeps it to one row, so
				         // getPasswordFromDB's first-row read always finds the newest password.
				         dbcom.deleteTable("noteslogin");
				         ContentValues cv=new ContentValues();
				         cv.put("password", password_txt.getText().toString());
				         cv.put("datetxt",currentDateTimeString);
				         dbcom.insertvalues(cv, "noteslogin");
				         
				         Toast.makeText(LoginPage.this, "Password Saved", Toast.LENGTH_LONG).show();
				         
				         createPWlay.setVisibility(View.GONE);
					 	 loginLay.setVisibility(View.VISIBLE);
					 	 // Updates the in-memory copy so doLogin accepts the new password at once,
					 	 // without reloading it from the database.
					 	 password=password_txt.getText().toString();
				}
				else
				{
					Toast.makeText(LoginPage.this, "Password miss match", Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(LoginPage.this, "Enter password", Toast.LENGTH_LONG).show();
			}
	}
	
	public void doLogin(View v)
	{
		if(login_password_txt.getText().toString().length()!=0)
		{
			// The match is exact and case-sensitive. On success, finish() removes this screen so
			// Back from the notes list does not return here.
			if(login_password_txt.getText().toString().equals(password))
			{
				Intent in=new Intent(LoginPage.this,NotesListActivity.class);
	 	 		startActivity(in);
	 	 		finish();
			}
			else
			{
		    	Toast.makeText(LoginPage.this, "Incorrect", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
		    	Toast.makeText(LoginPage.this, "Enter password", Toast.LENGTH_LONG).show();
		}
	}
	private boolean getPasswordFromDB()
	{
		
		boolean state=false;
		SQLiteDatabase db=dbcom.dbhelper.getReadableDatabase();
		Cursor c = null; 
		try {
		     
		    // Any exception while reading skips the closes below, is only logged, and leaves state
		    // false.
		    c = db.rawQuery("select * from noteslogin",null);
		    if(c.getCount()>0)
		    {
		    	c.moveToFirst();
		    	// The first column of the first row is taken as the password; any other rows are
		    	// ignored.
		    	password=c.getString(0);
		    	state=true;
		    }
		    c.close();
		    db.close();
		} 
		catch(Exception ex) {
		    Log.i("Error",ex.toString());
		}
		return state;
	}
	 private ArrayList<ForgetPwdBean> getForgotPwdData()
	 {
		 ArrayList<ForgetPwdBean> beans = new ArrayList<ForgetPwdBean>();
		 beans.clear();
		 	
		 SQLiteDatabase db=dbcom.dbhelper.getReadableDatabase();
			
			Cursor c = null; 
			try {
			     
			    c = db.rawQuery("select * from passwordrecovery",null);
			    // Each row becomes one bean, with column 0 as the question and column 1 as the
			    // answer. An empty table yields an empty list, which the forgot-password click
			    // treats as not set up.
			    if(c.getCount()>0)
			    {
			    	c.moveToFirst();
			    	do
			    	{
			    		ForgetPwdBean bean=new ForgetPwdBean();
			    		bean.setQuestion(c.getString(0));
			    		bean.setAnswer(c.getString(1));
			    		beans.add(bean);
			    	}
			    	while (c.moveToNext());
			    }
			    c.close();
			    db.close();
			} 
			catch(Exception ex) {
			    Log.i("Error",ex.toString());
			}
			return beans;
	 }
	public void  doClick(View v){
		
		isBut1Click = true;
		// The panel slides down by 80% of height; for example, a height of 1000 gives 800 pixels.
		// fillAfter holds it at the end position until the listener clears the animation.
		TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, (float) (height - (height* 0.2)));
		animation1.setInterpolator(new BounceInterpolator());
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		animation1.setAnimationListener(new MyAnimationListener());
		topLayout1.startAnimation(animation1);
		topLayout1.setVisibility(View.GONE);
	}
	public void  doClick2(View v){
		
		isBut1Click = false;
		// Mirrors doClick but slides topLayout2 upward by the same 80% distance. isBut1Click is
		// false, so the listener shows topLayout1 again.
		TranslateAnimation animation1 = new TranslateAnimation(0, 0, 0, -(float) (height - (height* 0.2)));
		animation1.setInterpolator(new BounceInterpolator());
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		animation1.setAnimationListener(new MyAnimationListener());
		topLayout2.startAnimation(animation1);
	}
	
	public void facebook_click(View v)
	{
		Intent in = new Intent(Intent.ACTION_VIEW);
		in.setData(Uri.parse("https://www.facebook.com/SampleWorks"));
		startActivity(in);
	}
	public void twitter_click(View v)
	{
		Intent in = new Intent(Intent.ACTION_VIEW);
		in.setData(Uri.parse("https://twitter.com/sampleworks"));
		startActivity(in);
	}
	public void mail_click(View v)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Amazing Secure App!");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Very amazing App Ever. Full secure and usability,"+"\n"+"You Should try this!");

        try 
        {
            startActivity(Intent.createChooser(
                emailIntent, "Send mail..."));
        } 
        catch (android.content.ActivityNotFoundException ex) 
        {
    Toast.makeText(this, 
     "There are no email clients installed.", Toast.LENGTH_SHORT).show();
      }  
	}
	
	/**
	 * Returns the height that keeps a drawable resource's aspect ratio at the given width.
	 */
	private int getCalculatedSize(int id,int newWidth)
	{
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the image size is read into outWidth and outHeight and
        // no bitmap is allocated.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), id, bitmapOptions);
        int imageWidth = bitmapOptions.outWidth;
        int imageHeight = bitmapOptions.outHeight;
        
        // Dividing as floats before multiplying keeps the fraction; a 400x200 image at newWidth
        // 300 gives 0.5 × 300 = 150, and the cast truncates any remainder.
        int newHeight= (int) (((float)imageHeight/(float)imageWidth)*newWidth);

		return newHeight;
	}
	  public class MyAnimationListener implements Animation.AnimationListener
		{
			public void onAnimationEnd(Animation animation) {
			    // swap the visible top layout once the animation has finished
				if(isBut1Click){
		 		// clearAnimation drops the fillAfter transform, so the view's real visibility and
		 		// position apply again.
		 		topLayout1.clearAnimation();
				topLayout1.setVisibility(View.GONE);
				topLayout2.setVisibility(View.VISIBLE);
		 
		 		}
				else
				{
					topLayout1.setVisibility(View.VISIBLE);
			 		topLayout2.clearAnimation();
					topLayout2.setVisibility(View.GONE);
				
				}

			}

			public void onAnimationRepeat(Animation animation) {	}
			public void onAnimationStart(Animation animation) {}
		    }
	  
	  /**
	   * Shows the recovery dialog when recovery questions exist, and otherwise an alert pointing
	   * the user to the settings page.
	   */
	  class forgot_pwd_click implements OnClickListener
	  {
		
		@Override
		public void onClick(View v) {
		 	ArrayList<ForgetPwdBean> beans=getForgotPwdData();
		 	
		 	if(beans.size()!=0)
		 	{
		 		// The dialog receives the stored questions and the in-memory password, so it can
		 		// reveal the password once the answers are checked there.
		 		new ForgotDialog(LoginPage.this,beans,password);
		 	}
		 	else
		 	{
		 		AlertDialog.Builder builder = new Builder(LoginPage.this);
				builder.setTitle("Message");
				builder.setMessage("You are not yet set this option."+"\n"+"Go to the settings page for details.");
				
				// A null listener means Ok just dismisses the alert.
				builder.setPositiveButton("Ok", null);
				AlertDialog dialog = builder.create();
				dialog.show();
		 	}
			
		}
	  }
}
