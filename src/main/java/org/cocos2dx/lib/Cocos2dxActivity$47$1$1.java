/*
 * Runnable that keeps an item ID string from construction and passes it to
 * Cocos2dxActivity.access$4800 when run.
 */
package org.cocos2dx.lib;

class Cocos2dxActivity$47$1$1 implements Runnable
{

    public void run()
    {
        Cocos2dxActivity.access$4800(itemID);
    }

    Cocos2dxActivity$47$1$1(Cocos2dxActivity$47$1 outer, String item)
    {
        super();
        this.outer = outer;
        itemID = item;
    }

    final Cocos2dxActivity$47$1 outer;
    final String itemID;
}
