package org.cocos2dx.lib;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.google.android.gms.ads.AdListener;

class Cocos2dxActivity$44$1 extends AdListener
{

    public void onAdFailedToLoad(int errorCode)
    {
        Log.e(Cocos2dxActivity.TAG, "Google AdMob AD failed to load.");
    }

    public void onAdLoaded()
    {
        Log.e(Cocos2dxActivity.TAG, "Google AdMob AD loaded.");
        // The banner is resized only when access$3800 returns false.
        if(!Cocos2dxActivity.access$3800())
        {
            // Size the banner to its ad size in dp and center it horizontally
            DisplayMetrics displaymetrics = Cocos2dxActivity.getContext().getResources().getDisplayMetrics();
            // The cast requires the banner's parent to be a RelativeLayout; any other parent
            // throws ClassCastException.
            android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)Cocos2dxActivity.access$2200(outer.this$0).getLayoutParams();
            // Unit 1 is dp, converted to pixels: a 320 dp width at density 2.0 gives 640 px.
            layoutparams.width = (int)TypedValue.applyDimension(1, Cocos2dxActivity.access$2200(outer.this$0).getAdSize().getWidth(), displaymetrics);
            layoutparams.height = (int)TypedValue.applyDimension(1, Cocos2dxActivity.access$2200(outer.this$0).getAdSize().getHeight(), displaymetrics);
            // Rule 14 centers horizontally; params only take effect after setLayoutParams.
            layoutparams.addRule(14);
            Cocos2dxActivity.access$2200(outer.this$0).setLayoutParams(layoutparams);
        }
    }

    Cocos2dxActivity$44$1(Cocos2dxActivity$44 outer)
    {
        super();
        this.outer = outer;
    }

    final Cocos2dxActivity$44 outer;
}
