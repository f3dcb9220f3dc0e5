/*
 * Stand-in for the game's native library, as a Robolectric shadow of Cocos2dxActivity: each native
 * receiver logs, under the tag "Cocos2dxNative", what the game receives.
 */
package org.cocos2dx.lib;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Cocos2dxActivity.class)
public class ShadowCocos2dxActivity extends ShadowActivity
{
	public static final String TAG = "Cocos2dxNative";

	@Implementation
	protected static void nativeAmountReceived(int amount)
	{
		Log.i(TAG, "amountReceived " + amount);
	}

	@Implementation
	protected static void nativeImageReceived(int width, int height, byte[] data)
	{
		Log.i(TAG, "imageReceived " + width + "x" + height + " " + data.length + " bytes");
	}

	@Implementation
	protected static void nativeBannerHeight(int height)
	{
		Log.i(TAG, "bannerHeight " + height);
	}

	@Implementation
	protected static void nativeOfferAvailable(String itemID, boolean hasOffer)
	{
		Log.i(TAG, "offerAvailable " + itemID + " " + hasOffer);
	}

	@Implementation
	protected static void nativeUnitSucceeded(String itemID)
	{
		Log.i(TAG, "unitSucceeded " + itemID);
	}
}
