/*
 * Holds one user's account, profile and session data as a Realm record that Gson fills from server
 * JSON using the short keys in the @SerializedName annotations, and that callers use through
 * WOKerInterface. Getters return defaults for null fields: 0, a quiz size of 5, the English
 * language id, or the name "Anonymous". Visibility flags are stored as integers 1 or 0, and the
 * privilege checks each parse the level string. update merges another UserBase into this one and
 * copies only the values the source actually carries. equals and hashCode use only id, facebookID
 * and googleID.
 */
package com.brabevex.connectionlayer.realm;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.core.UserPrivilege;
import com.brabevex.connectionlayer.model.Gender;
import com.brabevex.connectionlayer.model.LocationBase;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.util.WOKLanguages;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class UserBase extends RealmObject implements WOKerInterface {

    /**
     * Boxed so that an unset id stays null. getId reports null as 0.
     */
    @PrimaryKey
    @SerializedName(value = "uid")
    private Long id;
    @SerializedName(value = "fbid")
    private String facebookID;
    @SerializedName(value = "googleid")
    private String googleID;
    /**
     * Null means not sent. isSignup reads it as false.
     */
    private Boolean signup;
    private String level;

    @SerializedName("fn")
    private String firstName;
    @SerializedName("ln")
    private String lastName;
    private String name;
    @SerializedName("email")
    private String email;

    private String birthDate;
    @SerializedName("ac")
    private String accessToken;
    @SerializedName("bt")
    private String businessToken;
    private String token;
    private String avatar;
    @SerializedName(value = "lngid")
    private Integer langId;
    /**
     * Null here means "follow the language": getTokenLangId then falls back to getLangId.
     * isTokenChanged compares this raw value with langId.
     */
    private Integer tokenLangId;
    private boolean installApp;

    @SerializedName("wokbits")
    private Integer wokbits;
    @SerializedName("email_hash")
    private String loginHash;
    @SerializedName(value = "password")
    private String loginPassword;

    @SerializedName("password_hint")
    private String passwordHint;
    @SerializedName("pwdo")
    private String oldPwd;
    @SerializedName("pwdn")
    private String newPwd;
    private String gender;
    private String group;
    private String notes;
    private String school;
    @SerializedName("citid")
    @Ignore
    private Integer cityId;
    @SerializedName("stid")
    @Ignore
    private Integer stateId;
    @SerializedName(value = "cid", alternate = "country_id")
    @Ignore
    private Integer countryId;
    /**
     * Both visibility fields hold 1 or 0 when set through the boolean setters. Their getters read
     * null as 0.
     */
    @SerializedName("map_visibility")
    private Integer mapVisibility;
    @SerializedName("scoreboard_visibility")
    private Integer scoreboardVisibility;
    /**
     * getQuizSize returns 5 while this is null.
     */
    @SerializedName("ww_quiz_limit")
    private Integer quizSize;
    @SerializedName("ww_goal_daily")
    private Integer goalDay;

    private String alias;
    /**
     * Only a Location can be stored here. setLocation ignores any other LocationBase argument, and
     * null as well, because instanceof is false for null.
     */
    private Location location;
    /**
     * Boxed so that update can tell "not sent" apart from false. isLoggedIn reads null as false.
     */
    private Boolean loggedIn;

    public UserBase() {
    }

    public Gender getGenderEnum() {
        return Gender.instanceOf(getGender());
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void setLocation(LocationBase location) {
        // A null or non-Location argument leaves the current location unchanged.
        if (location instanceof Location)
            this.location = (Location) location;
    }


    public Integer getMapVisibility() {
        return mapVisibility != null ? mapVisibility : 0;
    }


    @Override
    public void setMapVisibility(boolean mapVisibility) {
        // This boolean overload stores only 1 or 0. The Integer overload below stores its value as
        // given.
        this.mapVisibility = mapVisibility ? 1 : 0;
    }

    /**
     * True only for exactly 1. A stored 2 reads as false here, even though getMapVisibility
     * returns 2.
     */
    public boolean isMapVisibility() {
        return getMapVisibility() == 1;
    }

    public boolean isScoreboardVisibility() {
        return getScoreboardVisibility() == 1;
    }

    public void setMapVisibility(Integer mapVisibility) {
        this.mapVisibility = mapVisibility;
    }

    public Integer getScoreboardVisibility() {
        return scoreboardVisibility != null ? scoreboardVisibility : 0;
    }

    @Override
    public void setScoreboardVisibility(boolean currentVisibility) {
        this.scoreboardVisibility = currentVisibility ? 1 : 0;
    }

    public void setScoreboardVisibility(Integer scoreboardVisibility) {
        this.scoreboardVisibility = scoreboardVisibility;
    }

    public Integer getQuizSize() {
        return quizSize != null ? quizSize : 5;
    }

    public void setQuizSize(Integer quizSize) {
        this.quizSize = quizSize;
    }


    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isLoggedIn() {
        return loggedIn != null && loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public Integer getTokenLangId() {
        // Example: with tokenLangId null and langId 3, this returns 3. With both null, it returns
        // the English id through getLangId.
        return tokenLangId != null ? tokenLangId : getLangId();
    }

    /**
     * This compares the raw fields, so it is false whenever either field is null. For example,
     * with tokenLangId 2 and langId null it returns false, even though getLangId would return the
     * English id.
     */
    public boolean isTokenChanged() {
        return (tokenLangId != null && langId != null) && !tokenLangId.equals(langId);
    }


    @Override
    public void restTokenLangId() {
        tokenLangId = getLangId();
    }

    @Override
    public void setTokenLangId(Integer curTokenLangId) {
        this.tokenLangId = curTokenLangId;
    }


    @Override
    public String getLoginHash() {
        return loginHash;
    }

    @Override
    public void setLoginHash(String loginHash) {
        this.loginHash = loginHash;
    }

    @Override
    public Integer getLangId() {
        // Null falls back to the English language id.
        return langId != null ? langId : WOKLanguages.EN.getId();
    }

    @Override
    public void setLangId(Integer langId) {
        this.langId = langId;
    }

    @Override
    public Integer getWokbits() {
        return wokbits != null ? wokbits : 0;
    }

    public void setWokbits(Integer wokbits) {
        this.wokbits = wokbits;
    }

    @Override
    public String toString() {
        // getName never returns null, so toString never does either.
        return getName();
    }

    @Override
    public String getBusinessToken() {
        return businessToken;
    }

    @Override
    public void setBusinessToken(String businessToken) {
        this.businessToken = businessToken;
    }

    /**
     * Sets only the avatar. Every other field keeps its default.
     */
    public UserBase(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public boolean isAvatarLess() {
        return avatar == null || avatar.isEmpty();
    }

    @Override
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String getLoginPassword() {
        return loginPassword;
    }

    @Override
    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    @Override
    public String getFacebookID() {
        return facebookID;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    @Override
    public long getId() {
        // Reports a null id as 0 rather than unboxing null.
        return id != null ? id : 0;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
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
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public Integer getStateId() {
        return stateId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    @Override
    public boolean isSuperWOKer() {
        // Every privilege check parses level again through UserPrivilege.instanceOf, so a change
        // to level takes effect at once.
        return getPrivilege() == UserPrivilege.SUPER_ADMIN;
    }

    public boolean canRemoveTag() {
        return getPrivilege() == UserPrivilege.SUPER_ADMIN || getPrivilege() == UserPrivilege.EDITOR;
    }

    /**
     * True for both the NW privilege and the NONE privilege.
     */
    public boolean isNWMode() {
        return getPrivilege() == UserPrivilege.NW || getPrivilege() == UserPrivilege.NONE;
    }

    @Override
    public UserPrivilege getPrivilege() {
        return UserPrivilege.instanceOf(level);
    }

    public void setPrivilege(UserPrivilege userPrivilege) {
        // Stores the enum's name in level. A null argument throws NullPointerException.
        this.level = userPrivilege.getName();
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public String getPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Only the exact string "Anonymous" is replaced. It comes from getName's fallback, but a user
     * whose name is literally "Anonymous" is replaced too. getName never returns null, so the
     * equals call cannot fail.
     */
    public String getMe() {
        String name = getName();
        return name.equals("Anonymous") ? "WikiMaster" : name;
    }

    @Override
    public String getName() {
        // The order is: explicit name, then "first last", then whichever single part exists, then
        // "Anonymous". TextUtils.isEmpty treats null and "" alike. For example, name "", firstName
        // "Sam" and lastName null give "Sam".
        if (!TextUtils.isEmpty(name))
            return name;
        else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName))
            return firstName + " " + lastName;
        else if (!TextUtils.isEmpty(firstName))
            return firstName;
        else if (!TextUtils.isEmpty(lastName))
            return lastName;
        else
            return "Anonymous";
    }

    @Override
    public String getIcon() {
        // The icon is the avatar, so reading the icon always reflects setAvatar.
        return getAvatar();
    }

    @Override
    public void setIcon(String icon) {

    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    public Integer getGoalDay() {
        return goalDay;
    }

    public void setGoalDay(Integer goalDay) {
        this.goalDay = goalDay;
    }

    /**
     * Final so that subclasses cannot break the symmetry with hashCode. Two users are equal when
     * id, facebookID and googleID each match, with null matching only null. All other fields are
     * ignored, so two users with all three values null compare equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof UserBase))
            return false;

        UserBase user = (UserBase) o;

        return !(id != null ? !id.equals(user.id) : user.id != null) &&
                !(facebookID != null ? !facebookID.equals(user.facebookID) : user.facebookID != null) &&
                !(googleID != null ? !googleID.equals(user.googleID) : user.googleID != null);
    }

    @Override
    public final int hashCode() {
        // Built from the same three fields as equals, so equal users hash alike. googleID's hash
        // is added without the 31 multiplier.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (facebookID != null ? facebookID.hashCode() : 0);
        result = result + (googleID != null ? googleID.hashCode() : 0);
        return result;
    }


    @Override
    public void update(WOKerInterface wokerInterface) {
        // Any implementation other than UserBase is ignored.
        if (wokerInterface instanceof UserBase)
            update((UserBase) wokerInterface);
    }

    /**
     * Each field is copied only when the source's value is non-null, so a partial response never
     * clears stored data. id, name, signup, installApp, location and the city, state and country
     * ids are never copied.
     */
    public void update(UserBase userBase) {
        // Checks the raw field, because isLoggedIn would turn a missing value into false and then
        // overwrite a stored true.
        if (userBase.loggedIn != null)
            setLoggedIn(userBase.isLoggedIn());
        if (userBase.getLevel() != null)
            setLevel(userBase.getLevel());
        if (userBase.getGender() != null)
            setGender(userBase.getGender());
        if (userBase.getBirthDate() != null)
            setBirthDate(userBase.getBirthDate());
        if (userBase.getFirstName() != null)
            setFirstName(userBase.getFirstName());
        if (userBase.getLastName() != null)
            setLastName(userBase.getLastName());
        if (userBase.getEmail() != null)
            setEmail(userBase.getEmail());
        if (userBase.getPasswordHint() != null)
            setPasswordHint(userBase.getPasswordHint());
        if (userBase.getAlias() != null)
            setAlias(userBase.getAlias());

        if (userBase.getLoginPassword() != null)
            setLoginPassword(userBase.getLoginPassword());
        if (userBase.getFacebookID() != null)
            setFacebookID(userBase.getFacebookID());
        if (userBase.getGoogleID() != null)
            setGoogleID(userBase.getGoogleID());

        if (userBase.getAccessToken() != null)
            setAccessToken(userBase.getAccessToken());
        if (userBase.getBusinessToken() != null)
            setBusinessToken(userBase.getBusinessToken());
        if (userBase.getToken() != null)
            setToken(userBase.getToken());

        if (userBase.getAvatar() != null)
            setAvatar(userBase.getAvatar());

        // getLangId, getTokenLangId, getWokbits, getQuizSize and both visibility getters never
        // return null, so their raw fields are checked instead: a source with no language, quiz
        // size, wokbits or visibility leaves the stored value untouched. The token language
        // follows the source's language when it has no token language of its own.
        if (userBase.langId != null)
            setLangId(userBase.langId);
        if (userBase.tokenLangId != null || userBase.langId != null)
            setTokenLangId(userBase.getTokenLangId());
        if (userBase.wokbits != null)
            setWokbits(userBase.wokbits);
        if (userBase.getLoginHash() != null)
            setLoginHash(userBase.getLoginHash());
        if (userBase.getSchool() != null)
            setSchool(userBase.getSchool());
        if (userBase.getGroup() != null)
            setGroup(userBase.getGroup());
        if (userBase.getNotes() != null)
            setNotes(userBase.getNotes());
        if (userBase.quizSize != null)
            setQuizSize(userBase.quizSize);

        if (userBase.mapVisibility != null)
            setMapVisibility(userBase.mapVisibility);
        if (userBase.scoreboardVisibility != null)
            setScoreboardVisibility(userBase.scoreboardVisibility);

        // goalDay has no default, so its getter can be checked directly.
        if (userBase.getGoalDay() != null)
            setGoalDay(userBase.getGoalDay());
    }


    @Override
    public String getGoogleID() {
        return googleID;
    }

    public void setGoogleID(String googleID) {
        this.googleID = googleID;
    }

    /**
     * Null reads as false.
     */
    public Boolean isSignup() {
        return signup != null ? signup : false;
    }

    public void setSignup(Boolean signup) {
        this.signup = signup;
    }

    /**
     * A primitive field, so it defaults to false and is never null.
     */
    public boolean isInstallApp() {
        return installApp;
    }

    public void setInstallApp(boolean installApp) {
        this.installApp = installApp;
    }
}
