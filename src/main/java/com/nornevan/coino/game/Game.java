package com.nornevan.coino.game;

import android.content.Context;

public class Game {

    Context context;
    /**
     * Indexed as field[row][reel], with row 0 at the top. Each entry is an index into
     * GameUtils.symbols.
     */
    int[][] field = new int[3][5];
    int win;
    int money;
    int bet;

    public Game(Context context) {
        this.context = context;
        this.bet = GameUtils.DEFAULT_BET;
        this.money=GameUtils.getMoney(context);
        this.win=0;
    }

    // Shifts every reel that still has spin steps left down by one symbol
    public int [][] shiftReels(Integer[]steps){
        // 22/4 = 5 reels, so symbols must keep 20 to 23 entries to match the five columns.
        for (int i = 0; i < GameUtils.symbols.length/4; i++) {
            if (steps[i] > 0) {
                if (field[0][i] < GameUtils.symbols.length-1) {
                    field[2][i] = field[1][i];
                    field[1][i] = field[0][i];
                    field[0][i] = field[0][i] + 1;
                } else {
                    field[2][i] = field[1][i];
                    field[1][i] = field[0][i];
                    field[0][i] = 0;
                }
            }
        }
        return field;
    }

    public void readResult(){
        int win=0;
        for (int i = 0; i < field.length; i++) {
            int run = 0;
            int longestRun = 0;
            // run is the current run of equal neighbours and longestRun the longest. The
            // last-column check closes a run still open at the end.
            for (int j = 1; j < field[i].length; j++) {
                if(GameUtils.symbols[field[i][j]]==GameUtils.symbols[field[i][j-1]]){
                    run++;
                }else{
                    if(run>longestRun){
                        longestRun=run;
                    }
                    run=0;
                }
                if(j==field[i].length-1){
                    if(run>longestRun){
                        longestRun=run;
                    }
                    run=0;
                }
            }
            // longestRun counts matching pairs, so only four or more equal symbols in a row pay.
            // Five equal at bet 30 give 4*2*30 = 240.
            if(longestRun>2){
                win+=longestRun*GameUtils.WIN_MULTIPLIER*bet;
            }
        }
        // A spin costs three bets, one per row. The bet drops back to default afterwards.
        money+=win-bet*3;
        GameUtils.setMoney(context,money);
        this.win=win;
        this.bet=GameUtils.DEFAULT_BET;
    }

    public int getWin() {
        return win;
    }

    public int getMoney() {
        return money;
    }

    public int getBet() {
        return bet;
    }

    public void setBet(int bet) {
        this.bet = bet;
    }


}
