package com.obtalor.PaymentSdkV2;

/**
 * The game's result callback: result 1 is paid, 2 failed; params are the charge point, the
 * amount, the pay result and the charge point type.
 */
public interface PaymentCb {
	/**
	 * cancelCharge and PlatformUiTask build the four values, and both send result 2.
	 */
	void PaymentResult(int result, String[] params);
}
