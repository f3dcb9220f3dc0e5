/*
 * Posted to the UI thread by imageReceived; it only hands the width, height and bytes on, by
 * queueing Cocos2dxActivity$35$1 on the GL thread.
 */
package org.cocos2dx.lib;

class Cocos2dxActivity$35 implements Runnable
{

    public void run()
    {
        this$0.runOnGLThread(new Cocos2dxActivity$35$1(this));
    }

    Cocos2dxActivity$35(Cocos2dxActivity activity, int width, int height, byte[] data)
    {
        super();
        this$0 = activity;
        val$w = width;
        val$h = height;
        val$b = data;
    }

    final Cocos2dxActivity this$0;
    final int val$w;
    final int val$h;
    final byte[] val$b;
}
