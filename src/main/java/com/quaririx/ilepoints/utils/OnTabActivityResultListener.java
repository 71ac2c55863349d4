package com.quaririx.ilepoints.utils;

import android.content.Intent;

/**
 * Callback for passing an activity result's request code, result code and Intent onward.
 */
public interface OnTabActivityResultListener {
    void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
