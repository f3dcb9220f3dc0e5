/*
 * Stand-in for AdMob's banner view (an ad service, not served by Maven Central). It shows a plain
 * grey bar of its ad size; loading reports loaded on the main thread, or failed with
 * ERROR_CODE_INVALID_REQUEST when the view has no ad unit id. No ad is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View
{
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public AdSize getAdSize()
	{
		return adSize;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		// A missing or empty ad unit id fails through the listener here, whereas AdMob's AdView
		// throws IllegalStateException from loadAd when no ad unit id is set.
		final boolean valid = adUnitId != null && adUnitId.length() != 0;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (adListener == null)
					return;
				if (valid)
					adListener.onAdLoaded();
				else
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getWidth(), getResources().getDisplayMetrics());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(), getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
