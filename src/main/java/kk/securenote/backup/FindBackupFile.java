/*
 * Searches storage roots for files whose names contain "SecureNotePlusBackup". getFileList
 * resolves the roots once and caches them in the static sdcards. getAllFiles then walks each root
 * recursively, skipping folders named Android and any name starting with a dot, and adds matching
 * paths to allFiles. The returned list is the same instance the next call clears.
 */
package kk.securenote.backup;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FindBackupFile {

	private static String[] sdcards;
	static final private Pattern DIR_SEPORATOR = Pattern.compile("/");
	
	ArrayList<String> allFiles = new ArrayList<String>();

    /**
     * Merges the primary storage path from EXTERNAL_STORAGE or EMULATED_STORAGE_TARGET with
     * /storage/sdcard* folders and the colon-separated SECONDARY_STORAGE entries. The set drops
     * exact duplicates, and the returned array has no fixed order.
     */
    private static String[] getStorageDirectories() {
        // Final set of paths
        final Set<String> availableDirectoriesSet = new HashSet<String>();
        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        // Add Primary physical SD-CARD (not emulated)
        if(TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if(TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                availableDirectoriesSet.add("/storage/sdcard0");
            } else {
                availableDirectoriesSet.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            final String rawUserId;
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                // Example: /storage/emulated/0 splits to a last folder of "0", which is numeric,
                // so "/0" is appended to the emulated target. A last folder like "sdcard" is not
                // numeric and adds no suffix.
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = DIR_SEPORATOR.split( path );
                final String lastFolder = folders[folders.length-1];
                boolean isDigit = false;
                try
                {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                }catch(NumberFormatException ignored){
                    isDigit = false;
                }
                rawUserId = isDigit ? lastFolder : "";
            }

            if(TextUtils.isEmpty(rawUserId)) {
                availableDirectoriesSet.add(rawEmulatedStorageTarget);
            }else {
                availableDirectoriesSet.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }

        // Add all secondary storages
        File storageDir = new File("/storage");
        if(storageDir.exists()){
        	String [] list = storageDir.list();
        	if(list != null)
        	for (String string : list) {
				
        		// Adds names such as sdcard1 but skips sdcard0 in any letter case.
        		if(string.startsWith("sdcard") && !string.equalsIgnoreCase("sdcard0"))
        			availableDirectoriesSet.add(storageDir.toString()+"/"+string);
			}
        }
        
        if(!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs splited into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(availableDirectoriesSet, rawSecondaryStorages);
        }

        String[] dirs = availableDirectoriesSet.toArray(new String[availableDirectoriesSet.size()]);
        return dirs;
    }
    
    public void getAllFiles(File f) 
    {
        try
        {
            // Any file whose name contains the marker matches, whatever its extension, so both the
            // zip archives and a leftover config file are listed.
            if(f.isFile() ) {
            	if(f.getName().contains("SecureNotePlusBackup")){
                	allFiles.add( f.toString() );            		
            	}
            }
            else if(f.isDirectory() && !isAndroidFolder(f) && !isHiddenFile(f) )
            {
                File[] subdirs = f.listFiles();
                if(subdirs != null) {
                    for(int i=0; i < subdirs.length; i++) 
                        getAllFiles(subdirs[i]);
                }
            }
        }
        catch(Exception e)
        {
            // An exception stops the walk of the current folder only; the roots already walked
            // keep their results.
            System.out.println(e);
        }
    }
    
    /**
     * Looks only at the last path segment, so a dot in a parent folder's name does not mark this
     * file as hidden.
     */
    private boolean isHiddenFile(File f) {
		String str = f.toString();
		
		str = str.substring( str.lastIndexOf( "/" )+1 );
		boolean isHidden = false;
		
		if( str.startsWith( "." ) )
			isHidden = true;
		
		else
			isHidden = false;
		
		return isHidden;
	}

	private boolean isAndroidFolder(File f){
		
		String str = f.toString();
		
		str = str.substring( str.lastIndexOf( "/" )+1 );
		boolean isAndroid = false;
		
		if( str.equals( "Android" ) )
			isAndroid = true;
		else
			isAndroid = false;
		
		return isAndroid;
	}

	public ArrayList<String> getFileList(){
		
		allFiles.clear();
		String[] mediaArray;
		
		// The roots are computed once per process, so storage mounted later is not searched until
		// the process restarts.
		if(sdcards == null)
			sdcards = getStorageDirectories();
		
		mediaArray = sdcards;
		
    	for(String s : mediaArray)
    		getAllFiles( new File( s ) );
		
		return allFiles;
	}
	
}
