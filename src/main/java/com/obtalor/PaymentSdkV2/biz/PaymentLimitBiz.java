package com.obtalor.PaymentSdkV2.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.obtalor.PaymentSdkV2.constants.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Spend and count per operator for this month and today, kept on the device.
 */
public class PaymentLimitBiz {
	private final SharedPreferences mPre;

	private PaymentLimitBiz(Context context) {
		mPre = context.getSharedPreferences("payment_limit", Context.MODE_PRIVATE);
	}

	/**
	 * Returns a new object on each call. All of them share one preferences file, so the totals
	 * agree.
	 */
	public static PaymentLimitBiz getInstance(Context context) {
		return new PaymentLimitBiz(context);
	}

	/** The operator whose totals are kept: CM, CT, CU or "". */
	public static String getName() {
		return PaymentJoy.mOperatorName;
	}

	/** This month's spend of the operator; also sets PaymentJoy.totalPrice and totalnumber. */
	public int getMonthPrice(String name) {
		// Keys look like name_yyyyMM_price and name_yyyyMM_number. A new month finds no key and
		// starts at 0.
		String key = monthKey(name);
		PaymentJoy.totalPrice = mPre.getInt(key + "_price", 0);
		PaymentJoy.totalnumber = mPre.getInt(key + "_number", 0);
		return PaymentJoy.totalPrice;
	}

	/** Today's spend of the operator; also sets Constants.todayPrice and todaynumber. */
	public int getTodayPrice(String name) {
		String key = todayKey(name);
		Constants.todayPrice = mPre.getInt(key + "_price", 0);
		Constants.todaynumber = mPre.getInt(key + "_number", 0);
		return Constants.todayPrice;
	}

	public void addMonthPrice(String name, int price) {
		add(monthKey(name), price);
	}

	public void addTodayPrice(String name, int price) {
		add(todayKey(name), price);
	}

	/**
	 * Adds price to the total and 1 to the count in one commit. An empty name still writes keys
	 * such as _yyyyMMdd_price.
	 */
	private void add(String key, int price) {
		mPre.edit().putInt(key + "_price", mPre.getInt(key + "_price", 0) + price)
				.putInt(key + "_number", mPre.getInt(key + "_number", 0) + 1).commit();
	}

	private static String monthKey(String name) {
		// The device clock and default time zone pick the key, so a changed clock moves spend to
		// another month or day.
		return name + "_" + new SimpleDateFormat("yyyyMM").format(new Date());
	}

	private static String todayKey(String name) {
		return name + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
