/*
 * First screen of sync setup: two buttons hand control back to SyncActivity, which swaps in the
 * sign-in or the sign-up fragment. The host is reached through the static SyncActivity.getThis()
 * rather than getActivity().
 */
package kk.securenote.innobox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.inno.securenote.R;

public class SyncIntroFragment extends Fragment {

    /**
     * The framework recreates fragments with this no-argument constructor, so it must stay public
     * and empty.
     */
    public SyncIntroFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sync_intro_fragment, container, false);

        view.findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on getThis() returning the live SyncActivity at tap time.
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNIN);
            }
        });
        view.findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncActivity.getThis().loadFragment(SyncActivity.CurrentFragmt.SYNC_SIGNUP);
            }
        });
        return view;
    }
}
