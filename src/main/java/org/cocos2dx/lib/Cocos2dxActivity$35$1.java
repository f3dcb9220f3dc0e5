/*
 * Runnable that passes the outer object's val$w, val$h and val$b to access$3100, then calls
 * System.gc.
 */
package org.cocos2dx.lib;

class Cocos2dxActivity$35$1 implements Runnable
{

    public void run()
    {
        Cocos2dxActivity.access$3100(outer.val$w, outer.val$h, outer.val$b);
        // System.gc is only a request that the runtime may ignore.
        System.gc();
    }

    Cocos2dxActivity$35$1(Cocos2dxActivity$35 outer)
    {
        super();
        this.outer = outer;
    }

    final Cocos2dxActivity$35 outer;
}
