/*
 * Holds one player's profile and counters as Gson reads them, with short JSON keys mapped to
 * readable field names. It has only getters, so its values come from deserialization alone, and
 * getFullName is its one computed value.
 */
package com.brabevex.quizking.model;

import com.google.gson.annotations.SerializedName;

/**
 * A player's profile with statistics. The "me" counts are head-to-head with the user, and
 * currentBattleId is the running battle between the two (0 = none).
 */
public class ProfileDetails {

    /**
     * uid, avatar, address, wokbits and lngid have no SerializedName, so they are read from keys
     * with the same names; absent numbers stay 0 and absent strings null.
     */
    private long uid;
    @SerializedName("fn")
    private String firstName;
    @SerializedName("ln")
    private String lastName;
    private String avatar;
    private String address;
    private int wokbits;
    @SerializedName("ch_won")
    private int challengeWon;
    @SerializedName("ch_played")
    private int challengePlayed;
    @SerializedName("correct_answers")
    private int correctAnswer;
    @SerializedName("total_answers")
    private int totalAnswer;
    @SerializedName("created_questions")
    private int createdQuestion;
    @SerializedName("created_tags")
    private int createdTags;
    @SerializedName("win")
    private int battlesWon;
    @SerializedName("battles_finished")
    private int finishedBattles;
    @SerializedName("win_me")
    private int battlesWonMe;
    @SerializedName("played_me")
    private int battlesPlayedMe;
    @SerializedName("gaveup")
    private int gaveupBattles;
    /**
     * Read from the nx key; null when the JSON lacks it.
     */
    @SerializedName("nx")
    private XFactor xFactor;
    @SerializedName("country_id")
    private int countryId;
    @SerializedName("bid")
    private long currentBattleId;
    private int lngid;

    public long getUid() {
        return uid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * First and last name joined by a space, leaving out a missing part.
     */
    public String getFullName() {
        // ("Ann", "Lee") gives "Ann Lee", ("Ann", null) gives "Ann", and (null, null) gives null;
        // an empty string is not treated as missing, so ("", "Lee") gives " Lee".
        if (firstName == null || lastName == null) {
            return firstName != null ? firstName : lastName;
        }
        return firstName + " " + lastName;
    }

    public String getAddress() {
        return address;
    }

    public int getWokbits() {
        return wokbits;
    }

    public int getChallengeWon() {
        return challengeWon;
    }

    public int getChallengePlayed() {
        return challengePlayed;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public int getTotalAnswer() {
        return totalAnswer;
    }

    public int getCreatedQuestion() {
        return createdQuestion;
    }

    public int getCreatedTags() {
        return createdTags;
    }

    public int getBattlesWon() {
        return battlesWon;
    }

    public int getFinishedBattles() {
        return finishedBattles;
    }

    public int getBattlesWonMe() {
        return battlesWonMe;
    }

    public int getBattlesPlayedMe() {
        return battlesPlayedMe;
    }

    public int getGaveupBattles() {
        return gaveupBattles;
    }

    public XFactor getxFactor() {
        return xFactor;
    }

    public int getCountryId() {
        return countryId;
    }

    public long getCurrentBattleId() {
        return currentBattleId;
    }

    public int getLngid() {
        return lngid;
    }
}
