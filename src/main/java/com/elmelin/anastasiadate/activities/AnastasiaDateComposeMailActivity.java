package com.elmelin.anastasiadate.activities;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The activity of the letter editor: the window shrinks above the soft keyboard.
 */
public class AnastasiaDateComposeMailActivity extends AnastasiaDateBasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }
}
