// Stand-in for the checklist library's ChecklistManager: turns an EditText of "[ ] item" /
// "[x] item" lines into a list of check boxes with editable text, and back.
package it.feio.android.checklistview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

import it.feio.android.checklistview.exceptions.ViewNotSupportedException;
import it.feio.android.checklistview.interfaces.CheckListChangedListener;

/**
 * The checklist view is a vertical LinearLayout of rows, each a CheckBox and an EditText. The
 * last row is the new-entry row: its box is hidden and its EditText shows the hint; typing in it
 * makes it an item and adds a fresh new-entry row below.
 */
public class ChecklistManager {

	private String newEntryHint;
	private String linesSeparator = "\n";
	private boolean keepChecked = true;
	private boolean showChecks = true;
	private int moveCheckedOnBottom;
	private CheckListChangedListener listener;

	private LinearLayout list;
	private float textSize;

	/** Each caller gets its own manager for the checklist it converts. */
	public static ChecklistManager getInstance(Context context) {
		return new ChecklistManager();
	}

	public void setNewEntryHint(String hint) {
		newEntryHint = hint;
	}

	public void setLinesSeparator(String separator) {
		linesSeparator = separator;
	}

	/** false: a checked item is removed from the list. */
	public void setKeepChecked(boolean keepChecked) {
		this.keepChecked = keepChecked;
	}

	/** false: checked items are hidden (they stay in getText). */
	public void setShowChecks(boolean showChecks) {
		this.showChecks = showChecks;
	}

	/** Items cannot be dragged in this list, so there is no drag to vibrate for. */
	public void setDragVibrationEnabled(boolean enabled) {
	}

	/** Above 0: an item moves to the bottom of the list when checked. */
	public void setMoveCheckedOnBottom(int moveCheckedOnBottom) {
		this.moveCheckedOnBottom = moveCheckedOnBottom;
	}

	public void setCheckListChangedListener(CheckListChangedListener listener) {
		this.listener = listener;
	}

	/** EditText -> new checklist view; this manager's checklist view -> EditText with getText(). */
	public View convert(View v) throws ViewNotSupportedException {
		if (v instanceof EditText) {
			textSize = ((EditText) v).getTextSize();
			list = new LinearLayout(v.getContext());
			list.setOrientation(LinearLayout.VERTICAL);
			String text = ((EditText) v).getText().toString();
			for (String line : text.split(Pattern.quote(linesSeparator))) {
				if (line.length() == 0) {
					continue;
				}
				boolean checked = line.startsWith("[x] ");
				addRow(checked || line.startsWith("[ ] ") ? line.substring(4) : line, checked, false);
			}
			addRow("", false, true);
			return list;
		}
		if (v != null && v == list) {
			EditText editText = new EditText(v.getContext());
			editText.setText(getText());
			return editText;
		}
		throw new ViewNotSupportedException();
	}

	/** Puts newView in oldView's place in its parent, with oldView's layout parameters. */
	public void replaceViews(View oldView, View newView) {
		ViewGroup parent = (ViewGroup) oldView.getParent();
		int index = parent.indexOfChild(oldView);
		parent.removeView(oldView);
		parent.addView(newView, index, oldView.getLayoutParams());
	}

	/** false: boxes and texts are locked and the new-entry row is hidden. */
	public void editModeEnable(boolean enable) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			row.getChildAt(0).setEnabled(enable);
			row.getChildAt(1).setFocusable(enable);
			row.getChildAt(1).setFocusableInTouchMode(enable);
		}
		list.getChildAt(list.getChildCount() - 1).setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** The items as "[x] text" (checked) or "[ ] text" lines; items without text are left out. */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount() - 1; i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			String text = ((EditText) row.getChildAt(1)).getText().toString();
			if (text.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(linesSeparator);
			}
			sb.append(((CheckBox) row.getChildAt(0)).isChecked() ? "[x] " : "[ ] ").append(text);
		}
		return sb.toString();
	}

	private void addRow(String text, boolean checked, boolean newEntry) {
		Context context = list.getContext();
		final LinearLayout row = new LinearLayout(context);
		final CheckBox check = new CheckBox(context);
		final EditText edit = new EditText(context);
		check.setChecked(checked);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		edit.setSingleLine(true);
		edit.setText(text);
		if (newEntry) {
			check.setVisibility(View.INVISIBLE);
			edit.setHint(newEntryHint);
		}
		row.addView(check);
		row.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		list.addView(row);

		check.setOnCheckedChangeListener((button, isChecked) -> {
			if (isChecked && moveCheckedOnBottom > 0) {
				list.removeView(row);
				list.addView(row, list.getChildCount() - 1);
			}
			if (isChecked && !keepChecked) {
				list.removeView(row);
			}
			row.setVisibility(isChecked && !showChecks ? View.GONE : View.VISIBLE);
			changed();
		});
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The first text typed in the new-entry row makes it an item.
				if (check.getVisibility() == View.INVISIBLE && s.length() > 0) {
					check.setVisibility(View.VISIBLE);
					edit.setHint(null);
					addRow("", false, true);
				}
				changed();
			}
		});
		// Enter / Done goes on to the new-entry row.
		edit.setOnEditorActionListener((view, actionId, event) -> {
			((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(1).requestFocus();
			return true;
		});
	}

	private void changed() {
		if (listener != null) {
			listener.onCheckListChanged();
		}
	}
}
