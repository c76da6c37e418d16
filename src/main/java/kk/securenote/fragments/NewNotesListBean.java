package kk.securenote.fragments;

import java.util.Date;

/**
 * One row of notesdata as the list, the editors, the sync and the current backups use it.
 * serverId is empty until the note reaches the server; selected is the multi-select state.
 */
public class NewNotesListBean extends NotesListBean {

    private String serverId;
    private Date javadateObject;
    private boolean selected;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public Date getJavadateObject() {
        return javadateObject;
    }

    public void setJavadateObject(Date javadateObject) {
        this.javadateObject = javadateObject;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
