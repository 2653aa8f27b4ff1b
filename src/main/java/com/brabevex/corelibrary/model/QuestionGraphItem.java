/*
 * Holds one bar of a question score chart, read from JSON by Gson and serializable so it can be
 * passed between components.
 */
package com.brabevex.corelibrary.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionGraphItem implements Serializable{

    /**
     * Filled from the JSON key user_score; isMeScore treats only the value 1 as true.
     */
    @SerializedName("user_score")
    private int meScore;
    private int wokbits;
    private int total;

    public QuestionGraphItem(){
    }

    public QuestionGraphItem(int wokbits){
        // An item built from wokbits alone counts as one occurrence, so its total starts at 1.
        this(wokbits, 1);
    }

    public QuestionGraphItem(int wokbits, int total) {
        this.wokbits = wokbits;
        this.total = total;
    }

    public boolean isMeScore(){
        return meScore == 1;
    }

    public int getWokbits() {
        return wokbits;
    }

    public void setWokbits(int wokbits) {
        this.wokbits = wokbits;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Equality and hash depend only on wokbits, so items with the same wokbits but different
     * totals or flags match in lists and collapse in hash sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuestionGraphItem that = (QuestionGraphItem) o;

        return wokbits == that.wokbits;
    }

    @Override
    public int hashCode() {
        return wokbits;
    }
}
