/*
 * Stand-in for the baoyz ActionSheet library (com.baoyz.actionsheet), written for this app. The
 * sheet is a plain dialog, shown through the FragmentManager given: it lists the other buttons and
 * the cancel button.
 */
package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ActionSheet extends DialogFragment {

	public interface ActionSheetListener {
		void onOtherButtonClick(ActionSheet actionSheet, int index);

		void onDismiss(ActionSheet actionSheet, boolean isCancel);
	}

	private String cancelTitle;
	private String[] otherTitles = {};
	private boolean cancelableOnTouchOutside;
	private ActionSheetListener listener;
	private boolean cancelled = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setItems(otherTitles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelled = false;
						listener.onOtherButtonClick(ActionSheet.this, which);
					}
				}).setNegativeButton(cancelTitle, null).create();
		dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		listener.onDismiss(this, cancelled);
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private final ActionSheet sheet = new ActionSheet();

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			sheet.cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			sheet.otherTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			sheet.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			sheet.listener = listener;
			return this;
		}

		/** Shows the sheet at once. */
		public ActionSheet show() {
			sheet.show(fragmentManager, "actionSheet");
			fragmentManager.executePendingTransactions();
			return sheet;
		}
	}
}
