package com.obtalor.PaymentSdkV2.Logic;

/**
 * Result of a platform call: 100 success, 101 failure, 102 cancelled or not supported, 103 left to
 * the game.
 */
public abstract class PaymentCallback {
	/**
	 * The callback that init passes in PaymentJoy only logs code and msg.
	 */
	public abstract void onCallback(int code, String msg, String json);
}
