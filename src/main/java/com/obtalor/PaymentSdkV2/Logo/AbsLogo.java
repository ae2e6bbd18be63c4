package com.obtalor.PaymentSdkV2.Logo;

import android.app.Activity;

/**
 * A logo shown over the game's Activity.
 */
public abstract class AbsLogo {
	/**
	 * ImageLogo returns without showing anything when its asset cannot be read.
	 */
	public abstract void showLogo(Activity activity);
}
