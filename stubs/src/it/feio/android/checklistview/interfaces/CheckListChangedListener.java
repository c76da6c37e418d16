// Stand-in for the checklist library's listener: told when an item's text or check changes.
package it.feio.android.checklistview.interfaces;

public interface CheckListChangedListener {
	void onCheckListChanged();
}
