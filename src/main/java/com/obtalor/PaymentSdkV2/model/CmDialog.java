/*
 * Builds a non-cancelable two-button alert that asks whether to go on with an unfinished payment,
 * and reports the choice through its own Callback with null data.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells the user that the purchase is not finished yet: 继续支付 answers 100, 取消 answers 101.
 */
public class CmDialog {
	public interface Callback {
		void onCallback(int code, String msg, String data);
	}

	private final AlertDialog mDialog;

	public CmDialog(Activity activity, String msg, final Callback callback) {
		mDialog = new AlertDialog.Builder(activity)
				.setTitle("提示")
				.setMessage(msg != null ? msg : "支付尚未完成，是否继续支付？")
				.setCancelable(false)
				.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Codes 100 and 101 are the same numbers PaymentCallback uses for success
						// and failure.
						callback.onCallback(100, "继续支付", null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCallback(101, "取消支付", null);
					}
				}).create();
	}

	/**
	 * Each call shows the same dialog built in the constructor.
	 */
	public void show() {
		mDialog.show();
	}
}
