/*
 * Checks Game's scoring, bet, balance and reel rules directly. Each test sets field, a grid of
 * indexes into GameUtils.symbols, and then calls readResult or shiftReels. winOf puts the row
 * under test first, above two NO_RUN rows that hold no run of equal kinds, so the win comes from
 * that row alone.
 */
package com.nornevan.coino.game;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    // indexes into GameUtils.symbols: 0, 6, 8, 11, 12 are sevens, 1 a bitcoin, 2 a fruit
    static final int[] NO_RUN = {0, 1, 2, 0, 1};

    Context context = RuntimeEnvironment.getApplication();

    int winOf(int[] row) {
        Game game = new Game(context);
        // field holds three rows of five symbol indexes.
        game.field = new int[][] {row, NO_RUN, NO_RUN};
        game.readResult();
        return game.getWin();
    }

    @Test
    public void fourOrMoreEqualInARowPayPairsTimesTwoTimesBet() {
        // Equal means same kind, so different seven indexes match. Trace: four in a row form three
        // adjacent pairs, 3 × 2 × 30 = 180, and five form four pairs, 240. Three in a row, or four
        // broken by another symbol, pay 0.
        assertEquals(3 * 2 * 30, winOf(new int[] {0, 6, 8, 11, 2}));
        assertEquals(3 * 2 * 30, winOf(new int[] {2, 0, 6, 8, 11}));
        assertEquals(4 * 2 * 30, winOf(new int[] {0, 6, 8, 11, 12}));
        assertEquals(0, winOf(new int[] {0, 6, 8, 1, 2}));
        assertEquals(0, winOf(new int[] {0, 6, 1, 8, 11}));
    }

    @Test
    public void spinCostsThreeBetsAndTheBetFallsBack() {
        Game game = new Game(context);
        game.field = new int[][] {NO_RUN, NO_RUN, NO_RUN};
        game.setBet(GameUtils.MAX_BET);
        game.readResult();
        // At a bet of 300 the spin takes 3 × 300 = 900 from the starting 7000, and the bet then
        // returns to the default.
        assertEquals(7000 - 900, game.getMoney());
        assertEquals(GameUtils.DEFAULT_BET, game.getBet());
    }

    @Test
    public void balanceStartsAt7000AndIsKeptInSharedPreferences() {
        // 7000 is the balance when none is saved. Once saved, the balance comes back from the
        // "shared" file under "money".
        assertEquals(7000, new Game(context).getMoney());
        GameUtils.setMoney(context, 1234);
        assertEquals(1234, context.getSharedPreferences("shared", Context.MODE_PRIVATE).getInt("money", 0));
        assertEquals(1234, new Game(context).getMoney());
    }

    @Test
    public void reelShiftsDownAndWrapsPastTheLastSymbol() {
        Game game = new Game(context);
        int last = GameUtils.symbols.length - 1;
        game.field = new int[][] {{last, 3, 3, 3, 3}, {last - 1, 2, 2, 2, 2}, {last - 2, 1, 1, 1, 1}};
        // Each entry is one column's step count. Trace: columns 0 and 4 step by one and the rest
        // stay, so last wraps to 0, last - 1 becomes last, and 3 becomes 4.
        int[][] field = game.shiftReels(new Integer[] {1, 0, 0, 0, 1});
        assertArrayEquals(new int[] {0, 3, 3, 3, 4}, field[0]);
        assertArrayEquals(new int[] {last, 2, 2, 2, 3}, field[1]);
        assertArrayEquals(new int[] {last - 1, 1, 1, 1, 2}, field[2]);
    }
}
