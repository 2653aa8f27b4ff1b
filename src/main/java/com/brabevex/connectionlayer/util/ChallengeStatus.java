/*
 * Three challenge colors that Gson maps to and from lowercase JSON strings, such as "green".
 */
package com.brabevex.connectionlayer.util;

import com.google.gson.annotations.SerializedName;

public enum ChallengeStatus {

    @SerializedName("green")
    GREEN,

    @SerializedName("blue")
    BLUE,

    @SerializedName("gray")
    GRAY
}
