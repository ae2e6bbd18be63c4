/*
 * Receives the outcome of one charge attempt on a given platform and reports it to the game
 * through PaymentConfig.InnerResult, with 1 for success and 2 for failure. A failure on any
 * platform other than the first channel platform is not reported; it is retried there through
 * PaymentJoy.paysms1 instead. Before reporting, for the "CM" operator it records the pay time in
 * shared preferences and flips a stored PayCode flag, starting a PayTypeRequestTask thread when
 * the flag ends up "1". For code 102 on certain game and channel IDs, the report is handed to
 * PlatformUiTask on the UI thread. All state it reads and writes lives in static fields of
 * PaymentJoy and Constants.
 */
package com.obtalor.PaymentSdkV2;

import android.content.Context;

import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.constants.Constants;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.meizu.gamesdk.model.model.PayType;
import com.meizu.gamesdk.offline.core.MzGameCenterPlatform;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Bound to one platform name and one charge index at construction; the platform decides whether to
 * retry, and the index fills the first item of each report.
 */
class ChargeResultCallback extends PaymentCallback {
    private final String platform;
    private final int chargeIndex;

    ChargeResultCallback(String platform, int chargeIndex) {
        this.platform = platform;
        this.chargeIndex = chargeIndex;
    }

    @Override
    public void onCallback(int code, String msg, String json) {
        FALog.i("callback:" + code + "|" + msg + "|" + json);
        // Filled in order: charge index, amount, result, charge-point type; it stays empty when
        // the charge is retried or handed to PlatformUiTask.
        ArrayList param = new ArrayList();// 回调参数
        // Clearing this lets the next ChargeStartTask proceed; while it is true, that task reports
        // a failure instead of charging.
        PaymentJoy.issecond = false;// 用户点击支付后才为true
        // Example: channel list [X, Y] and this callback for Y with code 101 → the charge is
        // retried on X with an empty third argument and nothing is reported here. The same code
        // from X is reported normally, as is any code 100.
        if (PlatformAdapter.getChannelPlatform().size() > 0 && (code != 100)
                && !platform.equals(PlatformAdapter.getChannelPlatform().get(0))) {
            // 当前平台计费失败,转入主计费点重试计费
            PaymentJoy.paysms1(chargeIndex, PlatformAdapter
                    .getChannelPlatform().get(0), "");
        } else {

            // Runs for every code except 102, including codes the switch below does not handle;
            // those codes produce no report at all.
            if (code != 102) {
                if (PaymentJoy.mOperatorName.equals("CM")) {
                    if (PaymentJoy.pre == null) {
                        PaymentJoy.pre = PaymentJoy.mActivity
                                .getSharedPreferences("payment_file",
                                        Context.MODE_PRIVATE);
                    }

                    // A non-empty Constants.DATATIME overrides the local pay date, so the stored
                    // PayTime can differ from getpaydate() and force PayCode to "1" below.
                    if (Constants.DATATIME != null
                            && !Constants.DATATIME.equals("")) {
                        PaymentJoy.PayTime = Constants.DATATIME;
                    } else {
                        PaymentJoy.PayTime = PaymentConfig.getpaydate();
                    }
                    PaymentJoy.pre.edit()
                            .putString("PayTime", PaymentJoy.PayTime).commit();
                    PaymentJoy.PayType = PaymentJoy.pre.getString("PayType",
                            "0");
                    PaymentJoy.PayCode = PaymentJoy.pre
                            .getString("PayCode", "0");
                    PaymentJoy.PayTime = PaymentJoy.pre.getString("PayTime",
                            "0");
                    // A stored time different from today's pay date sets PayCode to "1"; otherwise
                    // PayCode toggles, "1" → "0" and anything else → "1". Example: same date with
                    // "0" stored → "1" and a pay-type request starts; the next callback that day →
                    // "0" and none starts.
                    if (!PaymentJoy.PayTime.equals(PaymentConfig.getpaydate())) {
                        PaymentJoy.pre.edit().putString("PayCode", "1")
                                .commit();
                    } else {
                        if (!PaymentJoy.PayCode.equals("1")) {
                            PaymentJoy.pre.edit().putString("PayCode", "1")
                                    .commit();
                        } else {
                            PaymentJoy.pre.edit().putString("PayCode", "0")
                                    .commit();
                        }
                    }
                    // Read back after the commit so the check below sees the value just written.
                    PaymentJoy.PayCode = PaymentJoy.pre
                            .getString("PayCode", "0");
                    // PayCode 为“1”时重新拉取 paytype
                    if (PaymentJoy.PayCode.equals("1")) {
                        // The request runs on its own thread and writes through PaymentJoy.pre,
                        // which is made non-null earlier in this block.
                        new Thread(new PayTypeRequestTask(this)).start();
                    }
                }
            }

            FALog.i("code:" + code);

            // 按回调结果处理计费点
            switch (code) {
                case 100: // 支付成功
                    // Looked up by charge index. Double.parseDouble and Float.parseFloat below
                    // throw NumberFormatException if it is not numeric.
                    String chargePrice = PlatformAdapter.getChargePrice(
                            PaymentJoy.mActivity, String.valueOf(chargeIndex));
                    // The SMS payoff is submitted only when "MEIZU" is among the channel platforms
                    // and the current SMS platform is not the first channel platform.
                    if (PlatformAdapter.getChannelPlatform().contains("MEIZU")
                            && !PaymentJoy.curscPlatform
                            .equals(PlatformAdapter.getChannelPlatform()
                                    .get(0))) {
                        int cType = 0;
                        // "CMMM" must be tested before "CM" because it also contains "CM"; a
                        // platform matching none of these leaves cType at 0.
                        if (PaymentJoy.curscPlatform.contains("CMMM")) {
                            cType = PayType.SMS_MM;
                        } else if (PaymentJoy.curscPlatform.contains("CM")) {
                            cType = PayType.SMS_MIGU;
                        } else if (PaymentJoy.curscPlatform.contains("CT")) {
                            cType = PayType.SMS_TELECOM;
                        } else if (PaymentJoy.curscPlatform.contains("CU")) {
                            cType = PayType.SMS_UNICOM;
                        }

                        MzGameCenterPlatform.submitSMSPayoff(PaymentJoy.Uid,
                                cType, "", Double.parseDouble(chargePrice));
                    }
                    FALog.e("price1+" + chargePrice);
                    float price = Float.parseFloat(chargePrice);
                    // Both flags only ever go from false to true here. An empty limit counts as 0.
                    // Example: minprice "10" with price 6 sets isFirstPayMin, while an empty
                    // maxprice lets any price of 0 or more set isFirstPayMax.
                    if (!PaymentJoy.isFirstPayMin) {// 判断是不是计费的最小值
                        if (price <= (PaymentJoy.minprice.equals("") ? 0
                                : Float.parseFloat(PaymentJoy.minprice))) {
                            PaymentJoy.isFirstPayMin = true;
                        }
                    }
                    if (!PaymentJoy.isFirstPayMax) {// 判断是不是计费的最大值
                        if (price >= (PaymentJoy.maxprice.equals("") ? 0
                                : Float.parseFloat(PaymentJoy.maxprice))) {
                            PaymentJoy.isFirstPayMax = true;
                        }
                    }

                    // The success report carries the goodsPrice set by ChargeStartTask, not the
                    // chargePrice looked up above.
                    param.add(chargeIndex + "");// 计费点
                    param.add(PaymentJoy.goodsPrice + "");// 支付金额
                    param.add("1");// 支付结果
                    param.add("1");// 计费点类型
                    PaymentConfig.InnerResult(1, param);

                    break;
                case 101: // 支付失败
                    // Failure reports use the fixed amount "1" instead of a price.
                    param.add(chargeIndex + "");// 计费点
                    param.add("1");// 支付金额
                    param.add("1");// 支付结果
                    param.add("1");// 计费点类型
                    PaymentConfig.InnerResult(2, param);

                    break;
                case 102:// 运营商不支持
                    // For these game IDs on these two channels, the result is reported from
                    // PlatformUiTask on the UI thread instead of here when the current platform is
                    // an operator platform. Otherwise no task is posted and the failure is
                    // reported below.
                    if (PaymentJoy.getgameid().equals("227")
                            || PaymentJoy.getgameid().equals("155")
                            || PaymentJoy.getgameid().equals("260")
                            || PaymentJoy.getgameid().equals("253")) {
                        if (PaymentJoy.getcid().equals("0002000")
                                || PaymentJoy.getcid().equals("0002391")) {
                            Iterator<String> it = PlatformAdapter
                                    .getSupportPlatform().iterator();
                            String pt = "";
                            while (it.hasNext()) {
                                pt = it.next();
                                // 运营商平台包含当前平台时在界面线程切换平台
                                if (PlatformAdapter.getOperatorPlatform()
                                        .contains(PaymentJoy.curscPlatform)) {
                                    // Returning right after posting keeps the failure below from
                                    // also being reported; param reaches the task still empty.
                                    PaymentJoy.mActivity
                                            .runOnUiThread(new PlatformUiTask(this, chargeIndex,param));
                                    return;
                                }
                            }
                        }
                    }
                    param.add(chargeIndex + "");// 计费点
                    param.add("1");// 支付金额
                    param.add("1");// 支付结果
                    param.add("1");// 计费点类型
                    PaymentConfig.InnerResult(2, param);

                    break;
            }
        }

    }
}
