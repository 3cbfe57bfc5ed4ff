/*
 * Holds the slot machine's constants and symbol strip, and keeps the player's balance in private
 * shared preferences. Game reads the balance when it is created and writes it after every spin.
 */
package com.nornevan.coino.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornevan.coino.R;

public class GameUtils {

    public static final int MAX_BET = 300;
    public static final int DEFAULT_BET = 30;
    public static final int WIN_MULTIPLIER = 2;
    public static final int FIRST_MONEY = 7000;
    /**
     * Game steps through the strip by position and wraps to 0 after the last entry. Scoring
     * compares drawable ids, so entries showing the same picture match.
     */
    public static final int[] symbols = {
            R.drawable.seven,
            R.drawable.bitcoin,
            R.drawable.fruit,
            R.drawable.fruit,
            R.drawable.bitcoin,
            R.drawable.fruit,
            R.drawable.seven,
            R.drawable.fruit,
            R.drawable.seven,
            R.drawable.bitcoin,
            R.drawable.fruit,
            R.drawable.seven,
            R.drawable.seven,
            R.drawable.bitcoin,
            R.drawable.fruit,
            R.drawable.fruit,
            R.drawable.seven,
            R.drawable.bitcoin,
            R.drawable.bitcoin,
            R.drawable.fruit,
            R.drawable.seven,
            R.drawable.fruit};

    public static void setMoney(Context context, int money) {
        SharedPreferences prefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        // apply() writes to disk in the background, and getMoney sees the new value at once.
        prefs.edit().putInt("money", money).apply();
    }

    /**
     * Returns FIRST_MONEY until setMoney has stored a value.
     */
    public static int getMoney(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("shared", Context.MODE_PRIVATE);
        return prefs.getInt("money", FIRST_MONEY);
    }
}
