/*
 * The static entry points reach the activity only through sContext, which onCreate sets, so none
 * of them works before onCreate has run. Each entry point wraps its arguments in a numbered
 * Runnable and posts it to the UI thread. Those Runnables reach private fields and the natives
 * through the access$ methods. Answers return through runOnGLThread onto the GLSurfaceView's
 * render thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import co.bralenix.powzysdk_android.BralenixSDK;

import com.google.android.gms.ads.AdView;

/**
 * The game's activity: the game view, a banner over it, and the entry points that the game's
 * native code calls. Each entry point posts its outer class to the UI thread; answers reach the
 * game through the natives, on the GL thread.
 */
public class Cocos2dxActivity extends Activity
{

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        sContext = this;
        FrameLayout framelayout = new FrameLayout(this);
        mGLSurfaceView = new GLSurfaceView(this);
        mGLSurfaceView.setFocusableInTouchMode(true);
        // runOnGLThread relies on this call, because queueEvent hands work to the render thread
        // that setRenderer starts.
        mGLSurfaceView.setRenderer(new Cocos2dxRenderer());
        framelayout.addView(mGLSurfaceView);
        mBannerLayout = new RelativeLayout(this);
        // Added after the GL view, so the FrameLayout draws the banner layout on top of the game.
        framelayout.addView(mBannerLayout);
        setContentView(framelayout);
    }

    protected void onResume()
    {
        super.onResume();
        // Results of showUnitForItem reach Cocos2dxActivity$47$1 only from here.
        BralenixSDK.onResume(this);
    }

    public static Context getContext()
    {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable)
    {
        // Queued events run on the render thread in the order they were queued, and this may be
        // called from any thread.
        mGLSurfaceView.queueEvent(runnable);
    }

    public static void setDeveloperKey(String developerKey, String applicationKey)
    {
        // Nothing happens inside this call: the keys are captured in Cocos2dxActivity$45 and reach
        // the SDK later, on the UI thread.
        sContext.runOnUiThread(new Cocos2dxActivity$45(sContext, developerKey, applicationKey));
    }

    public static void hasOfferAvailableForItem(String itemID)
    {
        sContext.runOnUiThread(new Cocos2dxActivity$46(sContext, itemID));
    }

    public static void showUnitForItem(String itemID)
    {
        sContext.runOnUiThread(new Cocos2dxActivity$47(sContext, itemID));
    }

    public static void showBanner(String adUnitID, boolean keepBannerSize)
    {
        // Set before the post, so anything that reads access$3800 afterwards sees this call's
        // value; one static value serves every banner.
        sKeepBannerSize = keepBannerSize;
        sContext.runOnUiThread(new Cocos2dxActivity$44(sContext, adUnitID));
    }

    public static void amountReceived(int amount)
    {
        // The amount takes two steps: first the UI thread, then Cocos2dxActivity$32 forwards it to
        // the GL thread.
        sContext.runOnUiThread(new Cocos2dxActivity$32(sContext, amount));
    }

    public static void imageReceived(int width, int height, byte[] data)
    {
        sContext.runOnUiThread(new Cocos2dxActivity$35(sContext, width, height, data));
    }

    /**
     * These natives are private, so the Runnable classes, which sit in separate files, call them
     * through the access$ methods below.
     */
    private static native void nativeAmountReceived(int amount);

    private static native void nativeImageReceived(int width, int height, byte[] data);

    private static native void nativeBannerHeight(int height);

    private static native void nativeOfferAvailable(String itemID, boolean hasOffer);

    private static native void nativeUnitSucceeded(String itemID);

    static AdView access$2200(Cocos2dxActivity activity)
    {
        return activity.mAdView;
    }

    /**
     * Returns its argument, so the assignment can be used as an expression, as Cocos2dxActivity$44
     * does when storing its banner.
     */
    static AdView access$2202(Cocos2dxActivity activity, AdView adview)
    {
        activity.mAdView = adview;
        return adview;
    }

    static RelativeLayout access$2300(Cocos2dxActivity activity)
    {
        return activity.mBannerLayout;
    }

    static GLSurfaceView access$2500(Cocos2dxActivity activity)
    {
        return activity.mGLSurfaceView;
    }

    static void access$2800(int amount)
    {
        nativeAmountReceived(amount);
    }

    static void access$3100(int width, int height, byte[] data)
    {
        nativeImageReceived(width, height, data);
    }

    static boolean access$3800()
    {
        return sKeepBannerSize;
    }

    static void access$4200(int height)
    {
        nativeBannerHeight(height);
    }

    static void access$4700(String itemID, boolean hasOffer)
    {
        nativeOfferAvailable(itemID, hasOffer);
    }

    static void access$4800(String itemID)
    {
        nativeUnitSucceeded(itemID);
    }

    public static final String TAG = "Cocos2dxActivity";
    private static Cocos2dxActivity sContext;
    // Set by the game when the banner keeps the size it was laid out with.
    private static boolean sKeepBannerSize = false;
    private GLSurfaceView mGLSurfaceView;
    private RelativeLayout mBannerLayout;
    /**
     * Null until the first banner is built; only the most recent banner is referenced.
     */
    private AdView mAdView;
}
