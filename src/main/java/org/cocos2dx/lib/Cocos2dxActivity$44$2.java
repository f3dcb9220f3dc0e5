package org.cocos2dx.lib;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Global-layout listener that forwards the watched view's height to Cocos2dxActivity.access$4200.
 */
class Cocos2dxActivity$44$2 implements ViewTreeObserver.OnGlobalLayoutListener
{

    public void onGlobalLayout()
    {
        int height = adViewConcrete.getHeight();
        // A view not yet laid out reports 0, which is skipped; every later pass with a positive
        // height forwards it again.
        if(height > 0)
            Cocos2dxActivity.access$4200(height);
    }

    Cocos2dxActivity$44$2(Cocos2dxActivity$44 outer, View view)
    {
        super();
        this.outer = outer;
        adViewConcrete = view;
    }

    final Cocos2dxActivity$44 outer;
    final View adViewConcrete;
}
