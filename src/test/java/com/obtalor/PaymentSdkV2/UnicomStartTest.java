/*
 * Runs with PaymentCUApplication as the application. Before start, it checks that the application
 * is already handed to Helper. It then checks that a CU SIM start completes CU30's init, sets
 * UnicomApplicationWrapper's application, and leaves isMonthly false.
 */
package com.obtalor.PaymentSdkV2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obtalor.PaymentSdkV2.model.PaymentCUApplication;
import com.obtalor.PaymentSdkV2.model.PlatformCU30;
import com.secneo.mmb.Helper;
import com.unicom.shield.UnicomApplicationWrapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class UnicomStartTest extends PaymentTestBase {

    @Test
    @Config(application = PaymentCUApplication.class)
    public void unicomApplicationRunsCu30ToTheEnd() {
        // This holds before start, so the application does it while it is being created.
        assertSame(RuntimeEnvironment.getApplication(), Helper.installed);
        start(CU_IMSI);
        assertNotNull(UnicomApplicationWrapper.mApplication);
        assertTrue(StartTest.logged("Unicom: init suc cj"));
        assertTrue(PlatformCU30.initsuc);
        assertFalse(PaymentJoy.isMonthly);
    }

}
