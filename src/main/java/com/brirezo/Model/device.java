package com.brirezo.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Device details. Model and OS strings have spaces encoded as %20.
 */
public class device {

	private String OS = "";
	private int flag_v = 0;
	private String device = "";
	private String version = "2.0";
	private String id = null;
	private String firmware = "";
	private float xdpi = 160F;
	private Handler hand;
	
	private String sedici_0 = "0000000000000000";
	private String quindici_0 = "000000000000000";
	
	public device() {
		setdevice();
		setOS();
	}
	
	public void setHandler(Handler hand) {
		this.hand = hand;
	}
	
	public Handler getHandler() {
		return this.hand;
	}
	
	public void setdevice() {
		this.device = android.os.Build.MODEL;
		// For example, "Nexus One" becomes "Nexus%20One".
		device = device.replaceAll(" ", "%20");
	}
	
	public String getdevice() {
		return device;
	}
	
	public void setOS() {
		// For example, release "2.3.3" gives "Android%202.3.3". Spaces in the release are not
		// encoded here.
		this.OS = "Android%20"+android.os.Build.VERSION.RELEASE;
	}
	
	public String getOS() {
		return OS;
	}
	/** *
	 * @return The version of the application. Loaded from the context
	 */
	public String getversion(Context c) {
		String ver = null;
		// flag_v caches the version. After the first successful lookup, later calls return the
		// cached value. On NameNotFoundException this returns null and flag_v stays 0, so the next
		// call retries. Until then, getversion() returns the initial "2.0".
		if (flag_v == 1) {
			return this.version;
		} else {

			try {
				PackageInfo pinfo = c.getPackageManager().getPackageInfo(
						c.getPackageName(), 0);
				this.flag_v = 1;
				this.version = pinfo.versionName;
				ver = version;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return ver;
	}
	/** *
	 * @return The current locale
	 */
	public String getlang(Context c) {
		return c.getResources().getConfiguration().locale
				.getLanguage();
	}
	
	/** *
	 * Load from preference or telephony IMEI
	 * @param c - Context
	 */
	public void setIMEI(Context c) {
		String emulatore = "androidEmulator";
		SharedPreferences savedSession = c.getSharedPreferences(Costants.INFO, Context.MODE_PRIVATE);
		String  uid = savedSession.getString("UID",null);
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		/** Prendo id univoco del device */
		String imei = tm.getDeviceId();
		String dev = android.os.Build.DEVICE;
		firmware = android.os.Build.MODEL+" "+android.os.Build.VERSION.RELEASE;	
		
		if(uid != null && 
				(uid.equals(quindici_0) || uid.equals(sedici_0) || uid.equals(emulatore))) 
			
		{
			uid = ""; // Sta sparando stronzate
		}
		
		if(imei != null && (imei.equals(quindici_0) || imei.equals(sedici_0) )) 
		{
			imei = ""; // Sta sparando stronzate
		}
		
		// With no stored UID: a null device id, or an empty one on a non-"generic" device, uses
		// getUniqueID. An empty id on a "generic" device uses quindici_0. Otherwise the device id
		// itself is used.
		if (uid == null || uid.equals("")) {
			if(imei == null) {
				uid = getUniqueID(c);
			}
			else {
				if(imei.equals("") && dev.equals("generic"))
				{
					imei = quindici_0;
				}
				
				else if(imei.equals("") && !dev.equals("generic"))
				{
					imei = getUniqueID(c);
				}
				uid = imei;
			}
		}
		
		// The result is always written back, so later calls read the same UID from preferences.
		SharedPreferences.Editor editor = savedSession.edit();
		editor.putString("UID", uid);
		editor.commit();
		id = uid;
		// xdpi is only set here. Before setIMEI runs it stays at 160.
		xdpi = c.getResources().getDisplayMetrics().densityDpi;

	}
	
	/** *
	 * Return the unique imei (mac address or something else)
	 */
	public String getid(Context c) {
		// Resolves the ID lazily on first use, and again whenever it is empty.
		if (id == null || id.equals("")) {
			setIMEI(c);
		}

		return id;
	}

	/** *
	 * Return the information of the screen in DPI
	 * @return float - DPI
	 */
	public float getxdpi() {
		return xdpi;
	}
	
	/**
	 * Return the current version of the application
	 * @return String - version
	 */
	public String getversion() {
		return version;
	}
	
	/**
	 * Return the device model and OS release
	 * @return String - firmware
	 */
	public String getfirmware() {
		return firmware;

	}
	
	/** *
	 * Last fail-safe line of defense. Return a unique ID for little Android devices which does not have one
	 * Unique ID uses the Mac Address, the Android ID and the getDeviceId procedure.
	 * @param c - Context
	 * @return String - Unique ID
	 */
	
    public String getUniqueID( Context c )
    {
        // Each Build string length mod 10 adds one digit; for example, MODEL "Nexus One" has
        // length 9 and adds 9. With the "35" prefix the result is 15 characters.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); //13 digits
        String m_szImei = "";
        String m_szAndroidID = "";
        String m_szWLANMAC = "";

        TelephonyManager TelephonyMgr = (TelephonyManager )c.getSystemService(Context.TELEPHONY_SERVICE);
        m_szImei = TelephonyMgr.getDeviceId(); 

        m_szAndroidID = Settings.Secure.getString( c.getContentResolver(), Settings.Secure.ANDROID_ID ); 

        WifiManager wm = (WifiManager) c.getSystemService( Context.WIFI_SERVICE );
        m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

        // String concatenation turns any null part into the text "null".
        String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {}
        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
        byte p_md5Data[] = m.digest();
        String m_szUniqueID = new String();
        // Each byte becomes two hex digits; for example, 0x0A gives "0A". An MD5 digest of 16
        // bytes gives 32 characters.
        for (int i=0;i<p_md5Data.length;i++) {
            int b =  (0xFF & p_md5Data[i]);
            if (b <= 0xF)
                m_szUniqueID+="0";
            m_szUniqueID+=Integer.toHexString(b);
        }
        m_szUniqueID = m_szUniqueID.toUpperCase();
        
        if(m_szUniqueID == null || m_szUniqueID.equals("")) {
        	m_szUniqueID = quindici_0;
        }
        
        return m_szUniqueID;   
    }
}
