package com.obtalor.PaymentSdkV2;

import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;

import java.util.ArrayList;

/**
 * Runs on the UI thread after a platform could not charge: charges the same point on the next
 * supported platform that holds it, or reports the failure with the given param list.
 */
class PlatformUiTask implements Runnable {
    final ChargeResultCallback callback;
    private final int chargeIndex;
    private final ArrayList<String> param;

    PlatformUiTask(ChargeResultCallback callback, int chargeIndex, ArrayList<String> param) {
        this.callback = callback;
        this.chargeIndex = chargeIndex;
        this.param = param;
    }

    @Override
    public void run() {
        ArrayList<String> platforms = PlatformAdapter.getSupportPlatform();
        // Starts right after curscPlatform in the support list. indexOf gives -1 for an unknown
        // name, so the search then starts at the first platform.
        for (int i = platforms.indexOf(PaymentJoy.curscPlatform) + 1; i < platforms.size(); i++) {
            if (PlatformAdapter.isSupportPaymentCharge(PaymentJoy.mActivity, platforms.get(i), chargeIndex)) {
                // paysms1 sets curscPlatform to this one, so the walk only moves forward through
                // the list on later failures.
                PaymentJoy.paysms1(chargeIndex, platforms.get(i), "");
                return;
            }
        }
        // The four values are appended after whatever param already holds.
        param.add(chargeIndex + "");// 计费点
        param.add("1");// 支付金额
        param.add("1");// 支付结果
        param.add("1");// 计费点类型
        PaymentConfig.InnerResult(2, param);
    }
}
