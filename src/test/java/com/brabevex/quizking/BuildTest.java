/*
 * Checks under Robolectric that the packaged resources load, and that one call into each of the
 * connection, core and app packages turns fixed input into the expected output.
 */
package com.brabevex.quizking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.util.ApiURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build: the resources APK loads and a class of each package works on its input. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void resourcesAndEachPackageWork() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("QuizKing", context.getString(R.string.app_name));
        assertFalse(WOKUtils.getCountryPlaces(context).isEmpty());

        APIManager api = APIManager.build(ApiURL.CHAT);
        // The null part is left out and the space is percent-encoded, which gives /me/5/a%20b.
        URLUtil.setUrlParam(api, "me", 5, null, "a b");
        assertEquals("/me/5/a%20b", api.getUrlParam());

        // The two emails differ only in case, so the login hash must lowercase the email before
        // hashing it with the hashed password.
        assertEquals(WOKUtils.md5LoginPasswordHashed("user@x.test", WOKUtils.md5LoginPassword("secret")),
                WOKUtils.md5LoginHash("User@X.test", "secret"));
        assertEquals("JS", CoreUtil.getFirstLetters("John Smith"));
    }
}
