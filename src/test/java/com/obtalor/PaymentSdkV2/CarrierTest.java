/*
 * Drives each carrier platform adapter directly, without PaymentJoy's confirmation flow. It checks
 * what each adapter hands its billing library and which code it answers. platform() builds an
 * adapter by name, runs onCreate with the game and channel ids, and idles past the delayed init.
 * charge() sends one CHARGE_POINT through the shared recorder and reads back the newest code. The
 * billing classes keep their last call in static fields and take a preset result, so each charge
 * follows a call that sets that result.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.chinaMobile.MobileAgent;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.constants.Constants;
import com.obtalor.PaymentSdkV2.model.Base62;
import com.obtalor.PaymentSdkV2.model.Base64;
import com.obtalor.PaymentSdkV2.model.PlatformAdapter;
import com.obtalor.PaymentSdkV2.model.PlatformCM26008;
import com.obtalor.PaymentSdkV2.model.PlatformCU30;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CarrierTest extends PaymentTestBase {
    /** The codes a platform answered, in order. */
    private final List<Integer> codes = new ArrayList<Integer>();
    /**
     * Shared by every charge of a test, so if an adapter does not answer, the previous code stays
     * the last one.
     */
    private final PaymentCallback recorder = new PaymentCallback() {
        @Override
        public void onCallback(int code, String msg, String json) {
            codes.add(code);
        }
    };

    /** Builds and starts a platform as PaymentJoy does. */
    private PlatformAdapter platform(String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("GAME_ID", PaymentJoy.getgameid());
        map.put("CHANNEL_ID", PaymentJoy.getcid());
        PlatformAdapter adapter = PlatformAdapter.build(name);
        adapter.onCreate(activity, map, new PaymentCallback() {
            @Override
            public void onCallback(int code, String msg, String json) {
            }
        });
        // 16 s of looper time passes the 15 s CM26008 needs before its init completes, so charges
        // find the adapter ready.
        idle(16000);
        return adapter;
    }

    /** Charges the point and returns the platform's last answer. */
    private int charge(PlatformAdapter adapter, int point) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("CHARGE_POINT", String.valueOf(point));
        adapter.doCharge(map, recorder);
        idle(0);
        // Returns 0 only when nothing has been recorded in this test.
        return codes.isEmpty() ? 0 : codes.get(codes.size() - 1);
    }

    private static String uid10() {
        // Zero-pads the numeric Uid to ten digits, so a Uid of 42 becomes 0000000042; a
        // non-numeric Uid throws NumberFormatException.
        return String.format("%010d", Long.parseLong(PaymentJoy.Uid));
    }

    @Test
    public void cm26008BillsThePlatIndexWithItsParameters() throws Exception {
        start(CM_IMSI);
        PlatformCM26008 cm = (PlatformCM26008) platform("CM26008");
        // Result 1 answers 100; further down, result 2 answers 101 and result 3 answers 102.
        GameInterface.setBillingResult(1, "");
        assertEquals(100, charge(cm, 1));
        assertEquals(2, GameInterface.lastPropsType);
        // Point 1 is billed as index 001. The expected cp param below comes from the adapter's own
        // getcmdata, fed the phone number start sets without its plus (8613800000000) followed by
        // 1001, the short id getcid gives for channel 0001001.
        assertEquals("001", GameInterface.lastBillingIndex);
        // fresh user, unpaid props, map 0; the phone number, then the channel's short id
        assertEquals(cm.getcmdata("100" + uid10() + "00", "86138000000001001"), GameInterface.lastCpParam);

        // Forcing point 2 turns props type 2 into 4; billing answers 10 in its second value, a
        // dialog follows, and continuing bills again.
        setConfig("cmForceCharge", "2");
        GameInterface.setBillingResult(1, "10");
        charge(cm, 2);
        assertEquals(4, GameInterface.lastPropsType);
        GameInterface.setBillingResult(1, "");
        tap(AlertDialog.BUTTON_POSITIVE);// CmDialog: continue
        // Three billings: point 1 above, then point 2 once before the dialog and once after it.
        assertEquals(3, GameInterface.billingCount);
        assertEquals(100, (int) codes.get(codes.size() - 1));

        GameInterface.setBillingResult(2, null);
        assertEquals(101, charge(cm, 1));
        GameInterface.setBillingResult(3, null);
        assertEquals(102, charge(cm, 1));
    }

    @Test
    public void cmmmOrdersAppIdAndPlatIndexWithTheReserve() {
        start(CM_IMSI);
        PlatformAdapter mm = platform("CMMM");
        // Order result 1030000 answers 100, 1090005 answers 102 and 1040000 answers 101.
        Purchase.setOrderResult("1030000");
        assertEquals(100, charge(mm, 2));
        // The pay code is 300000000001 followed by the point as three digits.
        assertEquals("300000000001002", Purchase.lastPayCode);
        // The reserve joins the base-62 forms of the same two numbers the CM26008 cp param uses.
        assertEquals(Base62._10_to_62(Long.parseLong("100" + uid10() + "00"))
                + Base62._10_to_62(Long.parseLong("86138000000001001")), Purchase.lastReserve);
        Purchase.setOrderResult("1090005");
        assertEquals(102, charge(mm, 2));
        Purchase.setOrderResult("1040000");
        assertEquals(101, charge(mm, 2));
        PaymentJoy.regtime = "2099-01-01";// first start dated after the server's date
        Constants.DATATIME = PaymentConfig.getpaydate();
        // Cleared so that a 101 must come from this charge; otherwise charge would return the
        // earlier 101 even with no answer.
        codes.clear();
        assertEquals(101, charge(mm, 2));
    }

    @Test
    public void ct425PaysForcedOpenCheckedAndSmsPoints() throws Exception {
        start(CT_IMSI);
        PlatformAdapter ct = platform("CT425");
        EgamePay.setPayResult(0);
        // With point 3 forced, pay result 0 answers 100, and the order carries the alias ORDER1
        // and the IMEI as userId.
        setConfig("ctForceCharge", "3");
        assertEquals(100, charge(ct, 3));
        assertEquals("ORDER1", EgamePay.lastPayParams.get("toolsAlias"));
        assertEquals(PaymentJoy.mimei, EgamePay.lastPayParams.get("userId"));

        // For game 155, the points listed in mCTopen pay under their three-digit alias. Point 2 is
        // not listed, so refusing its code dialog answers 101 without a new pay.
        PaymentJoy.mGameId = "155";
        PaymentJoy.mCTopen = new JSONArray("[1]");
        assertEquals(100, charge(ct, 1));
        assertEquals("001", EgamePay.lastPayParams.get("toolsAlias"));
        charge(ct, 2);// not open: the user confirms with a code first
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(101, (int) codes.get(codes.size() - 1));
        assertEquals("001", EgamePay.lastPayParams.get("toolsAlias"));

        // Back on game 101, point 2 pays as 002; result -1 answers 102 and -100 answers 101.
        PaymentJoy.mGameId = "101";
        EgamePay.setPayResult(-1);
        assertEquals(102, charge(ct, 2));
        assertEquals("002", EgamePay.lastPayParams.get("toolsAlias"));
        EgamePay.setPayResult(-100);
        assertEquals(101, charge(ct, 2));
    }

    @Test
    public void cu30PaysMonthlyWobiOrSmsAndWaitsBetweenPays() throws Exception {
        start(CU_IMSI);
        PlatformAdapter cu = platform("CU30");
        Utils.setPayFlag(1);
        // Forcing point 3 on CU30 sends the month_order_10 command, and flag 1 answers 100.
        setConfig("cuForceCharge", "3");
        assertEquals(100, charge(cu, 3));
        assertEquals("month_order_10", Utils.lastCommand);

        PaymentJoy.mCUopen = new JSONArray("[1]");
        // Zeroing startime puts the last pay far in the past, so no wait applies.
        PlatformCU30.startime = 0;
        assertEquals(100, charge(cu, 1));
        assertEquals("payByWobi", Utils.lastPayMethod);
        PlatformCU30.startime = 0;
        // Flag 3 answers 102 through the plain pay method.
        Utils.setPayFlag(3);
        assertEquals(102, charge(cu, 2));
        assertEquals("pay", Utils.lastPayMethod);

        // a pay within 20 s of the last one counts down first
        PlatformCU30.startime = System.currentTimeMillis() - 19000;
        // 19 s since the last pay is inside the 20 s window, so a ProgressDialog shows and the
        // answer comes later; flag 2 answers 101.
        Utils.setPayFlag(2);
        int before = codes.size();
        charge(cu, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Polls up to 100 times, 50 ms of real time apart (about 5 s), idling the looper after
        // each sleep until a new code arrives.
        for (int i = 0; i < 100 && codes.size() == before; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals(101, (int) codes.get(codes.size() - 1));
    }

    @Test
    public void exitMoreGamesMusicAndPauseReachTheSimOperatorsPlatform() {
        start(CM_IMSI);
        // On a CM SIM, exit and more games each answer 100, and more games reaches GameInterface
        // once.
        joy.exitGame(recorder);
        joy.moreGame(recorder);
        idle(0);
        assertEquals("[100, 100]", codes.toString());
        assertEquals(1, GameInterface.moreGamesCount);
        assertTrue(joy.isMusicOn());
        joy.onPause();
        joy.onResume();
        assertEquals(1, MobileAgent.pauseCount);
        assertEquals(1, MobileAgent.resumeCount);

        // CT answers 100 to both and opens EgamePay's more games, CU answers 103 to both, and with
        // no operator exit answers 100. The list holds all seven answers in call order.
        PaymentJoy.mOperatorName = "CT";
        joy.exitGame(recorder);
        joy.moreGame(recorder);
        PaymentJoy.mOperatorName = "CU";// CU30 leaves both to the game
        joy.exitGame(recorder);
        joy.moreGame(recorder);
        PaymentJoy.mOperatorName = "";// no SIM: the channel platform, 360
        joy.exitGame(recorder);
        idle(0);
        assertEquals("[100, 100, 100, 100, 103, 103, 100]", codes.toString());
        assertEquals(1, EgamePay.moreGameCount);
    }

    @Test
    public void numberEncodings() {
        // The second argument is bits per digit. With 6 bits, 64 is one 64 and no units, giving
        // 10; with 4 bits, 255 is two digits of 15, giving ff.
        assertEquals("0", Base64.CompressNumber(0, 6));
        assertEquals("/", Base64.CompressNumber(63, 6));
        assertEquals("10", Base64.CompressNumber(64, 6));
        assertEquals("ff", Base64.CompressNumber(255, 4));
        assertEquals("0", Base62._10_to_62(0));
        assertEquals("Z", Base62._10_to_62(61));
        assertEquals("10", Base62._10_to_62(62));
    }

    @Test
    public void channelShortIdAndDayCountBranches() {
        // An empty end date counts as 0 days, and the first to the thirty-first of a month gives
        // 30.
        assertEquals("1467", PlatformCM26008.getcid("1234567"));
        assertEquals("1234", PlatformCM26008.getcid("0001234"));
        assertEquals("1234", PlatformCM26008.getcid("12"));// too short: the last one stays
        assertEquals(30, PlatformCM26008.getDaySub("2026-01-01", "2026-01-31"));
        assertEquals(0, PlatformCM26008.getDaySub("2026-01-01", ""));
    }
}
