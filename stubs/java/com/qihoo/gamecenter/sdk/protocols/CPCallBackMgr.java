/* Stand-in for the Qihoo game center callback holder (outside code, not shipped here). */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {

	public interface MatrixCallBack {
		void execute(Context context, int functionCode, String functionParams);
	}
}
