/*
 * Builds a non-cancelable alert with three tappable shapes drawn in code and picks one at random
 * as the answer. Each shape's click listener fixes, at build time, whether that shape is the
 * target. The right tap closes the dialog and reports true, while a wrong tap only rewrites the
 * message.
 */
package com.obtalor.PaymentSdkV2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtalor.PaymentSdkV2.listener.CheckCodeListener;

import java.util.Random;

/**
 * Asks the user to tap the named one of a few plain shapes. The right one answers true, 取消
 * answers false, and a wrong one is said in the message while the dialog stays open.
 */
public class IconCheckDialog {
	private static final String[] NAMES = { "红色圆形", "绿色方形", "蓝色圆形" };
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };
	private static final int[] SHAPES = { GradientDrawable.OVAL,
			GradientDrawable.RECTANGLE, GradientDrawable.OVAL };

	private final AlertDialog mDialog;

	public IconCheckDialog(Context context, final CheckCodeListener listener) {
		// target indexes all three arrays, so they must stay the same length and in the same
		// order; for example, target 1 asks for 绿色方形, and only the green rectangle answers true.
		final int target = new Random().nextInt(NAMES.length);
		LinearLayout icons = new LinearLayout(context);
		icons.setGravity(android.view.Gravity.CENTER);
		// This is 64 dp in pixels, for example 128 px at density 2.0; a quarter of it becomes each
		// icon's margin on every side.
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		mDialog = new AlertDialog.Builder(context)
				.setTitle("安全验证")
				.setMessage("请点击：" + NAMES[target])
				.setView(icons)
				.setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onResult(false);
					}
				}).create();
		for (int i = 0; i < NAMES.length; i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(SHAPES[i]);
			shape.setColor(COLORS[i]);
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(shape);
			icon.setContentDescription(NAMES[i]);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 4, size / 4, size / 4, size / 4);
			final boolean right = i == target;
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (right) {
						// The dialog is dismissed by hand because a tap on a view inside it,
						// unlike a tap on a dialog button, does not close it.
						mDialog.dismiss();
						listener.onResult(true);
					} else {
						// The target stays the same after a wrong tap, so the user can try again
						// until they hit the right shape or press 取消.
						mDialog.setMessage("选择错误，请点击：" + NAMES[target]);
					}
				}
			});
			icons.addView(icon, lp);
		}
	}

	public void show() {
		mDialog.show();
	}
}
