package com.nornevan.coino.game;

import android.content.Context;

public class Game {

    Context context;
    /**
     * Indexed as arr[row][reel], with row 0 at the top. Each entry is an index into
     * GameUtils.symbols.
     */
    int[][] arr = new int[3][5];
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
    public int [][] getRandomField(Integer[]randomInt){
        // 22/4 = 5 reels, so symbols must keep 20 to 23 entries to match the five columns.
        for (int i = 0; i < GameUtils.symbols.length/4; i++) {
            if (randomInt[i] > 0) {
                if (arr[0][i] < GameUtils.symbols.length-1) {
                    arr[2][i] = arr[1][i];
                    arr[1][i] = arr[0][i];
                    arr[0][i] = arr[0][i] + 1;
                } else {
                    arr[2][i] = arr[1][i];
                    arr[1][i] = arr[0][i];
                    arr[0][i] = 0;
                }
            }
        }
        return arr;
    }

    public void readResult(){
        int win=0;
        for (int i = 0; i < arr.length; i++) {
            int count1 = 0;
            int count2 = 0;
            // count1 is the current run of equal neighbours and count2 the longest. The
            // last-column check closes a run still open at the end.
            for (int j = 1; j < arr[i].length; j++) {
                if(GameUtils.symbols[arr[i][j]]==GameUtils.symbols[arr[i][j-1]]){
                    count1++;
                }else{
                    if(count1>count2){
                        count2=count1;
                    }
                    count1=0;
                }
                if(j==arr[i].length-1){
                    if(count1>count2){
                        count2=count1;
                    }
                    count1=0;
                }
            }
            // count2 counts matching pairs, so only four or more equal symbols in a row pay. Five
            // equal at bet 30 give 4*2*30 = 240.
            if(count2>2){
                win+=count2*GameUtils.WIN_MULTIPLIER*bet;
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
