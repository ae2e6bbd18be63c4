/* Stand-in for the China Mobile game billing SDK (outside code, not shipped here): billing
 * answers failed (2) unless a test sets another result. Callbacks run synchronously. */
package cn.cmgame.billing.api;

import android.app.Activity;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/** Test hooks: init state and the last billing request. */
	public static boolean initialized;
	public static String lastTel;
	public static int lastPropsType;
	public static String lastBillingIndex;
	public static String lastCpParam;
	public static int billingCount;
	public static int moreGamesCount;

	/** 1 = paid, 2 = failed (default); 1 with obj "10" = not finished yet. */
	private static int resultCode = 2;
	private static Object resultObj = "";

	/** Test hook: what doBilling answers. */
	public static void setBillingResult(int code, Object obj) {
		resultCode = code;
		resultObj = obj;
	}

	public static void initializeApp(Activity activity, String gameName, String provider, String serviceTel,
			String logo, Object callback) {
		initialized = true;
		lastTel = serviceTel;
	}

	public static void doBilling(Activity activity, int propsType, String billingIndex, String cpParam,
			IPayCallback cb) {
		lastPropsType = propsType;
		lastBillingIndex = billingIndex;
		lastCpParam = cpParam;
		billingCount++;
		cb.onResult(resultCode, billingIndex, resultObj);
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	/** Always confirms the exit. */
	public static void exit(Activity a, GameExitCallback cb) {
		cb.onConfirmExit();
	}

	public static void viewMoreGames(Activity a) {
		moreGamesCount++;
	}
}
