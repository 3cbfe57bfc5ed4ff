/*
 * Drives the slot-machine screen. A button starts a background task that only paces a spin. Each
 * progress tick advances the shared Game's reels on the UI thread and repaints fifteen images.
 * When the task ends, Game scores and saves the spin and a toast shows the outcome. In auto mode
 * the next spin is chained from that point. Buttons are disabled from a spin's start to its end,
 * so the user cannot start a second spin or change the bet on the same Game mid-animation.
 */
package com.nornevan.coino.game;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nornevan.coino.R;

import java.util.Random;

public class GameFragment extends Fragment {

    /**
     * All three are switched together by setEnableButtons.
     */
    Button spin, maxbet, auto;
    /**
     * These are filled once in onCreateView and repainted on every spin tick by changeDrum.
     */
    ImageView imageView11, imageView12, imageView13;
    ImageView imageView21, imageView22, imageView23;
    ImageView imageView31, imageView32, imageView33;
    ImageView imageView41, imageView42, imageView43;
    ImageView imageView51, imageView52, imageView53;
    /**
     * A new Game is made with each view, so the balance is reloaded from preferences whenever the
     * view is rebuilt.
     */
    Game game;
    /**
     * While true, each finished spin starts the next one if funds allow. It is cleared when funds
     * run short or when the view is destroyed.
     */
    boolean isAuto = false;


    /**
     * The factory takes no arguments. The Game is built later in onCreateView, once a context is
     * available.
     */
    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This locks the hosting activity, not just this fragment, to landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        View v = inflater.inflate(R.layout.fragment_game, container, false);
        game = new Game(getContext());

        spin = v.findViewById(R.id.buttonSpin);
        spin.setOnClickListener(buttonSpinOnClick);

        maxbet = v.findViewById(R.id.buttonMaxBet);
        maxbet.setOnClickListener(buttonMaxBetOnClick);

        auto = v.findViewById(R.id.buttonAuto);
        auto.setOnClickListener(buttonAutoOnClick);

        imageView11 = v.findViewById(R.id.imageView11);
        imageView12 = v.findViewById(R.id.imageView12);
        imageView13 = v.findViewById(R.id.imageView13);

        imageView21 = v.findViewById(R.id.imageView21);
        imageView22 = v.findViewById(R.id.imageView22);
        imageView23 = v.findViewById(R.id.imageView23);

        imageView31 = v.findViewById(R.id.imageView31);
        imageView32 = v.findViewById(R.id.imageView32);
        imageView33 = v.findViewById(R.id.imageView33);

        imageView41 = v.findViewById(R.id.imageView41);
        imageView42 = v.findViewById(R.id.imageView42);
        imageView43 = v.findViewById(R.id.imageView43);

        imageView51 = v.findViewById(R.id.imageView51);
        imageView52 = v.findViewById(R.id.imageView52);
        imageView53 = v.findViewById(R.id.imageView53);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A spin still running will finish and save, but its onPostExecute will not start another.
        isAuto = false;
    }

    View.OnClickListener buttonMaxBetOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The raised bet lasts one spin, because Game.readResult resets it to the default. At
            // 300, a spin needs more than 900 in funds.
            game.setBet(GameUtils.MAX_BET);
            Toast.makeText(getContext(), "Bet: " + game.getBet(), Toast.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener buttonSpinOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each of the three rows is charged the bet, so funds must be strictly above three
            // bets. At the default 30, a balance of 90 is refused and 91 is allowed.
            if (game.getMoney() > game.getBet() * 3) {
                new AsyncGame().execute();
            }
        }
    };

    View.OnClickListener buttonAutoOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAuto = true;
            if (game.getMoney() > game.getBet() * 3) {
                new AsyncGame().execute();
            }
        }
    };

    /**
     * One spin. The background thread only sleeps and counts. Reel movement and scoring happen in
     * the progress and post callbacks on the UI thread, which is the only place Game is touched.
     */
    class AsyncGame extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setEnableButtons(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Random random = new Random();
            // The zero placeholders make includeElement true on the first check, so each reel
            // draws at least once.
            Integer[] steps = {0, 0, 0, 0, 0};
            // Each reel gets a distinct number of spin steps so the reels stop at different times
            for (int i = 0; i < steps.length; i++) {
                // Each draw gives 50, 60, 70, 80 or 90, and the five reels need five distinct
                // values. The result is therefore a shuffle of those five, and the last reel
                // redraws until the one unused value comes up.
                int stepCount = 0;
                while (includeElement(steps, stepCount)) stepCount = 50 + random.nextInt(5) * 10;
                steps[i] = stepCount;
            }
            // 100 ticks of 75 ms make a 7.5 s spin. The 90-step reel moves on ticks 0 to 89, so
            // the last ten ticks move nothing.
            for (int i = 0; i < 100; i++) {
                try {
                    Thread.sleep(75);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A copy is sent because the loop below keeps decrementing steps while the UI
                // thread reads the published values.
                publishProgress(steps.clone());
                for (int j = 0; j < steps.length; j++) {
                    steps[j]--;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only reels whose remaining count is above zero move. The whole board is then
            // repainted from the returned field.
            changeDrum(game.shiftReels(values));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setEnableButtons(true);
            // Scores the final board, charges three bets, saves the balance and resets the bet to
            // the default.
            game.readResult();
            // The player left mid-spin: the result is saved, but there is no screen to show it on.
            if (getContext() == null) return;
            Toast.makeText(getContext(), "Win: " + game.getWin() + " money: " + game.getMoney(), Toast.LENGTH_SHORT).show();

            // Chained spins use the default bet, which readResult has just restored, and face the
            // same funds rule as the spin button.
            if (game.getMoney() > game.getBet() * 3 && isAuto) {
                new AsyncGame().execute();
            } else if (isAuto) {
                // Ending auto here means a later manual spin will not chain.
                isAuto = false;
            }

        }

        /**
         * This is a linear scan over the five entries. Each Integer is unboxed, so values compare
         * by number.
         */
        boolean includeElement(Integer[] steps, int stepCount) {
            for (int i = 0; i < steps.length; i++) {
                if (steps[i] == stepCount) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Views are named by reel then row. For example, imageView23 is reel 2, bottom row, showing
     * field[2][1].
     */
    void changeDrum(int[][] field) {

        // Each column of field is one reel, painted top to bottom from rows 0, 1 and 2.
        imageView11.setImageResource(GameUtils.symbols[field[0][0]]);
        imageView12.setImageResource(GameUtils.symbols[field[1][0]]);
        imageView13.setImageResource(GameUtils.symbols[field[2][0]]);

        imageView21.setImageResource(GameUtils.symbols[field[0][1]]);
        imageView22.setImageResource(GameUtils.symbols[field[1][1]]);
        imageView23.setImageResource(GameUtils.symbols[field[2][1]]);

        imageView31.setImageResource(GameUtils.symbols[field[0][2]]);
        imageView32.setImageResource(GameUtils.symbols[field[1][2]]);
        imageView33.setImageResource(GameUtils.symbols[field[2][2]]);

        imageView41.setImageResource(GameUtils.symbols[field[0][3]]);
        imageView42.setImageResource(GameUtils.symbols[field[1][3]]);
        imageView43.setImageResource(GameUtils.symbols[field[2][3]]);

        imageView51.setImageResource(GameUtils.symbols[field[0][4]]);
        imageView52.setImageResource(GameUtils.symbols[field[1][4]]);
        imageView53.setImageResource(GameUtils.symbols[field[2][4]]);


    }

    /**
     * The bet button is switched off too, so the bet cannot change between the start of a spin and
     * its scoring.
     */
    void setEnableButtons(boolean isEnable) {
        spin.setEnabled(isEnable);
        auto.setEnabled(isEnable);
        maxbet.setEnabled(isEnable);
    }

    /**
     * Fragment has no such callback. This closes the whole hosting activity rather than popping
     * the fragment.
     */
    public void onBackPressed() {
        getActivity().finish();

    }
}
