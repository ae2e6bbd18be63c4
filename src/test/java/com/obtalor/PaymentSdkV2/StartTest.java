/*
 * Checks SDK start-up. It covers the application handed to the platform libraries, the SIM and
 * device data PaymentJoy reads, and each platform's init log. It also checks CM26008's delayed
 * init, the logo dialog, and reading the channel from META-INF entry names. logged scans
 * Robolectric's captured log for a substring.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;


import com.obtalor.PaymentSdkV2.Logic.PaymentConfig;
import com.obtalor.PaymentSdkV2.model.PaymentCUApplication;
import com.obtalor.PaymentSdkV2.model.PlatformCM26008;
import com.obtalor.PaymentSdkV2.model.PlatformCU30;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.secneo.mmb.Helper;
import com.unicom.shield.UnicomApplicationWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends PaymentTestBase {

    /**
     * True when any captured log message contains the text; ServerTest and UnicomStartTest use it
     * too.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void applicationHandsItselfToThePlatforms() {
        // Robolectric's application is a PaymentBaseApplication, and before any start it has
        // already been handed to Matrix and Helper.
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PaymentBaseApplication);
        assertSame(app, Matrix.initApplication);
        assertSame(app, Helper.installed);
        assertFalse("megjb loads", logged("onCreateOfApplication failed"));
    }

    @Test
    public void startOnCmSimInitsEveryPlatform() throws Exception {
        start(CM_IMSI);
        // start on a CM SIM sets operator CM, reads IMSI, IMEI and the ids into PaymentJoy, and
        // stores regtime in preferences.
        assertEquals("CM", PaymentJoy.mOperatorName);
        assertEquals(CM_IMSI, PaymentJoy.mimsi);
        assertEquals("860000000000001", PaymentJoy.mimei);
        assertEquals("101", PaymentJoy.getgameid());
        assertEquals("0001001", PaymentJoy.getcid());
        assertEquals(PaymentJoy.regtime, PaymentJoy.pre.getString("regtime", ""));
        for (String name : new String[] {"CM26008", "CMMM", "CT425", "CU30", "360"}) {
            assertTrue(name, logged(name + " init:100"));
        }
        // CMMM's init logs once, so starting does not init it twice.
        assertEquals(1, ShadowLog.getLogs().stream().filter(i -> i.msg.contains("CMMM init:")).count());
        assertTrue(PlatformCM26008.initsuc);

        // Only entry names matter: unZip takes the channel from the entry with the joy prefix,
        // here 0001002.
        File apk = new File(activity.getCacheDir(), "channel.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel_0001009"));// no channel in this name
            zip.putNextEntry(new ZipEntry("META-INF/channel_joy_0001002"));
        }
        assertEquals("0001002", PaymentConfig.unZip(apk.getPath()));
    }

    @Test
    public void cm26008InitWaitsFifteenSeconds() {
        // Init without start(): after 14 s of looper time CM26008 is not ready, and after 15.5 s
        // it is.
        PaymentJoy.getInstance(null).init(org.robolectric.Robolectric.buildActivity(
                android.app.Activity.class).setup().get());
        idle(14000);
        assertFalse(PlatformCM26008.initsuc);
        idle(1500);
        assertTrue(PlatformCM26008.initsuc);
    }

    @Test
    public void startShowsTheLogoForAShortTime() {
        activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PaymentJoy.getInstance(null).init(activity);
        Dialog logo = ShadowDialog.getLatestDialog();
        assertTrue(logo.isShowing());
        // The logo's first content child is an ImageView with a drawable, and the dialog closes
        // within 2.5 s.
        ImageView image = (ImageView) ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(image.getDrawable());
        idle(2500);
        assertFalse(logo.isShowing());
    }
}
