/*
 * Shows one image asset as a full-screen splash on a white background and closes it two seconds
 * later; an asset that is missing or cannot be read logs an error and shows nothing.
 */
package com.obtalor.PaymentSdkV2.Logo;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obtalor.PaymentSdkV2.Log.FALog;

import java.io.InputStream;

/**
 * Shows an image asset over the whole Activity for a short time, then closes.
 */
public class ImageLogo extends AbsLogo {
	private static final long SHOW_MILLIS = 2000;
	private final String mImage;

	public ImageLogo(String image) {
		mImage = image;
	}

	@Override
	public void showLogo(Activity activity) {
		ImageView view = new ImageView(activity);
		view.setBackgroundColor(Color.WHITE);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		try {
			// The bitmap is decoded before any dialog is built, so a failure returns without
			// anything appearing on screen.
			InputStream in = activity.getAssets().open(mImage);
			view.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (Exception e) {
			FALog.e("logo " + mImage + " not found");
			return;
		}
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		// The dismissal is posted to the main looper after SHOW_MILLIS; because
		// setCancelable(false) blocks the back key, this timer is the only thing that closes the
		// splash.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, SHOW_MILLIS);
	}
}
