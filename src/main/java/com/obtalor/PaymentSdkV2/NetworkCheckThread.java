package com.obtalor.PaymentSdkV2;

/**
 * Checks the connection off the UI thread and turns mobile data on when there is none.
 */
class NetworkCheckThread extends Thread {
    final ChargeStartTask task;

    NetworkCheckThread(ChargeStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Does nothing when a connection exists. A failing setMobileNet only logs.
        if (!PaymentJoy.IsHaveInternet(PaymentJoy.mActivity)) {
            PaymentJoy.setMobileNet(PaymentJoy.mActivity, true);
        }
    }
}
