/*
 * Stand-in for the OpenUDID library (outside code that no registry serves): a small working
 * replacement with only the members the SDK calls. sync makes a device identifier once and keeps
 * it in the app's preferences.
 */
package co.bralenix.powzysdk_android.openUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager
{
	private static final String PREFS_NAME = "openudid_prefs";
	private static final String PREF_KEY = "openudid";
	private static String openUDID;

	public static void sync(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		openUDID = preferences.getString(PREF_KEY, null);
		if (openUDID == null)
		{
			openUDID = UUID.randomUUID().toString();
			preferences.edit().putString(PREF_KEY, openUDID).commit();
		}
	}

	public static String getOpenUDID()
	{
		return openUDID;
	}
}
