// Stand-in for the checklist library's exception: ChecklistManager.convert got a view it cannot convert.
package it.feio.android.checklistview.exceptions;

public class ViewNotSupportedException extends Exception {
}
