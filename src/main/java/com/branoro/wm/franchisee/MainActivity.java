package com.branoro.wm.franchisee;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * Launcher activity: the Cordova web view, with the plugins that res/xml/config.xml lists.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
