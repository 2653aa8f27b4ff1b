/*
 * Lists the fixed multiplier values, which Gson maps to and from the numeric strings in
 * SerializedName; NONE has no such string, so Gson uses its constant name.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

public enum XFactor {
    @SerializedName("1.99")
    X2(1.99f),
    @SerializedName("3.99")
    X3(3.99f),
    @SerializedName("5.99")
    X4(5.99f),
    NONE(0);


    private float xf;

    XFactor(float xf) {
        this.xf = xf;
    }

    public float getValue() {
        return xf;
    }


    /**
     * Matches by exact float equality, so valueOf(3.99f) gives X3 while 4.0f or any other unlisted
     * value gives NONE.
     */
    public static XFactor valueOf(float xf) {
        if (xf == 1.99f)
            return XFactor.X2;
        if (xf == 3.99f)
            return XFactor.X3;
        if (xf == 5.99f)
            return XFactor.X4;
        return XFactor.NONE;
    }
}
