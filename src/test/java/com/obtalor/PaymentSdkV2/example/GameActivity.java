/*
 * Sets up the payment object in onCreate with a callback that prints each PaymentResult line and
 * appends it to results, then starts it with this Activity. buy and the pause and resume hooks
 * hand their calls to that object.
 */
package com.obtalor.PaymentSdkV2.example;

import android.app.Activity;
import android.os.Bundle;

import com.obtalor.PaymentSdkV2.PaymentCb;
import com.obtalor.PaymentSdkV2.PaymentJoy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A game's Activity: it starts the SDK, buys items and prints each result.
 */
public class GameActivity extends Activity {
    /**
     * GameExample polls the size of this list to learn how many results have come back. Each
     * callback adds exactly one line.
     */
    final List<String> results = new ArrayList<String>();
    private PaymentJoy mPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPayment = PaymentJoy.getInstance(new PaymentCb() {
            @Override
            public void PaymentResult(int result, String[] params) {
                String line = "PaymentResult(" + result + ", " + Arrays.toString(params) + ")";
                System.out.println(line);
                results.add(line);
            }
        });
        mPayment.init(this);
    }

    /**
     * mPayment is only set in onCreate, so buy must not be called before the Activity is created.
     * GameExample passes 1 and then 9 unchanged.
     */
    public void buy(int chargeIndex) {
        System.out.println("buy charge point " + chargeIndex);
        mPayment.startCharge(chargeIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPayment.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPayment.onResume();
    }
}
