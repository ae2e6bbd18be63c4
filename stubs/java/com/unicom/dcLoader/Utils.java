/* Stand-in for the China Unicom pay SDK (outside code, not shipped here): pay answers failed (2)
 * unless a test sets another flag; nobody is subscribed monthly. Callbacks run synchronously. */
package com.unicom.dcLoader;

import android.content.Context;

import org.json.JSONObject;

public class Utils {

	public interface UnipayCommandResultListener {
		void CommandResult(String result);
	}

	public interface UnipayPayResultListener {
		void PayResult(String vacCode, int flag, int flag2, String error);
	}

	private static final Utils INSTANCE = new Utils();

	/** Test hooks: the last command and the last pay request. */
	public static String lastCommand;
	public static String lastPayMethod;
	public static String lastVacCode;
	public static String lastOrderId;

	/** 1 = paid, 2 = failed (default), 3 = cancelled. */
	private static int payFlag = 2;

	/** Test hook: the flag that pay, payByWobi and month_order_10 answer. */
	public static void setPayFlag(int flag) {
		payFlag = flag;
	}

	public static Utils getInstances() {
		return INSTANCE;
	}

	public void customCommand(Context con, String json, UnipayCommandResultListener l) {
		String command = "";
		try {
			command = new JSONObject(json).optString("command");
		} catch (Exception e) {
			// Bad JSON counts as an unknown command
		}
		lastCommand = command;
		if ("check_silentuser".equals(command)) {
			l.CommandResult("{\"resultCode\":\"0\"}");
		} else if ("month_order_10".equals(command)) {
			l.CommandResult(payFlag == 1 ? "{\"result\":\"1\"}" : "{\"result\":\"2\"}");
		} else {
			l.CommandResult("{}");
		}
	}

	public void pay(Context con, String vacCode, UnipayPayResultListener l) {
		answer("pay", vacCode, null, l);
	}

	public void payByWobi(Context con, String vacCode, String orderId, UnipayPayResultListener l) {
		answer("payByWobi", vacCode, orderId, l);
	}

	private static void answer(String method, String vacCode, String orderId, UnipayPayResultListener l) {
		lastPayMethod = method;
		lastVacCode = vacCode;
		lastOrderId = orderId;
		l.PayResult(vacCode, payFlag, 0, payFlag == 1 ? "" : "stand-in: not paid");
	}
}
