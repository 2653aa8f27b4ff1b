/*
 * Static helpers that build APIManager requests for signup, join, login and token calls. Each
 * picks an AuthAPI endpoint with version API_2_7, copies fields from a WOKerInterface or a hash
 * into form pairs, and adds client details (platform, os, app version) read through WOKUtils from
 * the Context. Country and continent ids are added only when a country is resolved, so those keys
 * may be absent. setUrlParam turns values into a slash-separated path suffix.
 */
package com.brabevex.connectionlayer.http;

import android.content.Context;

import com.brabevex.connectionlayer.model.Country;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;

public class URLUtil {

    /**
     * Each non-null param becomes "/" plus its toString with spaces as %20, and nulls are skipped:
     * ("me", null, 5) gives "/me/5". No params or all nulls give an empty string, and the result
     * replaces any earlier suffix.
     */
    public static void setUrlParam(APIManager apiManager, Object... params) {
        StringBuilder builder = new StringBuilder();
        for (Object param : params) {
            if (param != null) {
                builder.append("/");
                // Only spaces are escaped; other characters go into the path unchanged.
                builder.append(param.toString().replaceAll(" ", "%20"));
            }
        }
        apiManager.setUrlParam(builder.toString());
    }

    /**
     * Adds password and names, then delegates the shared join fields to getNWJoinAPI.
     */
    public static APIManager getJoinSignUpAPI(Context context, WOKerInterface signedUpWOKer) {
        APIManager apiManager = APIManager.build(AuthAPI.USER_JOIN_SIGN_UP, APIVersion.API_2_7);
        apiManager.addNamedPair("password", signedUpWOKer.getLoginPassword());
        apiManager.addNamedPair("first_name", signedUpWOKer.getFirstName());
        apiManager.addNamedPair("last_name", signedUpWOKer.getLastName());
        return getNWJoinAPI(context, signedUpWOKer, apiManager);
    }

    /**
     * Same as the signup join but with fbid, the access token under ac, and names under the short
     * keys fn and ln.
     */
    public static APIManager getJoinFBAPI(Context context, WOKerInterface signedUpWOKer) {
        APIManager apiManager = APIManager.build(AuthAPI.USER_JOIN_FB, APIVersion.API_2_7);
        apiManager.addNamedPair("fbid", signedUpWOKer.getFacebookID());
        apiManager.addNamedPair("ac", signedUpWOKer.getAccessToken());
        apiManager.addNamedPair("fn", signedUpWOKer.getFirstName());
        apiManager.addNamedPair("ln", signedUpWOKer.getLastName());
        return getNWJoinAPI(context, signedUpWOKer, apiManager);
    }

    /**
     * Same shape as getJoinFBAPI with googleid in place of fbid.
     */
    public static APIManager getJoinGoogleAPI(Context context, WOKerInterface signedUpWOKer) {
        APIManager apiManager = APIManager.build(AuthAPI.USER_JOIN_GOOGLE, APIVersion.API_2_7);
        apiManager.addNamedPair("googleid", signedUpWOKer.getGoogleID());
        apiManager.addNamedPair("ac", signedUpWOKer.getAccessToken());
        apiManager.addNamedPair("fn", signedUpWOKer.getFirstName());
        apiManager.addNamedPair("ln", signedUpWOKer.getLastName());
        return getNWJoinAPI(context, signedUpWOKer, apiManager);
    }

    /**
     * Shared tail for the three join builders: sets the URL suffix to "/me" and adds email,
     * language id, client details and, when available, country ids. Returns the same manager it
     * was given.
     */
    private static APIManager getNWJoinAPI(Context context, WOKerInterface woKer, APIManager apiManager) {
        URLUtil.setUrlParam(apiManager, "me");
        apiManager.addNamedPair("email", woKer.getEmail());
        // The language id is turned into text with String.valueOf, so it goes through the String
        // overload.
        apiManager.addNamedPair("lngid", String.valueOf(woKer.getLangId()));
        apiManager.addNamedPair("platform", WOKUtils.getPlatform(context));
        apiManager.addNamedPair("os", "android");
        apiManager.addNamedPair("appv", WOKUtils.getAppVersion(context));
        Country country = WOKUtils.getCountry(context);
        // Without a resolved country, neither country_id nor continent_id is sent.
        if (country != null) {
            apiManager.addNamedPair("country_id", country.getId());
            apiManager.addNamedPair("continent_id", country.getContinentID());
        }
        return apiManager;
    }

    /**
     * Plain signup: the same client and country fields as the join path but with full key names,
     * and no URL suffix.
     */
    public static APIManager getSignUpAPI(Context context, WOKerInterface signedUpWOKer) {
        APIManager apiManager = APIManager.build(AuthAPI.USER_SIGNUP, APIVersion.API_2_7);
        apiManager.addNamedPair("first_name", signedUpWOKer.getFirstName());
        apiManager.addNamedPair("last_name", signedUpWOKer.getLastName());
        apiManager.addNamedPair("email", signedUpWOKer.getEmail());
        apiManager.addNamedPair("password", signedUpWOKer.getLoginPassword());
        apiManager.addNamedPair("lngid", String.valueOf(signedUpWOKer.getLangId()));
        apiManager.addNamedPair("platform", WOKUtils.getPlatform(context));
        apiManager.addNamedPair("os", "android");
        apiManager.addNamedPair("appv", WOKUtils.getAppVersion(context));
        Country country = WOKUtils.getCountry(context);
        if (country != null) {
            apiManager.addNamedPair("country_id", country.getId());
            apiManager.addNamedPair("continent_id", country.getContinentID());
        }
        return apiManager;
    }

    /**
     * Login sends only the hash plus client details and optional country ids.
     */
    public static APIManager getLoginAPI(Context context, String simpleHash) {
        APIManager apiManager = APIManager.build(AuthAPI.USER_LOGIN, APIVersion.API_2_7);
        apiManager.addNamedPair("hash", simpleHash);
        apiManager.addNamedPair("platform", WOKUtils.getPlatform(context));
        apiManager.addNamedPair("os", "android");
        apiManager.addNamedPair("appv", WOKUtils.getAppVersion(context));
        Country country = WOKUtils.getCountry(context);
        if (country != null) {
            apiManager.addNamedPair("country_id", country.getId());
            apiManager.addNamedPair("continent_id", country.getContinentID());
        }
        return apiManager;
    }


    /**
     * Builds the USER_SIGNUP_FB request; the language id comes from the app locale via
     * LocaleHelper, not from the user object.
     */
    public static APIManager getFBLoginAPI(Context context, WOKerInterface signedUpWoker) {
        APIManager apiManager = APIManager.build(AuthAPI.USER_SIGNUP_FB, APIVersion.API_2_7);
        apiManager.addNamedPair("lngid", WOKLanguages.getWokLanguage(LocaleHelper.getLanguage(context)).getId());
        // Email and business token are added only when non-null, unlike the googleid builder,
        // which always adds email.
        if (signedUpWoker.getEmail() != null)
            apiManager.addNamedPair("email", signedUpWoker.getEmail());
        apiManager.addNamedPair("fbid", signedUpWoker.getFacebookID());
        apiManager.addNamedPair("ac", signedUpWoker.getAccessToken());
        apiManager.addNamedPair("fn", signedUpWoker.getFirstName());
        apiManager.addNamedPair("ln", signedUpWoker.getLastName());
        if (signedUpWoker.getBusinessToken() != null)
            apiManager.addNamedPair("bt", signedUpWoker.getBusinessToken());
        // Country resolution order: first WOKUtils.getCountry from the Context; only if that fails
        // and a location exists, look the country up by its name.
        Country country = WOKUtils.getCountry(context);
        if (country != null) {
            apiManager.addNamedPair("country_id", country.getId());
            apiManager.addNamedPair("continent_id", country.getContinentID());
        } else if (signedUpWoker.getLocation() != null) {
            country = WOKUtils.getCountryByName(context, signedUpWoker.getLocation().getCountryName());
            if (country != null) {
                apiManager.addNamedPair("country_id", country.getId());
                apiManager.addNamedPair("continent_id", country.getContinentID());
            }
            // In this fallback branch the raw country and city names are sent even when the lookup
            // by name fails.
            apiManager.addNamedPair("country", signedUpWoker.getLocation().getCountryName());
            apiManager.addNamedPair("city", signedUpWoker.getLocation().getCityName());
        }
        apiManager.addNamedPair("platform", WOKUtils.getPlatform(context));
        apiManager.addNamedPair("os", "android");
        apiManager.addNamedPair("appv", WOKUtils.getAppVersion(context));
        return apiManager;
    }


    /**
     * Like getFBLoginAPI but with googleid, email added unconditionally, no business token and no
     * location fallback.
     */
    public static APIManager getGoogleLoginAPI(Context context, WOKerInterface signedUpWoker) {
        APIManager apiManager = APIManager.build(AuthAPI.USER_SIGNUP_GOOGLE, APIVersion.API_2_7);
        apiManager.addNamedPair("lngid", WOKLanguages.getWokLanguage(LocaleHelper.getLanguage(context)).getId());
        apiManager.addNamedPair("email", signedUpWoker.getEmail());
        apiManager.addNamedPair("googleid", signedUpWoker.getGoogleID());
        apiManager.addNamedPair("ac", signedUpWoker.getAccessToken());
        apiManager.addNamedPair("fn", signedUpWoker.getFirstName());
        apiManager.addNamedPair("ln", signedUpWoker.getLastName());
        Country country = WOKUtils.getCountry(context);
        if (country != null) {
            apiManager.addNamedPair("country_id", country.getId());
            apiManager.addNamedPair("continent_id", country.getContinentID());
        }
        apiManager.addNamedPair("platform", WOKUtils.getPlatform(context));
        apiManager.addNamedPair("os", "android");
        apiManager.addNamedPair("appv", WOKUtils.getAppVersion(context));
        return apiManager;
    }

    /**
     * Chooses the token endpoint by which credential is stored, in priority order: login hash,
     * then fbid, then googleid. A user with both a hash and an fbid gets REQUEST_TOKEN with only
     * the hash.
     */
    public static APIManager getRequestTokenAPI(Context context, WOKerInterface wokerInterface) {
        APIManager requestToken;
        if (wokerInterface != null && wokerInterface.getLoginHash() != null) {
            requestToken = APIManager.build(AuthAPI.REQUEST_TOKEN, APIVersion.API_2_7);
            requestToken.addNamedPair("hash", wokerInterface.getLoginHash());
        } else if (wokerInterface != null && wokerInterface.getFacebookID() != null) {
            requestToken = APIManager.build(AuthAPI.REQUEST_TOKEN_FB, APIVersion.API_2_7);
            requestToken.addNamedPair("fbid", wokerInterface.getFacebookID());
            requestToken.addNamedPair("ac", wokerInterface.getAccessToken());
        } else if (wokerInterface != null && wokerInterface.getGoogleID() != null) {
            requestToken = APIManager.build(AuthAPI.REQUEST_TOKEN_GOOGLE, APIVersion.API_2_7);
            requestToken.addNamedPair("googleid", wokerInterface.getGoogleID());
            requestToken.addNamedPair("ac", wokerInterface.getAccessToken());
        } else {
            // A null user, or one with none of the three credentials, ends here with a
            // RuntimeException, so callers must check before building.
            throw new RuntimeException("No Login hash or FB id and token stored!");
        }
        // Reached only with a non-null user; sends the token language id rather than getLangId.
        requestToken.addNamedPair("lngid", String.valueOf(wokerInterface.getTokenLangId()));
        requestToken.addNamedPair("appv", WOKUtils.getAppVersion(context));
        requestToken.addNamedPair("os", "android");
        requestToken.addNamedPair("platform", WOKUtils.getPlatform(context));
        return requestToken;
    }
}
