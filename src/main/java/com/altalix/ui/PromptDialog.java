package com.altalix.ui;

import android.content.Context;

/**
 * The waiting dialog under the name some screens use for it.
 */
public class PromptDialog extends WaitingDialog {

	/**
	 * This adds nothing; theme goes unchanged to WaitingDialog.
	 */
	public PromptDialog(Context context, int theme) {
		super(context, theme);
	}
}
