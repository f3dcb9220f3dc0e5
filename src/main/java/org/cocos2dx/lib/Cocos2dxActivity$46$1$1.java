/*
 * Runnable that keeps an item ID and an offer flag from construction and hands both to
 * Cocos2dxActivity.access$4700 when run.
 */
package org.cocos2dx.lib;

class Cocos2dxActivity$46$1$1 implements Runnable
{

    public void run()
    {
        Cocos2dxActivity.access$4700(itemID, hasOffer);
    }

    Cocos2dxActivity$46$1$1(Cocos2dxActivity$46$1 outer, String item, boolean offer)
    {
        super();
        this.outer = outer;
        itemID = item;
        hasOffer = offer;
    }

    final Cocos2dxActivity$46$1 outer;
    final String itemID;
    final boolean hasOffer;
}
