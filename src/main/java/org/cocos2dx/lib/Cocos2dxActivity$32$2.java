/*
 * Runnable that keeps the int given at construction and passes it unchanged to
 * Cocos2dxActivity.access$2800 each time it runs.
 */
package org.cocos2dx.lib;

class Cocos2dxActivity$32$2 implements Runnable
{

    public void run()
    {
        Cocos2dxActivity.access$2800(amount);
    }

    Cocos2dxActivity$32$2(Cocos2dxActivity$32 outer, int value)
    {
        super();
        this.outer = outer;
        amount = value;
    }

    final Cocos2dxActivity$32 outer;
    final int amount;
}
