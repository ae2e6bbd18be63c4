/*
 * Checks the SDK's traffic to the game server through GameServerStub, which records orders and
 * pay-type requests and answers with a preset pay type. This class's @Before runs after the base
 * class reset. It starts the stub, clears what earlier tests recorded, and sets mChargeShow to 0
 * so startCharge bills without a dialog. Server records can arrive after the result callback, so
 * waitUntil polls in real time.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.cmgame.billing.api.GameInterface;
import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystem;

import stubserver.GameServerStub;

/** The jobs that reach the game's server, through its stand-in on this machine. */
public class ServerTest extends PaymentTestBase {

    @Before
    public void startServer() throws Exception {
        GameServerStub.start();
        GameServerStub.orders.clear();
        GameServerStub.payTypeRequests.clear();
        PaymentJoy.mChargeShow = "0";
    }

    /**
     * Polls every 50 ms for about 10 s, then asserts once more, so a timeout fails the test.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void paidChargeIsReportedAsAnOrder() throws Exception {
        start(CM_IMSI);
        GameInterface.setBillingResult(1, "");
        joy.startCharge(1);
        assertEquals(1, awaitResult(1)[0]);
        waitUntil(() -> GameServerStub.orders.size() == 1);
        Map<String, String> order = GameServerStub.orders.get(0);
        assertEquals("CM26008", order.get("opName"));
        assertEquals(CM_IMSI, order.get("imsi"));
        assertEquals("860000000000001", order.get("imei"));
        assertEquals(activity.getPackageName(), order.get("packageName"));
        assertEquals("101", order.get("gameId"));
        assertEquals("0001001", order.get("channelId"));
        assertEquals("1", order.get("chargeIndex"));
        assertEquals("2", order.get("price"));
        // jmname is the MD5 of these fields joined in this order with the salt. %032x keeps the
        // leading zeros that BigInteger drops, giving 32 hex digits.
        String joined = "860000000000001" + activity.getPackageName() + "101" + "0001001" + "1" + "2"
                + "CM26008" + order.get("time") + "YOUR_SIGN_SALT";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), order.get("jmname"));
        assertFalse(order.get("sign").isEmpty());
        assertEquals("1", order.get("versioncode"));
        Calendar now = Calendar.getInstance();
        // The time starts with the year and an unpadded month, so March gives year-3-.
        now.setTimeInMillis(ShadowSystem.currentTimeMillis());// the device's clock
        assertTrue(order.get("time"), order.get("time").startsWith(
                now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"));
    }

    @Test
    public void cmPayTypeIsFetchedOnEveryOtherResult() throws Exception {
        start(CM_IMSI);
        GameServerStub.payType = "3";
        GameInterface.setBillingResult(1, "");
        joy.startCharge(1);
        awaitResult(1);
        // After a paid result, the SDK asks the server for a pay type and stores it, with PayTime
        // set to getpaydate.
        waitUntil(() -> "3".equals(PaymentJoy.pre.getString("PayType", "")));
        assertEquals(PaymentConfig.getpaydate(), PaymentJoy.pre.getString("PayTime", ""));
        Map<String, String> request = GameServerStub.payTypeRequests.get(0);
        assertEquals(PaymentJoy.Uid, request.get("uid"));
        assertEquals("101", request.get("app_id"));
        assertEquals("0001001", request.get("channel_id"));

        // The next result stores PayCode 0 without another request; the 300 ms sleep gives a late
        // request time to show up.
        joy.startCharge(1);
        awaitResult(2);
        assertEquals("0", PaymentJoy.pre.getString("PayCode", ""));
        Thread.sleep(300);
        assertEquals(1, GameServerStub.payTypeRequests.size());
    }

    @Test
    public void cmFailureIsRetriedOn360WhichLogsInAndPays() throws Exception {
        start(CM_IMSI);
        // CM billing keeps the failing result set by the reset, so point 1 bills once there and is
        // retried on 360, where error code 0 pays. Amount 200 is the 2-yuan price times 100, and
        // qihoo_user_id is the token's hash with the sign bit cleared.
        Matrix.setPayErrorCode(0);
        joy.startCharge(1);
        Object[] r = awaitResult(1);
        assertEquals(1, r[0]);
        assertArrayEquals(new String[] {"1", "2", "1", "1"}, (String[]) r[1]);
        assertEquals(1, GameInterface.billingCount);
        Bundle pay = Matrix.lastPayExtras;
        assertEquals("200", pay.getString("amount"));
        assertEquals(String.valueOf(Matrix.lastAccessToken.hashCode() & 0x7fffffff),
                pay.getString("qihoo_user_id"));
    }

    @Test
    public void unpaidOn360FailsAndASubYuanPriceIsRefused() throws Exception {
        start(CM_IMSI);
        // Error code 1 makes 360 fail: after one CM billing, the answer is 2 with the point's
        // params, and 101 is logged.
        joy.startCharge(2);
        Object[] r = awaitResult(1);
        assertEquals(2, r[0]);
        assertArrayEquals(new String[] {"2", "1", "1", "1"}, (String[]) r[1]);
        assertTrue(StartTest.logged("callback:101|支付失败"));
        assertEquals(1, GameInterface.billingCount);

        // 360 refuses a price under one yuan and logs 102.
        joy.startCharge(4);// 0.1 yuan
        assertEquals(2, awaitResult(2)[0]);
        assertTrue(StartTest.logged("callback:102|价钱不支持"));

        Matrix.setPayErrorCode(2);// an answer that 360's pay does not list
        joy.startCharge(2);
        assertEquals(2, awaitResult(3)[0]);

        PaymentJoy.mGameId = "155";
        PaymentJoy.mChannelId = "0002000";// 102 on 360, not an operator platform
        joy.startCharge(4);
        assertEquals(2, awaitResult(4)[0]);
    }
}
