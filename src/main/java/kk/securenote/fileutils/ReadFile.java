/*
 * Reads a file as UTF-8 line by line and appends "\n" after each line, so \r\n endings come back
 * as \n. On an error it prints the exception and returns whatever was read so far.
 */
package kk.securenote.fileutils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ReadFile {
	String filename;
	StringBuffer str;
	public ReadFile() {		
	}

	public String getFileContent(String filename) {
		try {
			str = new StringBuffer("");
			this.filename=filename;

			FileInputStream fis = new FileInputStream(filename);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader fin = new BufferedReader(isr);
			String s;
			while ((s = fin.readLine()) != null) {
				str.append(s+"\n");
			}
			fin.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return str.toString();
	}

	/**
	 * Uses the name from the last getFileContent call and returns the text after its last dot, so
	 * "a.txt" gives "txt". A name with no dot comes back whole.
	 */
	public String fileExtension(){
		String temp;
		temp=filename.substring(filename.lastIndexOf(".")+1);
		return temp;
	}
}
