/* Stand-in for the China Mobile MM purchase SDK (outside code, not shipped here): init always
 * succeeds, order answers failure ("1040000") unless a test sets another result. Callbacks run
 * synchronously. */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {

	private static final Purchase INSTANCE = new Purchase();

	/** Test hooks: the last order request. */
	public static String lastPayCode;
	public static String lastReserve;

	/** "1030000" = paid, "1090005" = cancelled, default "1040000" = failed. */
	private static String orderResult = "1040000";

	/** Test hook: the code that order answers. */
	public static void setOrderResult(String code) {
		orderResult = code;
	}

	public String appId;
	public String appKey;

	public static Purchase getInstance() {
		return INSTANCE;
	}

	public void setAppInfo(String appId, String appKey, int x) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context con, OnPurchaseListener l) {
		l.onInitFinish("100");
	}

	public String order(Context con, String payCode, int count, String reserve, boolean repeated,
			OnPurchaseListener l) {
		lastPayCode = payCode;
		lastReserve = reserve;
		l.onBillingFinish(orderResult, new HashMap<String, String>());
		return "";
	}
}
