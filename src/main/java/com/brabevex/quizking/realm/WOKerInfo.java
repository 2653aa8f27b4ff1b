/*
 * Stores a user profile as a Realm object that Gson fills from the JSON keys "uid", "fn" and "ln".
 * Because id is the primary key, inserting a profile with a uid that already exists replaces the
 * stored one. The icon accessors read and write the avatar field, and the display name is derived
 * from whichever name fields are filled in.
 */
package com.brabevex.quizking.realm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class WOKerInfo extends RealmObject implements WOKerBaseInterface {
    @SerializedName("uid")
    @PrimaryKey
    private long id;
    @SerializedName("fn")
    private String firstName;
    @SerializedName("ln")
    private String lastName;
    /**
     * With no SerializedName annotation, Gson maps this field by its own name.
     */
    private String name;
    private String avatar;
    private int wokbits;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getIcon() {
        return getAvatar();
    }

    @Override
    public void setIcon(String iconUrl) {
        setAvatar(iconUrl);
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The primitive is boxed, so this never returns null and gives 0 when unset.
     */
    @Override
    public Integer getWokbits() {
        return wokbits;
    }

    public void setWokbits(int wokbits) {
        this.wokbits = wokbits;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. The order is: explicit name, then "first last",
     * then either part alone, then "Anonymous". For example, an empty name with firstName "Ana"
     * and a null lastName gives "Ana".
     */
    @Override
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            return firstName + " " + lastName;
        } else if (!TextUtils.isEmpty(firstName)) {
            return firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            return lastName;
        } else {
            return "Anonymous";
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}
