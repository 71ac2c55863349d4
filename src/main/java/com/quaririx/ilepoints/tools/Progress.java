/*
 * A ProgressDialog with no added behaviour; it only passes the context up to the parent class.
 */
package com.quaririx.ilepoints.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class Progress extends ProgressDialog {

	public Progress(Context context) {
		super(context);
	}
}
