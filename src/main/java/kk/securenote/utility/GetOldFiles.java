package kk.securenote.utility;

import android.content.ContentValues;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetOldFiles
{
    public ArrayList<String> getFiles(String system_path)
    {
       File f = new File(system_path);
       // Creating the folder first means a missing folder is listed as empty instead of failing;
       // a folder that cannot be listed is empty too.
       f.mkdirs();
       String[] files = f.list();
       ArrayList<String> fileList = new ArrayList<String>();
       
       if (files != null)
       for (String file:files)
       {
          // the backup config file is not a note
          if(!file.equals("SecureNotePlusBackup.config"))
          fileList.add(system_path+"/"+file);
       }
      
       return fileList;
    }
    public void insertOldFilesToDB(ArrayList<String> filepaths,DBCommunicator dbcom)
    {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Every row inserted in this call shares one timestamp, in yyyy-MM-dd HH:mm:ss form.
        Date today = Calendar.getInstance().getTime();        
        String currentDateTimeString = df.format(today);
        
        for(String s:filepaths)
        {
            
            File f=new File(s);
            String name = f.getName();
            // A name such as a.b.txt gives the title a.b; a name without a dot is the title whole.
            int dot = name.lastIndexOf(".");
            ContentValues cv=new ContentValues();
            cv.put("filepath",s);
            // title is the file name without its extension
            cv.put("title",dot < 0 ? name : name.substring(0, dot));
            cv.put("dateandtime",currentDateTimeString);
            cv.put("favorite",1);
            cv.put("notes_or_list",0);
            cv.put("category","none");
            dbcom.insertvalues(cv, "notesdata");
        }
        
    }
    
}
