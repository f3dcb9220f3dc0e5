/*
 * Builds and loads one banner ad on the UI thread, with the ad unit ID that showBanner captured.
 */
package org.cocos2dx.lib;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class Cocos2dxActivity$44 implements Runnable
{

    public void run()
    {
        AdView adview = new AdView(this$0);
        adview.setAdUnitId(val$adUnitID);
        adview.setAdSize(AdSize.BANNER);
        // Stored through access$2202 before it is laid out, so mAdView refers to this banner from
        // here on.
        Cocos2dxActivity.access$2202(this$0, adview);
        // WRAP_CONTENT in both directions inside mBannerLayout, the RelativeLayout that onCreate
        // placed over the game view.
        Cocos2dxActivity.access$2300(this$0).addView(adview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        adview.setAdListener(new Cocos2dxActivity$44$1(this));
        adview.getViewTreeObserver().addOnGlobalLayoutListener(new Cocos2dxActivity$44$2(this, adview));
        // The request is made last, after both listeners are attached, so no ad event or layout
        // pass arrives before they are in place.
        adview.loadAd(new AdRequest.Builder().build());
    }

    Cocos2dxActivity$44(Cocos2dxActivity activity, String adUnitID)
    {
        super();
        this$0 = activity;
        val$adUnitID = adUnitID;
    }

    final Cocos2dxActivity this$0;
    final String val$adUnitID;
}
