/*
 * Runs charges end to end through PaymentJoy.startCharge, as a game does. It checks the
 * confirmation and guard dialogs, the limits that refuse a charge, and what reaches the CM billing
 * library and the spend counters. Each test starts the SDK on a SIM and sets PaymentJoy and
 * Constants statics that steer the flow. It then taps dialog buttons and waits for PaymentResult
 * through the base class. In these tests, result 1 means paid and 2 means failed, and params are
 * four strings.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.cmgame.billing.api.GameInterface;
import com.obtalor.PaymentSdkV2.biz.PaymentLimitBiz;
import com.obtalor.PaymentSdkV2.constants.Constants;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChargeTest extends PaymentTestBase {
    /**
     * Params a charge reports when its point is refused before billing.
     */
    private static final String[] FAILED = {"1", "1", "1", "1"};

    @Test
    public void confirmedItemIsBilledOnCmAndCounted() throws Exception {
        start(CM_IMSI);
        GameInterface.setBillingResult(1, "");
        // With the default mChargeShow of 1, the point's confirmation dialog shows first, and
        // billing waits for the positive tap.
        joy.startCharge(1);
        String msg = dialogMessage();
        assertTrue(msg, msg.contains("金币礼包") && msg.contains("只需2元"));
        tap(AlertDialog.BUTTON_POSITIVE);
        Object[] r = awaitResult(1);
        assertEquals(1, r[0]);
        // Paid: result 1, with params starting with the point. The 2-yuan price lands in both CM
        // spend counters, and totalnumber counts one charge.
        assertArrayEquals(new String[] {"1", "2", "1", "1"}, (String[]) r[1]);
        assertEquals("001", GameInterface.lastBillingIndex);
        PaymentLimitBiz biz = PaymentLimitBiz.getInstance(activity);
        assertEquals(2, biz.getTodayPrice("CM"));
        assertEquals(2, biz.getMonthPrice("CM"));
        assertEquals(1, PaymentJoy.totalnumber);
    }

    @Test
    public void cancelledConfirmationReportsFailure() throws Exception {
        start(CM_IMSI);
        // Cancelling answers 2 with nothing billed and leaves issecond false.
        joy.startCharge(2);
        tap(AlertDialog.BUTTON_NEGATIVE);
        Object[] r = awaitResult(1);
        assertEquals(2, r[0]);
        assertEquals(0, GameInterface.billingCount);
        assertFalse(PaymentJoy.issecond);
    }

    @Test
    public void pointThatNoPlatformHoldsAndSecondTapFail() throws Exception {
        start(CM_IMSI);
        // No platform on a CM SIM holds point 9, so it is refused with a toast before any dialog.
        joy.startCharge(9);
        assertEquals("该计费点暂未开放", ShadowToast.getTextOfLatestToast());
        assertEquals(2, awaitResult(1)[0]);
        assertArrayEquals(FAILED, (String[]) results.get(0)[1]);

        idle(3000);
        // The second call comes while the first one's dialog is still open and is refused; neither
        // call bills.
        joy.startCharge(1);
        joy.startCharge(1);
        assertEquals(2, awaitResult(2)[0]);
        assertEquals(0, GameInterface.billingCount);

        idle(3000);
        PaymentJoy.mChannelId = "0001582";// looks the point up on CMMM first
        joy.startCharge(9);
        assertEquals(2, awaitResult(3)[0]);
    }

    @Test
    public void limitsRefuseAtTheirCapsAndChargeBelow() throws Exception {
        start(CM_IMSI);
        // mChargeShow 0 skips the confirmation dialog, so allowed charges bill directly.
        PaymentJoy.Severstatus = "1";
        PaymentJoy.mChargeShow = "0";
        PaymentLimitBiz biz = PaymentLimitBiz.getInstance(activity);

        // A price equal to curToday is already refused, so reaching the cap counts as going over
        // it.
        Constants.curToday = 10;// point 3 costs 10
        joy.startCharge(3);
        assertEquals("购买失败，请稍后", ShadowToast.getTextOfLatestToast());

        Constants.curToday = 100;
        // With 100 already spent against curToday 100, even the 2-yuan point 1 is refused.
        biz.addTodayPrice("CM", 100);// today's spend at its cap
        idle(3000);
        joy.startCharge(1);

        // Raising curToday to 201 clears the daily limit, but 300 spent against curMonth 300 still
        // refuses the charge.
        biz.addMonthPrice("CM", 300);// this month's spend at its cap
        Constants.curToday = 201;
        idle(3000);
        joy.startCharge(1);
        assertEquals(3, results.size());
        assertEquals(0, GameInterface.billingCount);

        Constants.curMonth = 1000;
        idle(3000);
        // Point 3 brings the day to 110 of 201 and the month to 310 of 1000, so it bills.
        joy.startCharge(3);
        assertEquals(1, GameInterface.billingCount);
    }

    @Test
    public void codeCheckGuardsAChargeOverThePriceThreshold() throws Exception {
        start(CM_IMSI);
        PaymentJoy.mChargeShow = "0";
        // With every log threshold at 1000, only curchargeprice 6 can trigger the code check.
        Constants.curOpen = 1;
        Constants.curchargeprice = 6;
        Constants.curLogMonthprice = 1000;
        Constants.curLogTodayprice = 1000;
        Constants.curLogNumber = 1000;
        Constants.curNumber = 1000;
        GameInterface.setBillingResult(1, "");
        joy.startCharge(1);// 2 yuan: under every threshold
        assertEquals(1, GameInterface.billingCount);

        idle(3000);
        joy.startCharge(2);// 6 yuan
        // The dialog's message ends with the four-character code to type.
        String msg = dialogMessage();
        EditText input = findEditText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // A wrong code keeps the dialog open and bills nothing.
        input.setText("x");
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, GameInterface.billingCount);
        input.setText(msg.substring(msg.length() - 4));
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, GameInterface.billingCount);
        assertEquals("002", GameInterface.lastBillingIndex);
    }

    @Test
    public void iconCheckGuards2WW36Games() throws Exception {
        start(CM_IMSI);
        // For this game id, an icon check shows before billing; refusing it answers 2 with nothing
        // billed.
        PaymentJoy.mGameId = "2WW36001";
        PaymentJoy.mChargeShow = "0";
        Constants.curOpen = 1;
        Constants.curLogMonthprice = 0;// this month's spend has reached it
        joy.startCharge(1);
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, awaitResult(1)[0]);
        assertEquals(0, GameInterface.billingCount);

        joy.startCharge(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is a prompt followed by the icon's name. Clicking the view whose content
        // description matches closes the dialog and bills once.
        String name = dialogMessage().substring("请点击：".length());
        for (View icon : icons(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (name.contentEquals(icon.getContentDescription())) {
                icon.performClick();
            }
        }
        assertFalse(dialog.isShowing());
        assertEquals(1, GameInterface.billingCount);
    }

    @Test
    public void chargeWithoutConnectionTurnsMobileDataOn() {
        start(CM_IMSI);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and mobile data off; starting a charge switches data back on.
        shadowOf(cm).setActiveNetworkInfo(null);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDataEnabled(false);
        joy.startCharge(1);
        assertTrue(tm.isDataEnabled());
    }

    @Test
    public void currentPlatformFollowsTheSimOperatorAndThePoint() {
        start(CT_IMSI);
        // A CT SIM uses CT425 for point 1 but 360 for point 9. CU maps to CU30, CM to CM26008, and
        // no operator to 360.
        assertEquals("CT425", PaymentJoy.getCurrentPlatform(1));
        assertEquals("360", PaymentJoy.getCurrentPlatform(9));
        PaymentJoy.mOperatorName = "CU";
        assertEquals("CU30", PaymentJoy.getCurrentPlatform(1));
        PaymentJoy.mOperatorName = "CM";
        assertEquals("CM26008", PaymentJoy.getCurrentPlatform(1));
        PaymentJoy.mOperatorName = "";
        assertEquals("360", PaymentJoy.getCurrentPlatform(1));
    }

    /**
     * Depth-first search returning the first EditText, or null if the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first; adds the root and every descendant that has a content description to out, which
     * it returns.
     */
    private static ArrayList<View> icons(View view, ArrayList<View> out) {
        if (view.getContentDescription() != null) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
