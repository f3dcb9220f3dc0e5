/*
 * Receives the offer answer on whatever thread the SDK calls it, and queues it with its item on
 * the GL thread so the game reads it there.
 */
package org.cocos2dx.lib;

import co.bralenix.powzysdk_android.BralenixOfferAvailableForItemNotifier;

class Cocos2dxActivity$46$1 implements BralenixOfferAvailableForItemNotifier
{

    public void hasOfferAvailable(boolean available, String itemID)
    {
        outer.this$0.runOnGLThread(new Cocos2dxActivity$46$1$1(this, itemID, available));
    }

    Cocos2dxActivity$46$1(Cocos2dxActivity$46 outer)
    {
        super();
        this.outer = outer;
    }

    final Cocos2dxActivity$46 outer;
}
