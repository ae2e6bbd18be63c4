/* Stand-in for the Qihoo game center SDK entry point (outside code, not shipped here): login
 * always succeeds, pay answers failure unless a test sets another error code, exit confirms.
 * Callbacks run synchronously on the calling thread. */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.UUID;

public class Matrix {

	/** Test hooks: what the SDK was last given. */
	public static Application initApplication;
	public static String lastAccessToken;
	public static Bundle lastPayExtras;

	/** 1 = failed (default), 0 = paid, -1 = cancelled. */
	private static int payErrorCode = 1;

	/** Test hook: the error_code that pay answers. */
	public static void setPayErrorCode(int code) {
		payErrorCode = code;
	}

	public static void initInApplication(Application app) {
		initApplication = app;
	}

	/** Reports init done (2091) at once. */
	public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack cb) {
		cb.execute(activity, 2091, "");
	}

	/** Login: answers success with a fresh access token. */
	public static void execute(Context con, Intent intent, IDispatcherCallback cb) {
		lastAccessToken = UUID.randomUUID().toString().replace("-", "");
		cb.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"" + lastAccessToken + "\"}}");
	}

	/** 1025 = pay, 2050 = exit; anything else answers "{}". */
	public static void invokeActivity(Context con, Intent intent, IDispatcherCallback cb) {
		int functionCode = intent.getIntExtra("function_code", 0);
		if (functionCode == 1025) {
			lastPayExtras = intent.getExtras();
			cb.onFinished("{\"error_code\":" + payErrorCode + "}");
		} else if (functionCode == 2050) {
			cb.onFinished("{\"which\":2}");
		} else {
			cb.onFinished("{}");
		}
	}
}
