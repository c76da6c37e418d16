/*
 * Sign-up form for InnoBox: after checking for a network connection, it requires a username, a
 * password and a confirmation, and requires the two passwords to match exactly. It then starts the
 * activity's LoadingTask with the "register" action. A link switches back to the sign-in screen,
 * and the soft keyboard is hidden whenever the fragment pauses.
 */
package kk.securenote.innobox;

import android.content.Context;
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

public class SyncSignUpFragment extends Fragment {
    /**
     * Bound in onCreateView; setFocus and the click handler assume that has already run.
     */
    private AppCompatEditText username, confirm_password, password;

    public SyncSignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sync_sign_up_fragment, container, false);
        username = (AppCompatEditText) view.findViewById(R.id.username);
        password = (AppCompatEditText) view.findViewById(R.id.password);
        confirm_password = (AppCompatEditText) view.findViewById(R.id.confirm_password);

        AppCompatButton signUp = (AppCompatButton) view.findViewById(R.id.signup_button);
        TextView alreadyHaveAccount = (TextView) view.findViewById(R.id.already_have_account_text);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerSyncUtils.getThis().isNetworkAvailable(SyncActivity.getThis())) {
                    // All three fields must be non-empty before the match test, so empty fields
                    // get the empty-field message rather than the mismatch one.
                    if (!TextUtils.isEmpty(username.getText()) &&
                            !TextUtils.isEmpty(password.getText()) &&
                            !TextUtils.isEmpty(confirm_password.getText())) {
                        // Compared as exact strings, so a difference in case or a trailing space
                        // counts as a mismatch.
                        if (password.getText().toString().equals(confirm_password.getText().toString())) {
                            // Only the first password field is sent; the confirmation is used for
                            // this check alone.
                            SyncActivity.getThis().new LoadingTask().execute("register", username.getText().toString()
                                    , password.getText().toString());
                        } else {
                            Toast.makeText(SyncActivity.getThis(), "pin mismatched", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(SyncActivity.getThis(), "username or password empty", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(SyncActivity.getThis(), getString(R.string.check_network_connection), Toast.LENGTH_LONG).show();
            }
        });
        alreadyHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity so displayedFragmt and the toolbar title change along
                // with the fragment.
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNIN);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm =
                (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same keyboard hiding as the sign-in form, done before another screen takes over.
        imm.hideSoftInputFromWindow( getView().getWindowToken(), 0);
    }

    /**
     * Invoked from SyncActivity after a short delay so the layout has been inflated first.
     */
    public void setFocus() {
        username.requestFocus();
    }
}
