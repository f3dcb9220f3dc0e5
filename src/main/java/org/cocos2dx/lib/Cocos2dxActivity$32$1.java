/*
 * Runnable that, when run, asks for input focus on the view that Cocos2dxActivity.access$2500
 * returns for the outer object's this$0.
 */
package org.cocos2dx.lib;

class Cocos2dxActivity$32$1 implements Runnable
{

    public void run()
    {
        Cocos2dxActivity.access$2500(outer.this$0).requestFocus();
    }

    Cocos2dxActivity$32$1(Cocos2dxActivity$32 outer)
    {
        super();
        this.outer = outer;
    }

    final Cocos2dxActivity$32 outer;
}
