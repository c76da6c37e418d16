/*
 * Shows the stored labels in a list and lets the user delete one by tapping it or add one with a
 * button. The list returned by Common.readLabels is bound straight to the adapter. Each edit
 * therefore changes that one ArrayList in place, then calls saveLabels, which writes it back and
 * refreshes the rows. Both dialogs work on this shared list, so what is saved and what is shown
 * stay the same.
 */
package kk.securenote.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.inno.securenote.R;

import java.util.ArrayList;

import kk.securenote.utility.Common;

/**
 * The labels the editors offer as tags and the list's spinner filters by. A tap on a label asks
 * to delete it; the button adds one. Every change is written at once with Common.writeLabels.
 */
public class ManageLabelFragment extends Fragment {

    /**
     * Set in onCreateView; the dialogs use it later, so they depend on the view having been
     * created.
     */
    private Activity activity;
    /**
     * Shared with the adapter and with Common.writeLabels. It must be changed in place, because
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<String> labels;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.manage_label_fragment, container, false);
        activity = getActivity();
        labels = Common.readLabels(activity);
        // The adapter keeps a reference to labels rather than a copy of its items, which is why
        // notifyDataSetChanged alone picks up adds and removes.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels);

        ListView list = (ListView) v.findViewById(R.id.label_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.confirm))
                        .setMessage(String.format(getString(R.string.are_you_sure_want_to_delete),
                                labels.get(position)))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes by the index captured at tap time; nothing else changes
                                // the list while the dialog is open.
                                labels.remove(position);
                                saveLabels();
                            }
                        }).setNegativeButton(getString(R.string.no), null).show();
            }
        });

        v.findViewById(R.id.add_label_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddLabelDialog();
            }
        });
        return v;
    }

    /** Empty input is ignored; a label already in the list only shows a toast. */
    private void showAddLabelDialog() {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.enter_new_label))
                .setView(input)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Taken as typed, without trimming: " Work" and "Work" count as different
                        // labels.
                        String text = input.getText().toString();
                        // Empty input closes the dialog without saving or any message.
                        if (!TextUtils.isEmpty(text)) {
                            // The match is exact and case-sensitive, so "work" is added next to
                            // "Work".
                            if (!labels.contains(text)) {
                                labels.add(text);
                                saveLabels();
                            } else {
                                Toast.makeText(activity, getString(R.string.tag_already_exists), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Persists first and then refreshes, so the list on screen never shows a state that was not
     * written.
     */
    private void saveLabels() {
        Common.writeLabels(labels, activity);
        adapter.notifyDataSetChanged();
    }
}
