/*
 * Records one player's side of a battle: whether it is their turn, whether they won, and their
 * wokbits. The fields are primitives, so a new instance holds false, false and 0 until they are
 * set.
 */
package com.brabevex.quizking.realm;

import io.realm.RealmModel;
import io.realm.annotations.RealmClass;

import java.io.Serializable;

@RealmClass
public class UserInfo implements RealmModel, Serializable {

    private boolean turn;

    private boolean winner;

    private int wokbits;

    public UserInfo() {
    }

    public boolean isTurn() {
        return turn;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }

    public boolean isWinner() {
        return winner;
    }

    public void setWinner(boolean winner) {
        this.winner = winner;
    }

    public int getWokbits() {
        return wokbits;
    }

    public void setWokbits(int wokbits) {
        this.wokbits = wokbits;
    }


}
