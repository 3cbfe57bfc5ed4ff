/*
 * Plays the slot game through its buttons inside a MainActivity switched to the game, checking the
 * toasts, the balances they report and the saved money. openGame stores a starting balance, then
 * reuses MainActivityTest's launch helpers and goToGame. click counts the spin button's return to
 * enabled as the end of the run and gathers the toasts shown meanwhile. result reads a "Win: N
 * money: M" toast. Across the tests a spin costs three bets, 90 at the default bet of 30.
 */
package com.nornevan.coino.game;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.nornevan.coino.MainActivity;
import com.nornevan.coino.MainActivityTest;
import com.nornevan.coino.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameFragmentTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void openGame(int money) {
        // Written before launch so the game opens with this balance.
        GameUtils.setMoney(RuntimeEnvironment.getApplication(), money);
        controller = MainActivityTest.launch(null);
        MainActivityTest.answerLinkFetches();
        activity = controller.get();
        MainActivityTest.goToGame(activity);
    }

    /**
     * Clicks the button, then idles the main looper while a spin runs, as the UI thread would.
     * Returns the toasts shown meanwhile.
     */
    List<String> click(int button) throws InterruptedException {
        List<String> toasts = new ArrayList<>();
        // The baseline count means only toasts shown after this click are gathered.
        int shown = ShadowToast.shownToastCount();
        View spin = activity.findViewById(R.id.buttonSpin);
        activity.findViewById(button).performClick();
        // Polls for up to two minutes of real time, sleeping 20 ms between passes. Each pass
        // drains the main looper and records the latest toast whenever the count rose.
        for (long end = System.currentTimeMillis() + 120_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > shown) {
                shown = ShadowToast.shownToastCount();
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            // If the click started no spin, the button is already enabled, so the first pass
            // returns an empty list.
            if (spin.isEnabled()) {
                return toasts;
            }
        }
        throw new AssertionError("the spin did not end");
    }

    /** The win and the balance that a result toast reports. */
    static int[] result(String toast) {
        // matches() needs the whole toast to fit, so any other wording fails the assertion.
        Matcher matcher = Pattern.compile("Win: (\\d+) money: (\\d+)").matcher(toast);
        assertTrue(toast, matcher.matches());
        return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
    }

    int savedMoney() {
        // The default of -1 sets a balance that was never saved apart from any real one.
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE).getInt("money", -1);
    }

    @Test
    public void spinCostsThreeBetsPaysTheWinAndSavesTheBalance() throws InterruptedException {
        openGame(7000);
        List<String> toasts = click(R.id.buttonSpin);
        assertEquals(1, toasts.size());
        int[] spin = result(toasts.get(0));
        assertEquals(0, spin[0] % (2 * 30));
        // Trace: a win of 120 leaves 7000 - 90 + 120 = 7030, and that figure must be both the
        // toast's balance and the saved one.
        assertEquals(7000 - 90 + spin[0], spin[1]);
        assertEquals(spin[1], savedMoney());
    }

    @Test
    public void maxBetLastsOneSpin() throws InterruptedException {
        openGame(7000);
        // At a bet of 300 the next spin costs 900. The following spin is back to 90, so the max
        // bet lasts one spin.
        assertEquals(List.of("Bet: 300"), click(R.id.buttonMaxBet));
        int[] first = result(click(R.id.buttonSpin).get(0));
        assertEquals(7000 - 900 + first[0], first[1]);
        int[] second = result(click(R.id.buttonSpin).get(0));
        assertEquals(first[1] - 90 + second[0], second[1]);
    }

    @Test
    public void autoSpinsWhileMoneyLastsThenStops() throws InterruptedException {
        // 181 always allows two spins: after the first, at least 91 is left, which is still over
        // 90.
        openGame(181);
        List<String> toasts = click(R.id.buttonAuto);
        assertTrue(toasts.toString(), toasts.size() >= 2);
        int money = 181;
        for (String toast : toasts) {
            // A spin only starts while the balance is over 90, and the run stops once it is 90 or
            // less.
            assertTrue(money > 90);
            int[] spin = result(toast);
            assertEquals(money - 90 + spin[0], spin[1]);
            money = spin[1];
        }
        assertTrue(money <= 90);
        assertEquals(money, savedMoney());
    }

    @Test
    public void leavingMidSpinKeepsTheResult() throws InterruptedException {
        openGame(7000);
        View spin = activity.findViewById(R.id.buttonSpin);
        spin.performClick();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // The activity is destroyed mid-spin, yet the looper is drained until the spin ends, so
        // the spin's result is still written.
        for (long end = System.currentTimeMillis() + 120_000; !spin.isEnabled() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(spin.isEnabled());
        // Trace: the saved balance minus 6910 must be a multiple of 60, the spin's cost taken and
        // some whole win added.
        assertEquals(0, (savedMoney() - (7000 - 90)) % 60);
    }

    @Test
    public void tooLittleMoneyNeitherSpinsNorAutoSpins() throws InterruptedException {
        openGame(90);
        // A balance of exactly 90 is not over 90, so neither button starts a spin, no toast
        // appears and the balance stays.
        assertTrue(click(R.id.buttonSpin).isEmpty());
        assertTrue(click(R.id.buttonAuto).isEmpty());
        assertEquals(90, savedMoney());
    }
}
