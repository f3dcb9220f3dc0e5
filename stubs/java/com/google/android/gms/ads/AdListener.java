/*
 * Stand-in for AdMob's ad listener (an ad service, not served by Maven Central).
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLoaded()
	{
	}
}
