/* Stand-in for the Qihoo game center result callback (outside code, not shipped here). */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
