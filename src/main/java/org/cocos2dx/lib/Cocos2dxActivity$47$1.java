/*
 * Outcome listener for a unit opened by Cocos2dxActivity$47. Only a success is forwarded, queued
 * on the GL thread with its item; a failure or a missing network is logged and never reaches the
 * game.
 */
package org.cocos2dx.lib;

import android.util.Log;

import co.bralenix.powzysdk_android.BralenixTaskNotifier;

class Cocos2dxActivity$47$1 implements BralenixTaskNotifier
{

    public void didSuccessfullyEndTask(String itemID)
    {
        outer.this$0.runOnGLThread(new Cocos2dxActivity$47$1$1(this, itemID));
    }

    public void didUnsuccessfullyEndTask(String itemID)
    {
        Log.d(Cocos2dxActivity.TAG, "Bralenix unit failed for item " + itemID);
    }

    public void noInternetNetworkAvailable()
    {
        Log.d(Cocos2dxActivity.TAG, "Bralenix unit needs an internet connection.");
    }

    Cocos2dxActivity$47$1(Cocos2dxActivity$47 outer)
    {
        super();
        this.outer = outer;
    }

    final Cocos2dxActivity$47 outer;
}
