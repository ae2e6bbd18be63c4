package com.obtalor.PaymentSdkV2;

import android.content.DialogInterface;

/**
 * Answer of the purchase confirmation of a ChargeStartTask: 确认 charges, 取消 reports failure.
 */
class ChargeConfirmListener implements DialogInterface.OnClickListener {
    final ChargeStartTask task;
    private final int chargeIndex;

    ChargeConfirmListener(ChargeStartTask task, int chargeIndex) {
        this.task = task;
        this.chargeIndex = chargeIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than BUTTON_POSITIVE, BUTTON_NEGATIVE included, goes to cancelCharge,
        // so only 确认 starts the charge.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            PaymentJoy.paysms(chargeIndex);
        } else {
            PaymentJoy.cancelCharge(chargeIndex);
        }
    }
}
