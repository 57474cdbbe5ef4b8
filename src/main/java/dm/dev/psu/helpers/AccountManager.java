/*
 * Static wrapper over one private SharedPreferences file named config. init stores an activity in
 * a shared static field, and every method except getIMEI reaches the file through it, so init must
 * run first or those calls hit a null field. Missing keys read as empty strings.
 */
package dm.dev.psu.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Dictionary;
import java.util.Hashtable;

public class AccountManager {
	static Activity _activity;
	static String spName = "config";
	static String[] ids = {"login", "password", "user_id", "session_id", "fio",
		"timetable_html", "timetable_period"};
	
	public static void init(Activity activity) {
		_activity = activity;
	}
	
	public static boolean isLogPassAvailable() {
		SharedPreferences sp = _activity.getSharedPreferences(spName, Context.MODE_PRIVATE);
		String login = sp.getString("login", "");
		String password = sp.getString("password", "");
		return (!"".equals(login) && !"".equals(password));
	}
	public static String getItem(String item){
		return _activity.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(item, "");
	}
	
	public static void setItem(String key, String value) {
		_activity.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	/**
	 * Each row holds a key at index 0 and a value at index 1, both turned to strings with
	 * toString. All rows are written with a single commit.
	 */
	public static void setMultipleItems(Object[][] items){
		SharedPreferences.Editor editor = _activity.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		for(Object item[] : items)
			editor.putString(item[0].toString(), item[1].toString());
		editor.commit();
	}
	
	public static String getIMEI(Context context){
		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mngr.getDeviceId();
		return imei;  
	}
	/**
	 * Returns only the seven keys in ids, each mapped to its stored value or an empty string.
	 */
	public static Dictionary getAllData() {
		SharedPreferences sp = _activity.getSharedPreferences(spName, Context.MODE_PRIVATE);
		Dictionary dict = new Hashtable();
		for(String s : ids) {
			dict.put(s, sp.getString(s, ""));
		}
		return dict;
	}
}
