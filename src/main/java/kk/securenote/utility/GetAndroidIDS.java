/*
 * Reads two device identifiers through the Context given at construction, a shortened Android ID
 * and the Wi-Fi MAC address, and keeps each in a public field once its getter runs.
 */
package kk.securenote.utility;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

public class GetAndroidIDS
{
    
    Context con;
    public GetAndroidIDS(Context con)
    {
        this.con=con;
    }
    public String android_id;
    public String getAndroidID()
    {
        try
        {
            // A null or shorter-than-eight value makes the next line throw; the exception is only
            // logged, so the result is null or the unshortened value.
            android_id = Settings.System.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID);
            // only the first 8 characters of the id are used
            android_id=android_id.substring(0, 8);
        }
        catch(Exception e)
        {
            Log.i("info",""+e.getMessage());
        }
        return android_id;
    }            
    public String macaddress;
    public String getMacaddress()
    {
        WifiManager wimanager = (WifiManager) con.getSystemService(Context.WIFI_SERVICE);
        macaddress = wimanager.getConnectionInfo().getMacAddress();
        return macaddress;
    }
}
