/*
 * Checks the app's start path under Robolectric. A user is first logged in against a fresh
 * StandInServer, so the app holds a stored user. Then the activity the manifest marks as launcher
 * is started. The test waits until that first screen moves on to the main screen by itself, with
 * no login input.
 */
package com.brabevex.quizking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the manifest's launcher opens; with a stored user its first page logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLogsInStoredUserAndOpensMainScreen() throws Exception {
        StandInServer server = TestSupport.server();
        TestSupport.login(server, "start@players.test", "secret1");
        assertEquals("start@players.test", UserManager.getUser().getEmail());

        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The launcher class comes from the package manager's MAIN/LAUNCHER resolution rather than
        // a fixed name, so the test follows whichever activity the manifest declares.
        String name = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        Activity launcher = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main)
                .setup().visible().get();

        MainActivityProfileHeader home = TestSupport.waitForNext(launcher, MainActivityProfileHeader.class);
        assertNotNull(home.findViewById(R.id.recyclerview));
    }
}
