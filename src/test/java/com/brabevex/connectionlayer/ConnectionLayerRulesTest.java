/*
 * Checks the connection layer's building blocks under Robolectric without any screen. It covers
 * URL and form builders in URLUtil, hashing and language lookup in WOKUtils and WOKLanguages, and
 * date conversion in DateUtil. It also covers the reply flags of BaseHttpResponse, the stored
 * logged-in user in UserRealmHelper, category fetching while the server fails, and serializing
 * AwardResources. The default time zone and the server failures are global, so the tests that
 * change them restore them in finally blocks.
 */
package com.brabevex.connectionlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.AuthAPI;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.http.WOKHttpConnection;
import com.brabevex.connectionlayer.model.AwardResources;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.realm.Location;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.TestSupport;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.standin.StandInServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Rules of the connection layer the jobs rest on: request builders, hashes, dates, replies, the stored user. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionLayerRulesTest {

    /**
     * The Robolectric application, used as context for the builders, the SIM country shadow and
     * the date formats.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void buildersJoinUrlParamsAndSendCountryOnlyWhenKnown() throws Exception {
        APIManager api = APIManager.build(CommonAPI.USER);
        // Params are joined with slashes, null is skipped and each value is percent-encoded, so
        // "me", 5L, null, "a b" give /me/5/a%20b; no params give an empty string.
        URLUtil.setUrlParam(api, "me", 5L, null, "a b");
        assertEquals("/me/5/a%20b", api.getUrlParam());
        URLUtil.setUrlParam(api);
        assertEquals("", api.getUrlParam());
        APIManager languages = APIManager.build(CommonAPI.LANGUAGE);
        // A null param adds nothing, so the built request URL equals getURL exactly.
        languages.setUrlParam(null);
        assertEquals(languages.getURL(), WOKHttpConnection.makeHttpRequest(languages).request().url().toString());

        UserBase user = new UserBase();
        user.setEmail("bob@mail.se");
        user.setLoginPassword("pw");
        user.setLangId(2910);
        // The login and sign-up builders take country_id and continent_id from the SIM country;
        // "se" yields 218 and 3 here.
        sim("se");
        Map<String, String> login = URLUtil.getLoginAPI(ctx, "h").getNameValuePairs();
        assertEquals(Arrays.asList("h", "QK", "android", "218", "3"), Arrays.asList(login.get("hash"),
                login.get("platform"), login.get("os"), login.get("country_id"), login.get("continent_id")));
        APIManager signUp = URLUtil.getSignUpAPI(ctx, user);
        assertEquals("", signUp.getUrlParam());
        // lngid is the user's langId sent as text.
        assertEquals("2910", signUp.getNameValuePairs().get("lngid"));
        assertEquals("218", signUp.getNameValuePairs().get("country_id"));

        // An unknown ISO code gives no country, so the country keys are left out of both forms
        // altogether.
        sim("zz");
        assertFalse(URLUtil.getLoginAPI(ctx, "h").getNameValuePairs().containsKey("country_id"));
        assertFalse(URLUtil.getSignUpAPI(ctx, user).getNameValuePairs().containsKey("continent_id"));
        Location where = new Location();
        where.setCountryName("sweden");
        where.setCityName("Uppsala");
        user.setLocation(where);
        user.setEmail(null);
        user.setFacebookID("100001");
        // With no SIM country, the Facebook form finds the country id from the location's country
        // name, and sends country and city as stored. A null email leaves out both email and bt.
        Map<String, String> fb = URLUtil.getFBLoginAPI(ctx, user).getNameValuePairs();
        assertEquals(Arrays.asList("218", "sweden", "Uppsala"), Arrays.asList(fb.get("country_id"), fb.get("country"), fb.get("city")));
        assertFalse(fb.containsKey("email") || fb.containsKey("bt"));

        // A Facebook id alone selects the Facebook token request; once a login hash is set it
        // takes over, even though the Facebook id is still there.
        assertEquals(AuthAPI.REQUEST_TOKEN_FB, URLUtil.getRequestTokenAPI(ctx, user).getApiURL());
        user.setLoginHash("h");
        assertEquals(AuthAPI.REQUEST_TOKEN, URLUtil.getRequestTokenAPI(ctx, user).getApiURL());
        // With neither credential the builder throws instead of returning a request.
        try {
            URLUtil.getRequestTokenAPI(ctx, new UserBase());
            fail("no credentials");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void hashesIgnoreLoginCaseAndLanguagesFallBackToEnglish() {
        // Fixed digests pin the exact hash output, so any change in how the inputs are combined or
        // encoded shows up here.
        assertEquals("8f455db12bc0344f63fdd22900915534", WOKUtils.md5LoginPassword("pw"));
        assertEquals("f934fad0198cd30638ed3b66297c883a", WOKUtils.md5LoginHash("Bob@Mail.SE", "pw"));
        // The email's case does not matter, and md5LoginPasswordHashed takes an already hashed
        // password, so both paths give the same hash.
        assertEquals(WOKUtils.md5LoginHash("bob@mail.se", "pw"),
                WOKUtils.md5LoginPasswordHashed("BOB@mail.se", WOKUtils.md5LoginPassword("pw")));
        // Lookup by code matches "DE" to GR, while "gr" matches nothing and falls back to EN, as a
        // null id does; the id 2910 gives SV.
        assertEquals(WOKLanguages.GR, WOKLanguages.getWokLanguage("DE"));
        assertEquals(WOKLanguages.EN, WOKLanguages.getWokLanguage("gr"));
        assertEquals(WOKLanguages.SV, WOKLanguages.getWokLanguage(2910));
        assertEquals(WOKLanguages.EN, WOKLanguages.getWokLanguage((Integer) null));
        // An unknown country name and an empty Location give null rather than a country.
        assertNull(WOKUtils.getCountryByName(ctx, "Atlantis"));
        assertNull(WOKUtils.getCountry(ctx, new Location()));
    }

    @Test
    public void datesReadServerUtcAndShowLocalFormats() {
        // The default zone is JVM-wide, so it is saved here and restored in finally. GMT+02:00 has
        // no daylight saving, which keeps the expected strings fixed.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        try {
            assertEquals("2020-01-05", DateUtil.getDateStr(new GregorianCalendar(2020, 0, 5).getTime()));
            // This overload reformats without shifting zones: 23:10 on Jan 5 stays Jan 05,
            // although two hours later would already be Jan 6. getChatDate below behaves the same.
            assertEquals("Jan 05, 2020", DateUtil.getDateStr("2020-01-05 23:10:00", "MMM dd, yyyy"));
            assertNull(DateUtil.getDateStr("yesterday", "MMM dd, yyyy"));
            // The language decides the pattern: sv gives the ISO form, en the short month form.
            assertEquals("2020-01-05", DateUtil.getDateStr(ctx, "2020-01-05 10:00:00", "sv"));
            assertEquals("Jan 5, 2020", DateUtil.getDateStr(ctx, "2020-01-05 10:00:00", "en"));
            assertEquals("Jan 5, 2020", DateUtil.getChatDate("2020-01-05 23:10:00"));
            // The string is read as UTC and shown in local time: 14:30 UTC plus two hours is 04:30
            // PM.
            assertEquals("04:30 PM", DateUtil.getFormatedTime("2020-01-05 14:30:00"));
            // Read as UTC: 2020-01-01 00:00 UTC is 1577836800000 ms, plus four days (345600000)
            // and ten hours (36000000) gives 1578218400000.
            assertEquals(1578218400000L, DateUtil.getCurrentFromUTCDate("2020-01-05 10:00:00"));

            long now = System.currentTimeMillis();
            // A time two hours ago, sent through the UTC string form and back, must come out as
            // HOUR with a difference of 2.
            DateUtil.TimeStamp stamp = DateUtil.getDiffTime(new Date(DateUtil.getCurrentLongDate(DateUtil.getUTCDate(now - 7200000))));
            assertEquals(DateUtil.TimeStamp.HOUR, stamp);
            assertEquals(2, stamp.getDiffTime());
            stamp = DateUtil.getDiffTime(DateUtil.getUTCDate(now - 3 * 86400000L));
            assertEquals(DateUtil.TimeStamp.DAY, stamp);
            assertEquals(3, stamp.getDiffTime());
            // GMT+14:00 and GMT-12:00 are 26 hours apart, so at any instant their calendar dates
            // differ.
            assertNotEquals(DateUtil.getCurrentDate(ctx, TimeZone.getTimeZone("GMT+14:00")),
                    DateUtil.getCurrentDate(ctx, TimeZone.getTimeZone("GMT-12:00")));
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
            // Stockholm is UTC+1 in January and UTC+2 in July, so the same 14:30 UTC gives 03:30
            // PM and 04:30 PM.
            assertEquals("03:30 PM", DateUtil.getFormatedTime("2020-01-05 14:30:00"));
            assertEquals("04:30 PM", DateUtil.getFormatedTime("2020-07-05 14:30:00"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void replyStatusDecidesSuccessDataAndNotAllowed() {
        // Each status from -2 to 2 is checked: success from 0 up, data from 1 up, no body only at
        // 0, not allowed only at -2.
        for (int status = -2; status <= 2; status++) {
            BaseHttpResponse<?, ?> reply = new Gson().fromJson("{\"head\":{\"status\":" + status + ",\"msg\":\"m\"}}",
                    BaseHttpResponse.class);
            assertEquals(Arrays.asList(status >= 0, status >= 1, status == 0, status == -2, "m"), Arrays.asList(
                    reply.isSuccess(), reply.isDoneData(), reply.isDoneNoBody(), reply.isNotAllowedNW(), reply.getHead().getMessage()));
        }
        // A reply with no head answers false to every check instead of throwing.
        BaseHttpResponse<?, ?> headless = new Gson().fromJson("{}", BaseHttpResponse.class);
        assertFalse(headless.isSuccess() || headless.isDoneData() || headless.isDoneNoBody() || headless.isNotAllowedNW());
    }

    @Test
    public void savedLoginIsTheOnlyLoggedInUserAndMergesOnReturn() {
        UserRealmHelper users = UserRealmHelper.getInstance();
        // Starts from an empty realm, so users left by other tests cannot change the counts below.
        users.getRealm().executeTransaction(realm -> realm.deleteAll());
        List<Boolean> isNew = new ArrayList<>();
        UserBase first = user(1, "t1", "a@mail.se");
        first.setLangId(2910);
        users.saveWOKerLogin(first, isNew::add);
        users.saveWOKerLogin(user(2, "t2", "b@mail.se"), isNew::add);
        users.saveWOKerLogin(user(1, "t3", null), isNew::add);
        assertEquals(Arrays.asList(true, true, false), isNew);
        assertEquals(1, users.getLoggedInWOKer().getId());
        assertEquals("a@mail.se", users.getLoggedInWOKer().getEmail());
        assertEquals(2910, (int) users.getLoggedInWOKer().getLangId());
        assertEquals("t3", users.getWOKerToken());
        assertEquals(1, users.getRealm().where(UserBase.class).equalTo("loggedIn", true).findAll().size());

        // updateWOKerToken replaces the token of the logged-in row in place.
        users.updateWOKerToken("t4");
        assertEquals("t4", users.getWOKerToken());
        // Logout clears the logged-in user and its copy but keeps both stored rows.
        users.logout();
        assertNull(users.getLoggedInWOKer());
        assertNull(users.getWOKerBaseCopy());
        assertEquals(2, users.queryAll(UserBase.class).size());
    }

    @Test
    public void categoriesFallBackToEnglishAndReportFailures() {
        StandInServer server = TestSupport.server();
        BaseActivity home = (BaseActivity) TestSupport.login(server, "categories@players.test", "secret1");
        List<String> got = new ArrayList<>();
        SimpleTaskCallback<List<Category>> names = new SimpleTaskCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> result) {
                got.add(result.get(0).getName());
            }

            @Override
            public void onError(String msg) {
                got.add("error");
            }
        };
        try {
            // cats/2910 is made to fail with code 200; the manager still succeeds, and the first
            // category name is the English one.
            server.fail("cats/2910", 200);
            CategoryManager.getCategories(home, 2910, names);
            TestSupport.waitFor("English categories", () -> got.size() == 1);
            // A 500 on cats/2911 reaches onError instead.
            server.fail("cats/2911", 500);
            CategoryManager.getCategories(home, 2911, names);
            TestSupport.waitFor("the error", () -> got.size() == 2);
        } finally {
            // Code 0 clears each failure so later tests see normal replies; this sits in finally
            // so it also runs when a wait times out.
            server.fail("cats/2910", 0);
            server.fail("cats/2911", 0);
        }
        assertEquals(Arrays.asList("General Knowledge", "error"), got);
    }

    @Test
    public void awardResourcesGoInABundle() throws Exception {
        AwardResources awards = new AwardResources();
        awards.setMdpi(new AwardResources.AwardURL());
        // Writing throws NotSerializableException if AwardResources or the nested AwardURL cannot
        // be serialized, which putting it in a Bundle as a Serializable requires.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(awards);
    }

    private void sim(String iso) {
        // Sets the SIM country ISO that the login and sign-up builders read for their country
        // keys.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    /**
     * A minimal user with id, token and email only, so the merge test can see which stored fields
     * a later save keeps.
     */
    private static UserBase user(long id, String token, String email) {
        UserBase user = new UserBase();
        user.setId(id);
        user.setToken(token);
        user.setEmail(email);
        return user;
    }
}
