package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

public class GetNice {

	/** The phone's own number as digits only, "" when it has none or may not be read. */
	public static String get1(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// Keeps digits only, so "+12 34-5" becomes "12345". A null number or any failure gives
			// "".
			return number == null ? "" : number.replaceAll("[^0-9]", "");
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}
}
