/* Stand-in for the China Telecom egame pay SDK (outside code, not shipped here): pay answers
 * failed (-100) unless a test sets another result; nobody is subscribed monthly. Callbacks run
 * synchronously. */
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.HashMap;

public class EgamePay {

	/** Test hooks: init state and the last pay request. */
	public static boolean initialized;
	public static HashMap<String, String> lastPayParams;
	public static int moreGameCount;

	/** 0 = paid, -1 = cancelled, anything else = failed with that code (default -100). */
	private static int payResult = -100;

	/** Test hook: what pay answers. */
	public static void setPayResult(int code) {
		payResult = code;
	}

	public static void init(Activity a) {
		initialized = true;
	}

	public static void pay(Activity a, HashMap<String, String> params, EgamePayListener l) {
		lastPayParams = new HashMap<String, String>(params);
		if (payResult == 0) {
			l.paySuccess(params);
		} else if (payResult == -1) {
			l.payCancel(params);
		} else {
			l.payFailed(params, payResult);
		}
	}

	/** Always answers not subscribed (-1). */
	public static void queryUserMonthlyOrderStatus(Activity a, HashMap<String, String> params,
			EgameQueryOrderInterface cb) {
		cb.callBack(new HashMap<String, String>(), -1);
	}

	/** Always confirms the exit. */
	public static void exit(Activity a, EgameExitListener l) {
		l.exit();
	}

	public static void moreGame(Activity a) {
		moreGameCount++;
	}
}
