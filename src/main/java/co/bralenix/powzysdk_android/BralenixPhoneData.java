/*
 * Static readers of device state, with no fields of their own: a connectivity check and the
 * language and country codes of the current locale.
 */
package co.bralenix.powzysdk_android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * What the SDK reads of the device: the network state and the locale sent by setLocale.
 */
public class BralenixPhoneData
{
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network (null) counts as offline, and so does a network that exists but is not
		// connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static String language()
	{
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * The country comes from the resource configuration and the language from the default locale,
	 * so the two can disagree if only one of them is overridden.
	 */
	public static String country(Context context)
	{
		return context.getResources().getConfiguration().locale.getCountry();
	}
}
