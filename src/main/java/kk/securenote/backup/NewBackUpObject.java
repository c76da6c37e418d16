/*
 * Serializable backup payload with a device id, a password and a NewNotesListBean list.
 * BackUpProcess fills it and writes it with ObjectOutputStream into the config file. The list
 * starts empty, and its setter stores the reference it is given.
 */
package kk.securenote.backup;

import java.io.Serializable;
import java.util.ArrayList;

import kk.securenote.fragments.NewNotesListBean;

public class NewBackUpObject implements Serializable{

	private String deviceId;
	private String password;
	private ArrayList<NewNotesListBean> notesList = new ArrayList<NewNotesListBean>();
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public ArrayList<NewNotesListBean> getNotesList() {
		return notesList;
	}
	
	public void setNotesList(ArrayList<NewNotesListBean> notesList) {
		this.notesList = notesList;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
}
