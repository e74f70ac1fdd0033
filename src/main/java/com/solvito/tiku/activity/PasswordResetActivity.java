package com.solvito.tiku.activity;

import android.app.Activity;

/**
 * Empty activity that adds no behaviour to the platform Activity.
 */
public class PasswordResetActivity extends Activity
{

}
