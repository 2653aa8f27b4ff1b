/*
 * Stores one battle as a Realm object keyed by its id, filled from JSON by Gson through the short
 * keys in SerializedName. The status is kept as an int and exposed as a BattleStatus by
 * getBattleStatus and setBattleStatus, which map between the two, while isFinished reads the int
 * directly. Equality and hashing use the id alone, so two copies of the same battle with a
 * different status or opponent compare equal.
 */
package com.brabevex.quizking.realm;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.util.LongDateTypeAdapter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;

@RealmClass
public class Battle extends RealmObject implements Serializable {

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 8738048718594878796L;

    /**
     * As the Realm primary key, the id is unique among stored Battle rows.
     */
    @PrimaryKey
    @SerializedName("bid")
    private long id;

    @SerializedName("user")
    private UserInfo userInfo;

    @SerializedName("opp")
    private WOKerInfo opponent;

    /**
     * The update date is converted through LongDateTypeAdapter and held as a long.
     */
    @JsonAdapter(LongDateTypeAdapter.class)
    @SerializedName("update_date")
    private long updateDate;

    @SerializedName("lngid")
    private int languageId;

    /**
     * Has no SerializedName, so Gson reads it from the key status; it holds the int codes that
     * getBattleStatus decodes.
     */
    private int status;

    private NewChat chat;


    public NewChat getChat() {
        return chat;
    }

    public void setChat(NewChat chat) {
        this.chat = chat;
    }

    /**
     * Realm needs a public no-argument constructor to create instances.
     */
    public Battle() {
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Battle(long id) {
        this.id = id;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public long getId() {
        return id;
    }

    public BattleStatus getBattleStatus() {

        // Codes: -1 forced finished, 0 ongoing, 1 finished, 2 cancelled. Any other int, such as 5,
        // reads as ONGOING.
        switch (status) {
            case -1:
                return BattleStatus.FORCED_FINISHED;
            case 0:
                return BattleStatus.ONGOING;
            case 1:
                return BattleStatus.FINISHED;
            case 2:
                return BattleStatus.CANCELLED;
            default:
                return BattleStatus.ONGOING;
        }
    }

    public void setBattleStatus(BattleStatus battleStatus) {

        // A null argument is stored as ONGOING, which is code 0.
        if (battleStatus == null)
            battleStatus = BattleStatus.ONGOING;

        // ONREQUEST has no case here, so passing it leaves status as it was.
        switch (battleStatus) {
            case ONGOING:
                status = 0;
                break;
            case FINISHED:
                status = 1;
                break;
            case CANCELLED:
                status = 2;
                break;
            case FORCED_FINISHED:
                status = -1;
                break;
        }

    }

    public int getStatus() {
        return status;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public WOKerInfo getOpponent() {
        return opponent;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOpponent(WOKerInfo opponent) {
        this.opponent = opponent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Battle battle = (Battle) o;

        return id == battle.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, as Long.hashCode does. For example, id
        // 4294967297 (2^32 + 1) XOR 1 is 2^32, which casts to a hash of 0.
        return (int) (id ^ (id >>> 32));
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    /**
     * @return <code>true</code> if either {@link BattleStatus#CANCELLED},
     *         {@link BattleStatus#FINISHED} or {@link BattleStatus#FORCED_FINISHED};
     *         <code>false</code> otherwise.
     */
    public boolean isFinished() {
        // Tests the raw int against 0, so any non-zero code counts as finished.
        return this.status != 0;
    }

}
