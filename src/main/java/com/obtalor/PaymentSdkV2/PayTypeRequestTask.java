/*
 * Runs on a background thread and fetches a pay type for the current user, game, channel and SDK
 * version with an HTTP POST. It stores the reply under "PayType" in PaymentJoy.pre and sets
 * "PayCode" to "1".
 */
package com.obtalor.PaymentSdkV2;

import com.fxlib.util.FJHttp;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;

import java.io.IOException;
import java.util.HashMap;

class PayTypeRequestTask implements Runnable {
    final ChargeResultCallback callback;

    PayTypeRequestTask(ChargeResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> paymap = new HashMap<String, String>();
            paymap.put("uid", PaymentJoy.Uid);// 用户唯一ID
            paymap.put("app_id", PaymentJoy.getgameid());// 游戏ID
            paymap.put("channel_id", PaymentJoy.getcid());
            paymap.put("version",
                    PaymentConfig.getVersion(PaymentJoy.mActivity) + "");
            // The call blocks until the reply arrives, which is why ChargeResultCallback starts
            // this task on its own thread.
            String paystr = FJHttp.request(
                    "https://data.example/sp/cm.php", paymap, "post");

            FALog.i("paytype" + paystr);
            // pre must be non-null here; ChargeResultCallback sets it before starting the thread.
            PaymentJoy.pre.edit().putString("PayCode", "1").commit();
            PaymentJoy.pre.edit().putString("PayType", paystr).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
