/*
 * Serializable holder for a device id, a password and a list of NotesListBean notes. The list
 * starts empty rather than null, and setNotesList replaces the reference without copying it.
 */
package kk.securenote.backup;

import java.io.Serializable;
import java.util.ArrayList;

import kk.securenote.fragments.NotesListBean;

public class BackUpObject implements Serializable{

	private String deviceId;
	private String password;
	private ArrayList<NotesListBean> notesList = new ArrayList<NotesListBean>();
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public ArrayList<NotesListBean> getNotesList() {
		return notesList;
	}
	
	public void setNotesList(ArrayList<NotesListBean> notesList) {
		this.notesList = notesList;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
}
