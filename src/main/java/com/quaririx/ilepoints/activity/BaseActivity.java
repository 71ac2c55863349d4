package com.quaririx.ilepoints.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The common superclass of the app's screens: a support FragmentActivity, so that screens can hold
 * support fragments (CardDetailActivity's tabs go through getSupportFragmentManager()).
 */
public class BaseActivity extends FragmentActivity {
}
