/*
 * Shows the account name saved under "uname" in the default preferences. Signing out removes the
 * saved server user id, name and password, then returns to the sync intro fragment through
 * SyncActivity.
 */
package kk.securenote.innobox;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.inno.securenote.R;

public class SyncSignOutFragment extends Fragment {

    public SyncSignOutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sync_sign_out_fragment, container, false);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        TextView account = (TextView) view.findViewById(R.id.account_text);
        // With no saved name the string is filled with "", so the line still shows, with the name
        // left blank.
        account.setText(getString(R.string.signed_in_as, prefs.getString("uname", "")));

        view.findViewById(R.id.signout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the keys are already gone when the intro
                // fragment loads right after.
                prefs.edit().remove("server_user_id").remove("uname").remove("pwd").commit();
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_INTRO);
            }
        });
        return view;
    }
}
