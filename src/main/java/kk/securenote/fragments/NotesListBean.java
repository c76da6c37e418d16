package kk.securenote.fragments;

import java.io.Serializable;

/**
 * One note as kept in the older backups (BackUpObject) and opened by EditorPage. filepath is the
 * note's file, favorite and notes mirror the inverted 0/1 columns of notesdata.
 */
public class NotesListBean implements Serializable {

    private String filepath, title, datetime, category;
    private boolean favorite, notes;

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isNotes() {
        return notes;
    }

    public void setNotes(boolean notes) {
        this.notes = notes;
    }
}
