/*
 * Posted to the UI thread by Cocos2dxActivity.setDeveloperKey. It passes the activity as context,
 * both keys, and a new Cocos2dxActivity$45$1 to BralenixSDK.setDeveloperKey.
 */
package org.cocos2dx.lib;

import co.bralenix.powzysdk_android.BralenixSDK;

class Cocos2dxActivity$45 implements Runnable
{

    public void run()
    {
        BralenixSDK.setDeveloperKey(this$0, val$developerKey, val$applicationKey, new Cocos2dxActivity$45$1(this));
    }

    Cocos2dxActivity$45(Cocos2dxActivity activity, String developerKey, String applicationKey)
    {
        super();
        this$0 = activity;
        val$developerKey = developerKey;
        val$applicationKey = applicationKey;
    }

    final Cocos2dxActivity this$0;
    final String val$developerKey;
    final String val$applicationKey;
}
