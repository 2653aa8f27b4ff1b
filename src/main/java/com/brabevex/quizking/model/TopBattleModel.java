package com.brabevex.quizking.model;

/**
 * One of a player's best battles: won_battle is 1 when won, creation_date "yyyy-MM-dd HH:mm:ss".
 */
public class TopBattleModel {

    private int won_battle;
    private String username;
    private String creation_date;
    private int wokbits;

    public int getWon_battle() {
        return won_battle;
    }

    public String getUsername() {
        return username;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public int getWokbits() {
        return wokbits;
    }
}
