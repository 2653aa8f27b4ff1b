/*
 * Keeps header data for the current user as a Realm model that also serves as the extra block of
 * UserBaseExtra. The fields are boxed so that null means a value was absent from the incoming
 * data. onExtraUpdated copies only the non-null fields of a newer instance onto this one, so older
 * values stay for anything the update lacks.
 */
package com.brabevex.quizking.realm;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.model.UserBaseExtra;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;

@RealmClass
public class QKHeaderInfo implements RealmModel, UserBaseExtra<QKHeaderInfo> {

    private String homeNextPage;
    private String homeUpdatesPage;

    @SerializedName("last_fight_date")
    private String lastFightDate;


    private Integer win;


    @Ignore
    private Integer wokbits;

    @SerializedName("battles_finished")
    private Integer finishedBattles;


    /**
     * Read from the JSON key nx.
     */
    @SerializedName("nx")
    private Float xfactor;

    public QKHeaderInfo() {
    }

    public String getHomeNextPage() {
        return homeNextPage;
    }

    public void setHomeNextPage(String homeNextPage) {
        this.homeNextPage = homeNextPage;
    }

    public String getHomeUpdatesPage() {
        return homeUpdatesPage;
    }


    public void setHomeUpdatesPage(String homeUpdatesPage) {
        this.homeUpdatesPage = homeUpdatesPage;
    }

    public String getLastFightDate() {
        return lastFightDate;
    }

    public void setLastFightDate(String lastFightDate) {
        this.lastFightDate = lastFightDate;
    }

    public Integer getWin() {
        return win;
    }

    public void setWin(Integer win) {
        this.win = win;
    }

    public Integer getFinishedBattles() {
        return finishedBattles;
    }

    public void setFinishedBattles(Integer finishedBattles) {
        this.finishedBattles = finishedBattles;
    }

    public Integer getWokbits() {
        return wokbits;
    }

    public void setWokbits(Integer wokbits) {
        this.wokbits = wokbits;
    }

    public Float getXfactor() {
        // A null multiplier reads as 0.0, because the conditional promotes the int 0 to float.
        return xfactor != null ? xfactor : 0;
    }

    public void setXfactor(Float xfactor) {
        this.xfactor = xfactor;
    }

    @Override
    public void onExtraUpdated(QKHeaderInfo newExtra) {
        // Each check skips null, so a partial update never clears a stored value; this works
        // because every field is boxed.
        if (newExtra.getLastFightDate() != null) {
            setLastFightDate(newExtra.getLastFightDate());
        }

        if (newExtra.getWin() != null) {
            setWin(newExtra.getWin());
        }

        if (newExtra.getWokbits() != null) {
            setWokbits(newExtra.getWokbits());
        }

        if (newExtra.getFinishedBattles() != null) {
            setFinishedBattles(newExtra.getFinishedBattles());
        }

        // Reads the field rather than getXfactor, because the getter turns null into 0 and would
        // overwrite a stored multiplier with 0 whenever the update lacks nx.
        if (newExtra.xfactor != null) {
            setXfactor(newExtra.xfactor);
        }

        if (newExtra.getHomeNextPage() != null) {
            setHomeNextPage(newExtra.getHomeNextPage());
        }

        if (newExtra.getHomeUpdatesPage() != null) {
            setHomeUpdatesPage(newExtra.getHomeUpdatesPage());
        }
    }
}
