/*
 * Posted to the UI thread by amountReceived; when it runs, it queues one task there and another,
 * which carries the amount, on the GL thread.
 */
package org.cocos2dx.lib;

class Cocos2dxActivity$32 implements Runnable
{

    public void run()
    {
        this$0.runOnUiThread(new Cocos2dxActivity$32$1(this));
        this$0.runOnGLThread(new Cocos2dxActivity$32$2(this, val$amount));
    }

    Cocos2dxActivity$32(Cocos2dxActivity activity, int amount)
    {
        super();
        this$0 = activity;
        val$amount = amount;
    }

    final Cocos2dxActivity this$0;
    final int val$amount;
}
