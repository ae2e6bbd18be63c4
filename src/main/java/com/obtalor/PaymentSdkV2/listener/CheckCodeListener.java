package com.obtalor.PaymentSdkV2.listener;

/**
 * Answer of a check the user has to pass before a charge.
 */
public interface CheckCodeListener {
	/**
	 * true only when the check was passed, false when the user chose 取消.
	 */
	void onResult(boolean success);
}
