/*
 * Starts a charge for one charge index. It blocks a second charge while one is marked in progress,
 * then looks up the goods name and price for the chosen platform and applies the operator spending
 * limits. It then shows a confirmation dialog, asks for a verification step, or calls
 * PaymentJoy.paysms directly. Each rejection reports failure through PaymentConfig.InnerResult(2,
 * ...) with every field "1", and the goods and limit rejections also show a toast. It shares
 * PaymentJoy statics with ChargeResultCallback: issecond is set here and cleared there, and the
 * goodsPrice set here is what a success report sends.
 */
package com.obtalor.PaymentSdkV2;

import com.fxlib.util.android.FAToast;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.biz.PaymentLimitBiz;
import com.obtalor.PaymentSdkV2.constants.Constants;
import com.obtalor.PaymentSdkV2.dialog.MessageDialog;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds only the charge index; every other input is read at run time from PaymentJoy and Constants
 * statics.
 */
class ChargeStartTask implements Runnable {
    private final int chargeIndex;

    ChargeStartTask(int chargeIndex) {
        this.chargeIndex = chargeIndex;
    }

    @Override
    public void run() {
        // mContext is later passed to the confirmation dialog, so it is pointed at the activity
        // first.
        PaymentJoy.mContext = PaymentJoy.mActivity;
        PaymentJoy.chargeMapid = PaymentJoy.Mapid;

        PaymentJoy.getInstance(PaymentJoy.mPaymentCb);
        // For this channel, a NetworkCheckThread is started alongside the charge when a network is
        // available; it is not waited for.
        if (PaymentJoy.getcid().equals("0002534")) {
            if (FAUtil.isNetworkAvailable(PaymentJoy.mActivity)) {
                new NetworkCheckThread(this).start();
            }
        }
        // issecond still true means an earlier charge has not yet been answered, so this request
        // gets a failure after the wait instead of a charge.
        if (PaymentJoy.issecond) {
            PaymentJoy.waitSecond();
            FALog.d("issecond =" + PaymentJoy.issecond);
            ArrayList param = new ArrayList();// 回调参数
            param.add("1");// 计费点
            param.add("1");// 支付金额
            param.add("1");// 支付结果
            param.add("1");// 计费点类型
            PaymentConfig.InnerResult(
                    2,
                    param);

        } else {
            // Set before any lookup, and none of the early returns below clear it.
            PaymentJoy.issecond = true;
            PaymentJoy.waitSecond();
            FALog.d("issecond =" + PaymentJoy.issecond);

            // Reset so that a failed lookup leaves goodName empty and triggers the "not open"
            // failure instead of reusing the previous charge's goods.
            PaymentJoy.goodsPrice = 0;
            PaymentJoy.goodName = "";
            PaymentConfig.setappContext(PaymentJoy.mActivity);

            // 取支付平台
            PaymentJoy.currentPlatform = PaymentJoy
                    .getCurrentPlatform(chargeIndex);
            FALog.d("currentPlatform =" + PaymentJoy.currentPlatform);

            JSONObject result;
            // 根据计费索引获取具体商品相关信息
            if (PaymentJoy.getcid().equals("0001582")) {
                result = PlatformAdapter.getPaymentChargeInfo(
                        PaymentJoy.mActivity, "CMMM",
                        String.valueOf(chargeIndex));
                FALog.d("chargeInfo =" + result);
                // A null record, or a missing or empty platIndex, counts as no CMMM entry.
                String temp = result == null ? "" : result.optString("platIndex", "");
                if (temp == null || temp.equals("")) {
                    // Switching currentPlatform here makes the later charge use AIBEI as well.
                    PaymentJoy.currentPlatform = "AIBEI";// 爱贝支付的索引
                    result = PlatformAdapter.getPaymentChargeInfo(
                            PaymentJoy.mActivity, "AIBEI",
                            String.valueOf(chargeIndex));
                    FALog.d("chargeInfo =" + result);
                    if (result != null) {
                        PaymentJoy.goodsPriceStr = result.optString(
                                "goodsPrice", "0");
                        // The price string is parsed as a float and cut to an int: "6.5" gives 6
                        // and "0.1" gives 0. A non-numeric string throws NumberFormatException.
                        PaymentJoy.goodsPrice = (int) Float
                                .parseFloat(PaymentJoy.goodsPriceStr);
                        PaymentJoy.goodName = result.optString(
                                "goodsName", "");
                    }

                    // An empty name, whether from a null record or a missing goodsName, rejects
                    // the charge point as not open and returns with issecond still set.
                    if (PaymentJoy.goodName.equals("")) {
                        ArrayList param = new ArrayList();// 回调参数
                        param.add("1");// 计费点
                        param.add("1");// 支付金额
                        param.add("1");// 支付结果
                        param.add("1");// 计费点类型
                        PaymentConfig.InnerResult(
                                2,
                                param);

                        FAToast.show(PaymentJoy.mActivity, "该计费点暂未开放");
                        return;
                    }
                } else {
                    // Here currentPlatform keeps the value from getCurrentPlatform, although the
                    // goods data came from the CMMM record.
                    FALog.d("chargeInfo =" + result);
                    if (result != null) {
                        PaymentJoy.goodsPriceStr = result.optString(
                                "goodsPrice", "0");
                        PaymentJoy.goodsPrice = (int) Float
                                .parseFloat(PaymentJoy.goodsPriceStr);
                        PaymentJoy.goodName = result.optString(
                                "goodsName", "");
                    }
                    if (PaymentJoy.goodName.equals("")) {
                        ArrayList param = new ArrayList();// 回调参数
                        param.add("1");// 计费点
                        param.add("1");// 支付金额
                        param.add("1");// 支付结果
                        param.add("1");// 计费点类型
                        PaymentConfig.InnerResult(
                                2,
                                param);

                        FAToast.show(PaymentJoy.mActivity, "该计费点暂未开放");
                        return;
                    }
                }
            } else {// CMMM 且支持 CM150 时,CMMM 无计费信息则改用 CM150
                // With CM150 supported, a null CMMM record moves the charge to CM150; any other
                // platform takes the plain lookup further down.
                if (PaymentJoy.currentPlatform.equals("CMMM")
                        && PlatformAdapter.getSupportPlatform().contains(
                        "CM150")) {
                    result = PlatformAdapter.getPaymentChargeInfo(
                            PaymentJoy.mActivity, "CMMM",
                            String.valueOf(chargeIndex));
                    FALog.d("chargeInfo =" + result);
                    if (result == null || result.equals("")) {
                        // The platform switch also makes the later charge go through CM150.
                        PaymentJoy.currentPlatform = "CM150";// 移动150的索引
                        result = PlatformAdapter.getPaymentChargeInfo(
                                PaymentJoy.mActivity, "CM150",
                                String.valueOf(chargeIndex));
                        FALog.d("chargeInfo =" + result);
                        if (result != null) {
                            PaymentJoy.goodsPriceStr = result
                                    .optString("goodsPrice", "0");
                            PaymentJoy.goodsPrice = (int) Float
                                    .parseFloat(PaymentJoy.goodsPriceStr);
                            PaymentJoy.goodName = result.optString(
                                    "goodsName", "");
                        }

                        if (PaymentJoy.goodName.equals("")) {
                            ArrayList param = new ArrayList();// 回调参数
                            param.add("1");// 计费点
                            param.add("1");// 支付金额
                            param.add("1");// 支付结果
                            param.add("1");// 计费点类型
                            PaymentConfig.InnerResult(
                                    2,
                                    param);

                            FAToast.show(PaymentJoy.mActivity, "该计费点暂未开放");
                            return;
                        }
                    } else {
                        FALog.d("chargeInfo =" + result);
                        if (result != null) {
                            PaymentJoy.goodsPriceStr = result
                                    .optString("goodsPrice", "0");
                            PaymentJoy.goodsPrice = (int) Float
                                    .parseFloat(PaymentJoy.goodsPriceStr);
                            PaymentJoy.goodName = result.optString(
                                    "goodsName", "");
                        }
                        if (PaymentJoy.goodName.equals("")) {
                            ArrayList param = new ArrayList();// 回调参数
                            param.add("1");// 计费点
                            param.add("1");// 支付金额
                            param.add("1");// 支付结果
                            param.add("1");// 计费点类型
                            PaymentConfig.InnerResult(
                                    2,
                                    param);

                            FAToast.show(PaymentJoy.mActivity, "该计费点暂未开放");
                            return;
                        }
                    }
                } else {// 正常获取计费点信息
                    // Plain path: the goods record comes from the platform chosen by
                    // getCurrentPlatform.
                    result = PlatformAdapter.getPaymentChargeInfo(
                            PaymentJoy.mActivity, PaymentJoy.currentPlatform,
                            String.valueOf(chargeIndex));
                    FALog.d("chargeInfo =" + result);
                    if (result != null) {
                        PaymentJoy.goodsPriceStr = result.optString(
                                "goodsPrice", "0");
                        PaymentJoy.goodsPrice = (int) Float
                                .parseFloat(PaymentJoy.goodsPriceStr);
                        PaymentJoy.goodName = result.optString(
                                "goodsName", "");
                    }
                    if (PaymentJoy.goodName.equals("")) {
                        ArrayList param = new ArrayList();// 回调参数
                        param.add("1");// 计费点
                        param.add("1");// 支付金额
                        param.add("1");// 支付结果
                        param.add("1");// 计费点类型
                        PaymentConfig.InnerResult(
                                2,
                                param);

                        FAToast.show(PaymentJoy.mActivity, "该计费点暂未开放");
                        return;
                    }
                }
            }

            // Limits apply whenever Severstatus is anything but "0". The checks run in order and
            // the first hit rejects: this item against the daily and monthly caps, then the month
            // total, then today's total. Example: curToday 30, curMonth 100, goodsPrice 30 →
            // rejected, since equality counts as over.
            if (!PaymentJoy.Severstatus.equals("0")) {// 是否开启限额
                String yysname = PaymentLimitBiz.getName();
                int monthPrice = PaymentLimitBiz.getInstance(PaymentJoy.mActivity)
                        .getMonthPrice(yysname);
                // Its return value is discarded; the daily check below reads Constants.todayPrice.
                PaymentLimitBiz.getInstance(PaymentJoy.mActivity)
                        .getTodayPrice(yysname);
                // 判断本条计费是否超限
                if (PaymentJoy.goodsPrice >= Constants.curToday
                        || PaymentJoy.goodsPrice >= Constants.curMonth) {
                    ArrayList param = new ArrayList();// 回调参数
                    param.add("1");// 计费点
                    param.add("1");// 支付金额
                    param.add("1");// 支付结果
                    param.add("1");// 计费点类型
                    PaymentConfig.InnerResult(
                            2,
                            param);

                    FAToast.show(PaymentJoy.mActivity, "购买失败，请稍后");
                    return;
                }
                if (monthPrice >= Constants.curMonth) {
                    ArrayList param = new ArrayList();// 回调参数
                    param.add("1");// 计费点
                    param.add("1");// 支付金额
                    param.add("1");// 支付结果
                    param.add("1");// 计费点类型
                    PaymentConfig.InnerResult(
                            2,
                            param);

                    FAToast.show(PaymentJoy.mActivity, "购买失败，请稍后");
                    return;
                }

                if (Constants.todayPrice >= Constants.curToday) {
                    ArrayList param = new ArrayList();// 回调参数
                    param.add("1");// 计费点
                    param.add("1");// 支付金额
                    param.add("1");// 支付结果
                    param.add("1");// 计费点类型
                    PaymentConfig.InnerResult(
                            2,
                            param);

                    FAToast.show(PaymentJoy.mActivity, "购买失败，请稍后");
                    return;
                }
            }

            // Debug builds never show the confirmation dialog.
            if (FALog.DEBUG) {
                PaymentJoy.mChargeShow = "0";
            }
            // Mobile data is switched on before charging when no connection is found.
            if (!PaymentJoy.IsHaveInternet(PaymentJoy.mActivity)) {
                // 开启移动网络
                PaymentJoy.setMobileNet(PaymentJoy.mActivity, true);
            }

            // 计费
            if (PaymentJoy.mChargeShow.equals("1")) {// 是否显示计费框
                // The prompt shows goodsPriceStr as given, not the truncated goodsPrice; the
                // listener receives this task and the charge index.
                MessageDialog conDialog = new MessageDialog(
                        PaymentJoy.mContext,
                        1,
                        PaymentJoy.goodName
                                + ","
                                + "\n"
                                + "只需"
                                + PaymentJoy.goodsPriceStr
                                + "元"
                                + " ,"
                                + "是否购买?",
                        new ChargeConfirmListener(this, chargeIndex));
                conDialog.show();
            } else {
                // Game IDs starting with "2WW36" get the icon check and all others the code check;
                // both use the same thresholds.
                if (PaymentJoy.getgameid().startsWith("2WW36")) {// 是否对该游戏做充值安全校验
                    // curOpen 0 turns every threshold off and charges at once.
                    if (Constants.curOpen == 0) {// 全局控制
                        PaymentJoy.paysms(chargeIndex);// 直接进行计费
                    } else {// 当前价格超限部分做限额验证
                        // The first threshold reached sends the user to the check, tested in this
                        // order: item price (only when curchargeprice is above 0), month total,
                        // today's total, total count, today's count. Example: curchargeprice 10
                        // and goodsPrice 20 → check; curchargeprice 0 skips to the month total.
                        if ((PaymentJoy.goodsPrice >= Constants.curchargeprice && Constants.curchargeprice > 0)) {
                            PaymentJoy.showSdkAPICheckIcon(chargeIndex);

                        } else if (PaymentJoy.totalPrice >= Constants.curLogMonthprice) {
                            PaymentJoy.showSdkAPICheckIcon(chargeIndex);
                        } else if (Constants.todayPrice >= Constants.curLogTodayprice) {
                            PaymentJoy.showSdkAPICheckIcon(chargeIndex);
                        } else if (PaymentJoy.totalnumber >= Constants.curLogNumber) {
                            PaymentJoy.showSdkAPICheckIcon(chargeIndex);
                        } else if (Constants.todaynumber >= Constants.curNumber) {
                            PaymentJoy.showSdkAPICheckIcon(chargeIndex);
                        } else {
                            // No threshold reached, so the charge goes ahead without a check.
                            PaymentJoy.paysms(chargeIndex);// 直接计费
                        }
                    }
                } else {// 其余游戏
                    if (Constants.curOpen == 0) {
                        PaymentJoy.paysms(chargeIndex);
                    } else {
                        // Same order as the branch above; a curchargeprice of 0 or less disables
                        // the per-item test.
                        if ((PaymentJoy.goodsPrice >= Constants.curchargeprice && Constants.curchargeprice > 0)) {
                            PaymentJoy.showSdkAPICheckCode(chargeIndex);

                        } else if (PaymentJoy.totalPrice >= Constants.curLogMonthprice) {
                            PaymentJoy.showSdkAPICheckCode(chargeIndex);
                        } else if (Constants.todayPrice >= Constants.curLogTodayprice) {
                            PaymentJoy.showSdkAPICheckCode(chargeIndex);
                        } else if (PaymentJoy.totalnumber >= Constants.curLogNumber) {
                            PaymentJoy.showSdkAPICheckCode(chargeIndex);
                        } else if (Constants.todaynumber >= Constants.curNumber) {
                            PaymentJoy.showSdkAPICheckCode(chargeIndex);
                        } else {
                            PaymentJoy.paysms(chargeIndex);
                        }
                    }
                }
            }

        }

    }
}
