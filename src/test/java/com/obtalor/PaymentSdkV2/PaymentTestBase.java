package com.obtalor.PaymentSdkV2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;


import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.constants.Constants;
import com.obtalor.PaymentSdkV2.model.Platform360;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformCM26008;
import com.obtalor.PaymentSdkV2.model.PlatformCMMM;
import com.obtalor.PaymentSdkV2.model.PlatformCT425;
import com.obtalor.PaymentSdkV2.model.PlatformCU30;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import mm.purchasesdk.Purchase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the SDK from an Activity as a game does, and collects what the game's PaymentCb hears.
 * The SDK's and the stand-ins' static state outlives a test in Robolectric's shared sandbox, so
 * each test begins from the defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PaymentTestBase {
    /**
     * These differ only in the two digits after 460, which choose the operator that init sets as
     * mOperatorName.
     */
    static final String CM_IMSI = "460001234567890";
    static final String CT_IMSI = "460031234567890";
    static final String CU_IMSI = "460011234567890";

    protected Activity activity;
    protected PaymentJoy joy;
    /** Each PaymentResult as {result, params}. */
    protected final List<Object[]> results = new CopyOnWriteArrayList<Object[]>();

    @Before
    public void resetState() throws Exception {
        PaymentJoy.issecond = false;
        PaymentJoy.Severstatus = "0";
        PaymentJoy.mChargeShow = "1";
        PaymentJoy.mCTopen = null;
        PaymentJoy.mCUopen = null;
        Constants.curOpen = 0;
        // Default caps: 100 a day and 300 a month, which ChargeTest measures against.
        Constants.curToday = 100;
        Constants.curMonth = 300;
        Constants.DATATIME = "";
        PaymentConfig.chann = null;
        FALog.DEBUG = false;
        PlatformCM26008.initsuc = false;
        PlatformCMMM.initsuc = false;
        PlatformCT425.initsuc = false;
        PlatformCU30.initsuc = false;
        PlatformCU30.startime = 0;
        // A blank token makes 360 log in again.
        setStatic(Platform360.class, "accessToken", "");
        // Nulling this makes the next read reload config.txt, undoing setConfig.
        setStatic(PlatformAdapter.class, "mDefaultConfig", null);
        // Every platform starts out failing: CM answers 101, CMMM 101, CT 101, CU 101, and 360
        // leaves the charge unpaid.
        GameInterface.setBillingResult(2, "");
        GameInterface.billingCount = 0;
        Purchase.setOrderResult("1040000");
        EgamePay.setPayResult(-100);
        Utils.setPayFlag(2);
        Matrix.setPayErrorCode(1);
    }

    /** Starts the SDK with a SIM of that IMSI, as the game's Activity does, and lets init finish. */
    protected void start(String imsi) {
        Application app = RuntimeEnvironment.getApplication();
        // Without this permission the SDK cannot read the IMSI or IMEI set below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(imsi);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setSimSerialNumber("89860000000000000001");
        shadowOf(tm).setLine1Number("+8613800000000");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        joy = PaymentJoy.getInstance(new PaymentCb() {
            @Override
            public void PaymentResult(int result, String[] params) {
                results.add(new Object[] {result, params});
            }
        });
        joy.init(activity);
        idle(16000);
    }

    /** Runs what is due on the main looper after that many milliseconds. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits up to 10 s for the next PaymentResult, running the main looper meanwhile. */
    protected Object[] awaitResult(int count) throws InterruptedException {
        // 200 × 50 ms = 10 s. count is 1-based. On timeout this returns null, so a caller's [0]
        // throws.
        for (int i = 0; i < 200 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return results.size() >= count ? results.get(count - 1) : null;
    }

    /** The latest dialog's message. */
    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Taps a button of the latest dialog. */
    protected static void tap(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs whatever the click posted, such as the billing call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Changes a key of payment_res/config.txt for this test. */
    protected void setConfig(String key, String value) throws Exception {
        // Loads the Properties first so the field below is not null.
        PlatformAdapter.getDefaultConfig(activity, key);
        Field f = PlatformAdapter.class.getDeclaredField("mDefaultConfig");
        f.setAccessible(true);
        ((Properties) f.get(null)).setProperty(key, value);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
