package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.obtalor.PaymentSdkV2.listener.CheckCodeListener;

import java.util.Locale;
import java.util.Random;

/**
 * Shows the item and its price with a code that the user types to go on. The right code answers
 * true, 取消 answers false, and a wrong code is said in the field while the dialog stays open.
 */
public class CtDialog {
	private final AlertDialog mDialog;
	private final EditText mInput;
	private final String mCode;
	private final CheckCodeListener mListener;

	public CtDialog(Activity activity, String goodsPrice, String goodsName,
			final CheckCodeListener listener) {
		mListener = listener;
		// Four digits with leading zeros, from 0000 to 9999. For example, 7 becomes "0007".
		mCode = String.format(Locale.US, "%04d", new Random().nextInt(10000));
		mInput = new EditText(activity);
		mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		mInput.setHint("验证码");
		mDialog = new AlertDialog.Builder(activity)
				.setTitle("购买确认")
				.setMessage(goodsName + "，" + goodsPrice + "元\n请输入验证码：" + mCode)
				.setView(mInput)
				.setCancelable(false)
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onResult(false);
					}
				}).create();
	}

	public void show() {
		mDialog.show();
		// getButton returns the button only after show. Setting its listener here stops the
		// automatic dismiss, so a wrong code keeps the dialog open.
		mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The input is trimmed, so surrounding spaces still match. Leading zeros
						// must be typed.
						if (mCode.equals(mInput.getText().toString().trim())) {
							mDialog.dismiss();
							mListener.onResult(true);
						} else {
							mInput.setError("验证码错误，请重新输入");
						}
					}
				});
	}
}
