package com.obtalor.PaymentSdkV2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message to the user. Type 1 asks to confirm a purchase: the listener hears 确认 as
 * BUTTON_POSITIVE and 取消 as BUTTON_NEGATIVE; other types only have 确认.
 */
public class MessageDialog {
	private final AlertDialog mDialog;

	public MessageDialog(Context context, int type, String msg,
			DialogInterface.OnClickListener listener) {
		// Back cannot close it, so the user must press a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确认", listener);
		// Only type 1 gets 取消. Both buttons share one listener, which tells them apart by which.
		if (type == 1) {
			builder.setNegativeButton("取消", listener);
		}
		mDialog = builder.create();
	}

	public void show() {
		mDialog.show();
	}
}
