/*
 * Full signed-in user contract on top of the base user data. It carries the login hash and
 * password, the token, business token and access token, Google and Facebook ids, privilege,
 * language ids, location and visibility switches. update takes another instance so that one object
 * can absorb fresh values.
 */
package com.brabevex.connectionlayer.model;

import com.brabevex.connectionlayer.core.UserPrivilege;

public interface WOKerInterface extends WOKerBaseInterface {

    String getLoginHash();

    void setLoginHash(String loginHash);

    void setToken(String token);

    void setAvatar(String avatar);

    String getToken();

    String getEmail();

    String getAlias();

    void setLoginPassword(String loginPassword);

    String getLoginPassword();

    String getBusinessToken();

    void setBusinessToken(String businessToken);

    UserPrivilege getPrivilege();

    void setLangId(Integer langId);

    Integer getLangId();

    /**
     * The token language id is kept apart from langId, with restTokenLangId as its separate reset
     * call.
     */
    void setTokenLangId(Integer langId);

    void restTokenLangId();

    Integer getTokenLangId();

    String getAccessToken();

    String getGoogleID();

    String getFacebookID();

    String getPasswordHint();

    void update(WOKerInterface wokerInterface);

    void setLocation(LocationBase locationBase);

    LocationBase getLocation();

    boolean isSuperWOKer();

    void setScoreboardVisibility(boolean visibility);

    void setMapVisibility(boolean visibility);
}
