/*
 * Keeps the SDK's state in static fields and routes each charge to a payment platform. init stores
 * the Activity, reads the SIM to pick the operator, fixes the game and channel ids, records the
 * first-start date, shows the logo, and builds one PlatformAdapter per supported platform into
 * mAdapters. startCharge runs a ChargeStartTask on the UI thread. paysms1 then looks up the
 * adapter by name and hands it the charge point, and ChargeResultCallback receives the answer.
 * init and startCharge are instance methods, so getInstance comes first, and it also sets the
 * result callback.
 */
package com.obtalor.PaymentSdkV2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.dialog.IconCheckDialog;
import com.obtalor.PaymentSdkV2.listener.CheckCodeListener;
import com.obtalor.PaymentSdkV2.model.CtDialog;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * The SDK's entry. A game registers its result callback with getInstance, starts the SDK with
 * init from its Activity, then buys items with startCharge.
 */
public class PaymentJoy {
    /**
     * mActivity and mContext stay null until init stores the game's Activity in both; the check
     * dialogs and platform lookups read the Activity from here.
     */
    public static Activity mActivity;
    public static Context mContext;
    public static PaymentCb mPaymentCb;
    public static SharedPreferences pre;

    /**
     * issecond is cleared by cancelCharge, and also by a task that runs three seconds after
     * waitSecond is called.
     */
    public static boolean issecond = false;
    public static boolean Showaddhint = false;
    public static boolean isFirstPayMin = false;
    public static boolean isFirstPayMax = false;

    /**
     * PaymentLimitBiz.getMonthPrice overwrites totalPrice and totalnumber with this month's stored
     * spend and count for the operator.
     */
    public static int goodsPrice = 0;
    public static int totalPrice = 0;
    public static int totalnumber = 0;

    public static String goodsPriceStr = "";
    public static String goodName = "";
    public static String currentPlatform = "";
    public static String curscPlatform = "";
    public static String Uid = "";
    /** The game's current map, set by the game. */
    public static String Mapid = "0";
    public static String chargeMapid = "0";
    /** "1" shows the purchase confirmation before a charge. */
    public static String mChargeShow = "1";
    /** "0" turns the spending limits off. */
    public static String Severstatus = "0";
    public static String minprice = "";
    public static String maxprice = "";
    public static String PayTime = "";
    public static String PayCode = "";
    public static String PayType = "";
    /** Date of the first start, yyyy-MM-dd. */
    public static String regtime = "";
    /** "CM", "CT", "CU" or "" after the SIM. */
    public static String mOperatorName = "";
    public static String mimsi = "";
    public static String mimei = "";
    public static String mOperatorIccid = "";
    public static String msmsname = "";
    /** Charge points that CT425 and CU30 pay without a further check; null for none. */
    public static JSONArray mCTopen;
    public static JSONArray mCUopen;

    public static boolean isCmInit = false;
    public static boolean isMonthly = false;

    /**
     * init fixes these ids, and getgameid and getcid read them back.
     */
    static String mGameId = "";
    static String mChannelId = "";
    /**
     * Only init fills this map, with one adapter per supported platform that PlatformAdapter.build
     * could create; every charge and lifecycle call looks adapters up here by platform name.
     */
    private static final HashMap<String, PlatformAdapter> mAdapters = new HashMap<String, PlatformAdapter>();
    private static PaymentJoy mInstance;

    /**
     * Each call replaces the callback both here and in PaymentConfig, so the PaymentCb of the most
     * recent call hears every later result.
     */
    public static PaymentJoy getInstance(PaymentCb cb) {
        if (mInstance == null) {
            mInstance = new PaymentJoy();
        }
        mPaymentCb = cb;
        PaymentConfig.getInstance().setCallBack(cb);
        return mInstance;
    }

    /**
     * Starts the SDK from the game's Activity: reads the SIM, the game and its channel, shows the
     * logo and starts every supported platform.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mContext = activity;
        // Both configs get the Activity before anything below reads a config value.
        PaymentConfig.setappContext(activity);
        PlatformAdapter.setappContext(activity);
        // A private preferences file that holds the first-start date under the key regtime.
        pre = activity.getSharedPreferences("payment_file", Context.MODE_PRIVATE);
        readSim(activity);

        mGameId = PlatformAdapter.getDefaultConfigInit(activity, "GAME_ID");
        // A channel id found through the installed package's path takes priority; only an empty
        // result falls back to the CHANNEL_ID default config.
        mChannelId = PaymentConfig.unZip(activity.getPackageCodePath());
        if (TextUtils.isEmpty(mChannelId)) {
            mChannelId = PlatformAdapter.getDefaultConfigInit(activity, "CHANNEL_ID");
        }
        // If getting the uid fails, the error is logged, Uid keeps its previous value and init
        // goes on.
        try {
            Uid = SdkAPI.getUid();
        } catch (Throwable e) {
            FALog.e("uid: " + e);
        }
        regtime = pre.getString("regtime", "");
        // Only the first start stores the date; every later start reads the same value back.
        if (regtime.equals("")) {
            regtime = PaymentConfig.getpaydate();
            pre.edit().putString("regtime", regtime).commit();
        }
        FALog.i("gameid=" + mGameId + ", cid=" + mChannelId + ", operator=" + mOperatorName);

        PlatformAdapter.initLogo(activity);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("GAME_ID", mGameId);
        map.put("GAME_NAME", PlatformAdapter.getDefaultConfigInit(activity, "GAME_NAME"));
        map.put("CHANNEL_ID", mChannelId);
        // Platforms for which build returns null are skipped and never reach mAdapters.
        for (final String name : PlatformAdapter.getSupportPlatform()) {
            PlatformAdapter adapter = PlatformAdapter.build(name);
            if (adapter == null) {
                continue;
            }
            mAdapters.put(name, adapter);
            // The init callback only logs the platform's code; a platform that fails to start
            // still stays in mAdapters.
            adapter.onCreate(activity, map, new PaymentCallback() {
                @Override
                public void onCallback(int code, String msg, String json) {
                    FALog.i(name + " init:" + code + "|" + msg);
                }
            });
        }
    }

    /**
     * The fields are reset first, so a read that throws leaves empty strings, and an empty IMSI
     * maps to no operator below.
     */
    private static void readSim(Activity activity) {
        mimsi = "";
        mimei = "";
        mOperatorIccid = "";
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            mimsi = emptyIfNull(tm.getSubscriberId());
            mimei = emptyIfNull(tm.getDeviceId());
            mOperatorIccid = emptyIfNull(tm.getSimSerialNumber());
        } catch (Throwable e) {
            FALog.e("sim: " + e);
        }
        // The operator is chosen by IMSI prefix, meaning country code 460 plus a network code; for
        // example, 46001… gives CU, 46005… gives CT, and an empty or foreign IMSI gives "".
        if (mimsi.startsWith("46000") || mimsi.startsWith("46002") || mimsi.startsWith("46007")) {
            mOperatorName = "CM";
        } else if (mimsi.startsWith("46003") || mimsi.startsWith("46005")) {
            mOperatorName = "CT";
        } else if (mimsi.startsWith("46001") || mimsi.startsWith("46006")) {
            mOperatorName = "CU";
        } else {
            mOperatorName = "";
        }
    }

    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /** Buys charge point chargeIndex; the game's PaymentCb hears the result. */
    public void startCharge(int chargeIndex) {
        // ChargeStartTask runs on the UI thread and this call returns at once; the game hears the
        // result later through PaymentCb.
        mActivity.runOnUiThread(new ChargeStartTask(chargeIndex));
    }

    public static String getgameid() {
        return mGameId;
    }

    public static String getcid() {
        return mChannelId;
    }

    /**
     * The first operator platform of the SIM's operator that holds the charge point, else (or
     * without a SIM) the first channel platform.
     */
    public static String getCurrentPlatform(int chargeIndex) {
        // Operator platforms are tried in PlatformAdapter's order and matched by name prefix; for
        // example, operator CT picks the first CT-named platform that holds the point. With no SIM
        // operator, the loop matches nothing.
        for (String name : PlatformAdapter.getOperatorPlatform()) {
            if (!mOperatorName.equals("") && name.startsWith(mOperatorName)
                    && PlatformAdapter.isSupportPaymentCharge(mActivity, name, chargeIndex)) {
                return name;
            }
        }
        ArrayList<String> channels = PlatformAdapter.getChannelPlatform();
        // An empty string means there is no channel platform either.
        return channels.isEmpty() ? "" : channels.get(0);
    }

    public static void paysms(int chargeIndex) {
        // Charges on currentPlatform as it stands at the moment the user confirms or passes a
        // check.
        paysms1(chargeIndex, currentPlatform, "");
    }

    /** Charges the point on the given platform; ChargeResultCallback handles its answer. */
    public static void paysms1(int chargeIndex, String platform, String x) {
        // curscPlatform records the platform being tried, so PlatformUiTask can continue from the
        // next entry in the support list if this one cannot charge.
        curscPlatform = platform;
        ChargeResultCallback callback = new ChargeResultCallback(platform, chargeIndex);
        PlatformAdapter adapter = mAdapters.get(platform);
        if (adapter == null) {
            // An unknown platform is answered with code 102 through the same ChargeResultCallback,
            // just as a platform that cannot charge would be.
            callback.onCallback(102, "不支持" + platform, null);
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        // Platforms receive the charge point as a decimal string under the key CHARGE_POINT.
        map.put("CHARGE_POINT", String.valueOf(chargeIndex));
        adapter.doCharge(map, callback);
    }

    /** Reports a charge that the user declined as failed. */
    static void cancelCharge(int chargeIndex) {
        // issecond is cleared so that the declined charge no longer counts as in flight.
        issecond = false;
        ArrayList<String> param = new ArrayList<String>();// 回调参数
        // This is the same four-entry list that PlatformUiTask sends on failure; InnerResult with
        // result 2 reports it to the game as failed.
        param.add(chargeIndex + "");// 计费点
        param.add("1");// 支付金额
        param.add("1");// 支付结果
        param.add("1");// 计费点类型
        PaymentConfig.InnerResult(2, param);
    }

    /** A charge in flight blocks others for a few seconds at most. */
    public static void waitSecond() {
        // Posted to the main looper, so the flag clears on the UI thread 3000 ms later even if no
        // result ever comes.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                issecond = false;
            }
        }, 3000);
    }

    public static boolean IsHaveInternet(Activity activity) {
        return FAUtil.isNetworkAvailable(activity);
    }

    /** Turns mobile data on or off. */
    public static void setMobileNet(Activity activity, boolean enabled) {
        // Any failure, such as a SecurityException, is only logged; the caller is not told whether
        // data was turned on.
        try {
            ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                    .setDataEnabled(enabled);
        } catch (Throwable e) {
            FALog.e("setMobileNet: " + e);
        }
    }

    /** The user taps the named icon to charge. */
    public static void showSdkAPICheckIcon(int chargeIndex) {
        new IconCheckDialog(mActivity, checkListener(chargeIndex)).show();
    }

    /** The user types the code shown to charge. */
    public static void showSdkAPICheckCode(int chargeIndex) {
        new CtDialog(mActivity, goodsPriceStr, goodName, checkListener(chargeIndex)).show();
    }

    /**
     * Shared by both checks: passing charges on currentPlatform through paysms, and failing or
     * cancelling reports the point as failed.
     */
    private static CheckCodeListener checkListener(final int chargeIndex) {
        return new CheckCodeListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    paysms(chargeIndex);
                } else {
                    cancelCharge(chargeIndex);
                }
            }
        };
    }

    public static void setCmInit(boolean init) {
        isCmInit = init;
    }

    public static void setMonthlyStatus(boolean monthly) {
        isMonthly = monthly;
    }

    /** The platform of the SIM's operator, else the first channel platform. */
    private static PlatformAdapter getMainAdapter() {
        // Operator platforms with no built adapter are passed over; when none matches, the first
        // channel platform's adapter is used.
        if (!mOperatorName.equals("")) {
            for (String name : PlatformAdapter.getOperatorPlatform()) {
                if (name.startsWith(mOperatorName) && mAdapters.containsKey(name)) {
                    return mAdapters.get(name);
                }
            }
        }
        return mAdapters.get(PlatformAdapter.getChannelPlatform().get(0));
    }

    public void exitGame(PaymentCallback callback) {
        getMainAdapter().exitGame(callback);
    }

    public void moreGame(PaymentCallback callback) {
        getMainAdapter().moreGame(callback);
    }

    public boolean isMusicOn() {
        return getMainAdapter().isMusicOn();
    }

    /** Passes the game Activity's onPause to every platform. */
    public void onPause() {
        // Covers only adapters built by init; before init the map is empty and nothing is called.
        for (PlatformAdapter adapter : mAdapters.values()) {
            adapter.onPause();
        }
    }

    public void onResume() {
        for (PlatformAdapter adapter : mAdapters.values()) {
            adapter.onResume();
        }
    }
}
