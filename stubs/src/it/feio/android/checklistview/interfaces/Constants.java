// Stand-in for the checklist library's constants.
package it.feio.android.checklistview.interfaces;

public interface Constants {
	String LINES_SEPARATOR = "\n";
}
