/*
 * Connection callbacks for setDeveloperKey. Only a saved success moves on, queued on the GL
 * thread; every other outcome is just logged under Cocos2dxActivity.TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

import co.bralenix.powzysdk_android.BralenixConnectionNotifier;

class Cocos2dxActivity$45$1 implements BralenixConnectionNotifier
{

    public void didSuccessfullyEndTask(String itemID)
    {
        // A success saved from the last run reaches the game as Cocos2dxActivity$47$1 hands it on.
        outer.this$0.runOnGLThread(new Cocos2dxActivity$47$1$1(null, itemID));
    }

    public void didUnsuccessfullyEndTask(String itemID)
    {
        // A saved failure changes nothing in the game and is logged at debug level only.
        Log.d(Cocos2dxActivity.TAG, "Bralenix unit failed for item " + itemID);
    }

    public void didConnectSuccessfully()
    {
        Log.d(Cocos2dxActivity.TAG, "Bralenix SDK connected.");
    }

    public void didConnectUnsuccessfully()
    {
        // Logged as an error, unlike the other outcomes; the game is not told.
        Log.e(Cocos2dxActivity.TAG, "Bralenix SDK failed to connect.");
    }

    Cocos2dxActivity$45$1(Cocos2dxActivity$45 outer)
    {
        super();
        this.outer = outer;
    }

    final Cocos2dxActivity$45 outer;
}
