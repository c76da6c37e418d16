/*
 * Sign-in form for InnoBox: it reads a username and password, checks for a network connection and
 * for empty fields, then asks the hosting SyncActivity to run LoadingTask with the "login" action.
 * It also links to the sign-up screen. A password-recovery path, after a confirmation dialog,
 * starts InnCloudRecoveryMailSendingTask for the typed username. Everything goes through the
 * static SyncActivity.getThis(), so an activity instance must already exist.
 */
package kk.securenote.innobox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.inno.securenote.R;

public class SyncSignInFragment extends Fragment {
    /**
     * Assigned in onCreateView; setFocus and the click handlers depend on that having run.
     */
    private AppCompatEditText username, password;
    public SyncSignInFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sync_sign_in_fragment, container, false);

        username = (AppCompatEditText) view.findViewById(R.id.username);
        password = (AppCompatEditText) view.findViewById(R.id.password);

        AppCompatButton signIn = (AppCompatButton) view.findViewById(R.id.signin_button);
        TextView dontHaveAccount = (TextView) view.findViewById(R.id.dont_have_account_text);
        TextView forgetPassword = (TextView) view.findViewById(R.id.forget_password);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before the fields, so an offline user sees the connection
                // message even when the fields are empty.
                if (ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis())) {
                    if (!TextUtils.isEmpty(username.getText()) &&
                            !TextUtils.isEmpty(password.getText())) {
                        // The plain password goes to LoadingTask, which passes it to the server
                        // call and stores only its hash locally.
                        SyncActivity.getThis().new LoadingTask().execute("login", username.getText().toString()
                                , password.getText().toString());
                    } else {
                        Toast.makeText(SyncActivity.getThis(), "username or password empty", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();

            }
        });
        dontHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching through the activity also updates displayedFragmt, so back from the
                // sign-up form returns to the intro.
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNUP);
            }
        });
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis())) {
                    // Recovery needs only the username field; if it is empty the user is asked to
                    // type their email id.
                    if (!TextUtils.isEmpty(username.getText())) {
                        showWarningMessage(username.getText().toString());
                    }
                    else
                        Toast.makeText(SyncActivity.getThis(), "Type your email id", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the fragment pauses, including when another screen
        // replaces it; getView() is still available here because onPause runs before the view is
        // destroyed.
        InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( getView().getWindowToken(), 0);
    }

    /**
     * Called by SyncActivity 500 ms after this screen is loaded; if onCreateView has not run yet,
     * username is null and this throws NullPointerException.
     */
    public void setFocus() {
        username.requestFocus();
    }

    private void showWarningMessage(final String uname) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SyncActivity.getThis());
        builder.setTitle(getString(R.string.confirm));
        builder.setMessage(getString(R.string.forgot_password_string));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Connectivity is checked again because it may have changed while the dialog was
                // open; choosing "no" just closes the dialog.
                if (ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis()))
                    new InnCloudRecoveryMailSendingTask(SyncActivity.getThis(), uname).execute();
                else
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(getString(R.string.no), null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
