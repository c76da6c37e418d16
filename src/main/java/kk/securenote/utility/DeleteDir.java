package kk.securenote.utility;

import java.io.File;

public class DeleteDir
{
    // Deletes a file, or a folder with everything inside it
    public void deleteAll(File f)
    {
        File[] files = f.listFiles();
        if (files != null)
        {
            for (File child : files)
                deleteAll(child);
        }
        f.delete();
    }
}
