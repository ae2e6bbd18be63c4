package com.obtalor.PaymentSdkV2.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's example: a game starts the SDK and buys an item that exists and one that does
 * not, the player confirming the purchase. Run with mvn -q test -Dtest=GameExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Each round runs the tasks queued on the main looper, then sleeps 50 ms. After 200 rounds
     * (about 10 s of sleep) it returns without failing, whatever the count.
     */
    private static void waitForResults(GameActivity game, int count) throws InterruptedException {
        for (int i = 0; i < 200 && game.results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void buyTwoItems() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // This advances the main looper's clock by 16 s and runs the tasks that come due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));// the platforms start

        game.buy(1);
        // This is null if buy(1) showed no dialog, and the next lines then throw.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForResults(game, 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // No dialog is confirmed here, so the test only waits for a second result line.
        game.buy(9);
        waitForResults(game, 2);
    }
}
