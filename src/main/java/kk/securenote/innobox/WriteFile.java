/*
 * Writes a string to the given path as UTF-8, replacing any existing contents of that file.
 */
package kk.securenote.innobox;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WriteFile
{
    String result = "", filename;
    public String WriteFileContent(String fileName, String data) 
    {
        try
        {
            filename = fileName;
            FileOutputStream out = new FileOutputStream(fileName);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out,"UTF-8");
            BufferedWriter bufferWriter = new BufferedWriter(outputStreamWriter); 
            bufferWriter.write(data);
            bufferWriter.close();
            outputStreamWriter.close();
            out.close();
        }
        catch (Exception e)
        {
            // Errors are only printed, and the method returns the result field either way; this
            // method never sets it.
            System.out.println(e.toString());    
        }
        
        return result;
    }  
}
