/*
 * Reads a whole text file as UTF-8 and keeps the last name read, so that its extension can be
 * taken afterwards.
 */
package kk.securenote.innobox;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ReadFile {

	StringBuffer content;
	String filename;

	public String getFileContent(String filename) {
		String s;
		try {
			// The buffer is reset before the file is opened, so a file that cannot be opened
			// yields "".
			content = new StringBuffer("");

			this.filename = filename;
			
			FileInputStream fis = new FileInputStream(filename);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			while ((s = br.readLine()) != null) {
				content.append(s + "\n");
			}

			br.close();
			
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		return (content.toString());
	}

	public String fileExtension() {

		// For "notes.txt" this gives "txt"; a name with no dot gives the whole name, because -1 +
		// 1 is 0.
		String extension = this.filename.substring(filename.lastIndexOf(".") + 1);

		return (extension);
	}
}
