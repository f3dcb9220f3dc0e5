package org.cocos2dx.lib;

import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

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
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)Cocos2dxActivity.access$2200(outer.this$0).getLayoutParams();
            // Converted from dp to pixels: a 320 dp width at density 2.0 gives 640 px.
            layoutparams.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Cocos2dxActivity.access$2200(outer.this$0).getAdSize().getWidth(), displaymetrics);
            layoutparams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Cocos2dxActivity.access$2200(outer.this$0).getAdSize().getHeight(), displaymetrics);
            // The params only take effect after setLayoutParams.
            layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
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
