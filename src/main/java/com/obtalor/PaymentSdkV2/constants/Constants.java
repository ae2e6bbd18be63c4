package com.obtalor.PaymentSdkV2.constants;

/**
 * Limits and counters of the charge rules. The server would set the caps; until then they keep
 * these defaults, which the game may change.
 */
public class Constants {
	/** The server's date (yyyy-MM-dd); empty while it is unknown. */
	public static String DATATIME = "";

	/** Caps on one operator's spend today and this month (yuan). */
	public static int curToday = 100;
	/**
	 * Public and mutable. Any caller may change them at run time, and nothing here checks them
	 * against each other.
	 */
	public static int curMonth = 300;

	/** Today's spend and count of the current operator, set by PaymentLimitBiz.getTodayPrice. */
	public static int todayPrice = 0;
	/**
	 * Only as current as the last getTodayPrice call. Adding spend does not update them.
	 */
	public static int todaynumber = 0;

	/** Verification before a charge: off while curOpen is 0; else thresholds that ask for it. */
	public static int curOpen = 0;
	public static int curchargeprice = 0;
	public static int curLogMonthprice = 0;
	public static int curLogTodayprice = 0;
	public static int curLogNumber = 0;
	public static int curNumber = 0;
}
