/*
 * The game's Cocos2dx activity, which hands its resume and destroy on to the shared IAPManager.
 */
package org.cocos2dx.cpp;

import IAP.IAPManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity sharedInstance() {
        // Cocos2dx's context is this activity once it has been created.
        return (AppActivity) getContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IAPManager.sharedInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        IAPManager.sharedInstance().onDestroy();
        super.onDestroy();
    }
}
