package com.brabevex.quizking;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.realm.WOKUserModule;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.ui.activity.LoginViewPagerActivity;
import com.brabevex.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/** Shared steps of the job tests: the stand-in server, the looper, a logged-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the stand-in server, points the app at it and forgets any stored user. */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        server.setSystemProperties();
        Realm users = Realm.getInstance(new RealmConfiguration.Builder().name("wok_user.realm")
                .modules(new WOKUserModule()).build());
        users.executeTransaction(realm -> realm.deleteAll());
        return server;
    }

    /** Runs the main looper (and the app clock) while background threads work. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(20);
        }
    }

    /** The next activity the app started, created and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Waits until the app starts an activity of the given type, then opens it. */
    public static <T extends Activity> T waitForNext(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /**
     * Logs in through the app's own login call from the launcher screen, as a stored user would,
     * creating the account on the stand-in server first; returns the screen the login opened.
     */
    public static Activity login(StandInServer server, String email, String password) {
        if (server.userId(email) < 0) {
            server.createUser(email, password, "Test", "Player");
        }
        LoginViewPagerActivity launcher = Robolectric.buildActivity(LoginViewPagerActivity.class).setup().get();
        UserBase user = new UserBase();
        user.setLoginHash(WOKUtils.md5LoginHash(email, password));
        user.setLoginPassword(WOKUtils.md5LoginPassword(password));
        UserManager.login(launcher, user, launcher);
        return waitForNext(launcher, com.brabevex.quizking.common.ui.MainActivityProfileHeader.class);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** The latest toast's text: the app's own toast view, else a plain text toast. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView own = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tvMessage);
        return own != null ? own.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
