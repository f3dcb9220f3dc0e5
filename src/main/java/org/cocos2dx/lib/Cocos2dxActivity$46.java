/*
 * Posted to the UI thread by hasOfferAvailableForItem; it asks BralenixSDK about one item and
 * names Cocos2dxActivity$46$1 as the listener for the answer.
 */
package org.cocos2dx.lib;

import co.bralenix.powzysdk_android.BralenixSDK;

class Cocos2dxActivity$46 implements Runnable
{

    public void run()
    {
        BralenixSDK.hasOfferAvailableForItem(this$0, val$itemID, new Cocos2dxActivity$46$1(this));
    }

    Cocos2dxActivity$46(Cocos2dxActivity activity, String itemID)
    {
        super();
        this$0 = activity;
        val$itemID = itemID;
    }

    final Cocos2dxActivity this$0;
    final String val$itemID;
}
