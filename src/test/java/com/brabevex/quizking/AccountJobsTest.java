/*
 * Exercises each account job from the login screen under Robolectric. Every test builds
 * LoginViewPagerActivity afresh with no Facebook access token, taps real views through TestSupport
 * and waits for the next activity or dialog. It then checks the outcome both in the app
 * (UserManager, the locale, dialogs) and on the server. Facebook and Google sign-in are set up
 * through system properties, which the teardown clears. The private helpers type into the
 * launcher's fields, press register and read back the form's message, and wait for the language
 * choice that follows a first login.
 */
package com.brabevex.quizking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.ui.activity.LoginViewPagerActivity;
import com.brabevex.standin.StandInServer;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J2-J10: the account jobs from the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Accounts made in one test can already exist in another, which is why j4 checks userId before
     * calling createUser.
     */
    private StandInServer server;
    private LoginViewPagerActivity launcher;

    @Before
    public void openLoginScreen() {
        server = TestSupport.server();
        // Drops any Facebook token left by an earlier test before the login screen is built, so
        // each test starts signed out.
        AccessToken.setCurrentAccessToken(null);
        launcher = Robolectric.buildActivity(LoginViewPagerActivity.class).setup().visible().get();
        // Lets the screen's start-up work and animations settle before the first tap.
        TestSupport.idle(700);
    }

    @After
    public void forgetAccounts() {
        // Only the ids are cleared; the other account properties stay set, but j6 and j7 set every
        // one they use again before tapping.
        System.clearProperty("facebook.account.id");
        System.clearProperty("google.account.id");
    }

    @Test
    public void j2HelpSlidesFollowTheIndicator() {
        ViewPager pager = launcher.findViewById(R.id.viewPager);
        ViewGroup indicator = launcher.findViewById(R.id.indicator);
        // One indicator dot per help slide, so index 11 is the last slide.
        assertEquals(12, indicator.getChildCount());
        pager.setCurrentItem(11);
        TestSupport.idle(1000);
        // FragmentPagerAdapter tags each page as "android:switcher:<pager id>:<position>", which
        // finds the fragment now at position 11.
        Fragment page = launcher.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":11");
        assertEquals(launcher.getString(R.string.help_text_11), ((TextView) page.getView().findViewById(R.id.helpTextView)).getText().toString());
        // The dot of the current slide is drawn more opaque than the others.
        assertTrue(indicator.getChildAt(11).getAlpha() > indicator.getChildAt(0).getAlpha());
    }

    @Test
    public void j3SignUpFormChecksThenCreatesAccount() {
        TestSupport.click(launcher, R.id.signup_Btn);
        TestSupport.idle(100);
        // Each register() shows only the first failing check: terms not accepted, then empty
        // fields, then passwords that differ ("pass12" against "pass13"), then an email with no
        // valid form ("nina.lind").
        assertEquals(launcher.getString(R.string.accept_terms_of_service_to_proceed), register());
        TestSupport.click(launcher, R.id.signup_checkbox);
        assertEquals(launcher.getString(R.string.data_not_complete), register());
        fillSignUp("nina.lind", "pass13");
        assertEquals(launcher.getString(R.string.password_not_matched), register());
        type(R.id.re_password_ET, "pass12");
        assertEquals(launcher.getString(R.string.invalid_email), register());
        type(R.id.email_ET, "nina.lind@players.test");
        // With every check passing no message dialog appears, so register is clicked directly
        // rather than through register(), which would dismiss and read a dialog.
        TestSupport.click(launcher, R.id.registerBtn);
        TestSupport.waitForNext(launcher, MainActivityProfileHeader.class);
        // userId is negative for an unknown email and positive once the account exists.
        assertTrue(server.userId("nina.lind@players.test") > 0);
        // A first login after sign-up asks for a language; this only waits for the dialog to show.
        languageDialog();
    }

    @Test
    public void j4SignInShowsServerMessageThenLogsIn() {
        // The account may already exist, and createUser is only called when it does not.
        if (server.userId("sign.in@players.test") < 0) {
            server.createUser("sign.in@players.test", "right1", "Sig", "In");
        }
        TestSupport.click(launcher, R.id.login_btn);
        TestSupport.idle(100);
        // The e-mail is typed with a capital S, yet the final assertion expects the stored account
        // e-mail in lower case.
        type(R.id.email_ET, "Sign.In@players.test");
        type(R.id.password_ET, "wrong1");
        TestSupport.click(launcher, R.id.signin_Btn);
        // The server's own message must reach the user unchanged, through the tvMessage view of a
        // custom toast.
        TestSupport.waitFor("server message", () -> ShadowToast.getLatestToast() != null
                && "Wrong e-mail or password".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString()));
        type(R.id.password_ET, "right1");
        TestSupport.click(launcher, R.id.signin_Btn);
        TestSupport.waitForNext(launcher, MainActivityProfileHeader.class);
        assertEquals("sign.in@players.test", UserManager.getUser().getEmail());
    }

    @Test
    public void j5ForgotPasswordOpensItsPage() {
        TestSupport.click(launcher, R.id.login_btn);
        TestSupport.idle(100);
        TestSupport.click(launcher, R.id.signin_forgot_pwd);
        // The forgotten-password link leaves the app through an ACTION_VIEW intent to a web page
        // instead of opening a screen of its own.
        Intent page = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.quizsite.example/quiz/2_5/forget_password", page.getDataString());
    }

    @Test
    public void j6FacebookSignUpCreatesAccount() {
        // The Facebook id asserted after sign-up must be the one given here.
        System.setProperty("facebook.account.id", "200002");
        System.setProperty("facebook.account.token", "token-200002");
        TestSupport.click(launcher, R.id.FBLoginBtn);
        TestSupport.waitForNext(launcher, MainActivityProfileHeader.class);
        assertEquals("200002", UserManager.getUser().getFacebookID());
        languageDialog();
    }

    @Test
    public void j7GoogleSignInThroughItsScreen() {
        System.setProperty("google.account.id", "g-7001");
        System.setProperty("google.account.idToken", "id-token-7001");
        System.setProperty("google.account.email", "greta.gray@players.test");
        System.setProperty("google.account.givenName", "Greta");
        System.setProperty("google.account.familyName", "Gray");
        TestSupport.click(launcher, R.id.sign_in_google);
        // Google sign-in starts SignInHubActivity for a result. That activity is built with the
        // same intent, and its result code and data are handed back to the launcher the way the
        // system would deliver them.
        Intent signIn = shadowOf(launcher).getNextStartedActivity();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        shadowOf(launcher).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        TestSupport.waitForNext(launcher, MainActivityProfileHeader.class);
        assertEquals("g-7001", UserManager.getUser().getGoogleID());
        // isLogin confirms the signed-in user is treated as logged in, beyond the Google id being
        // stored.
        assertTrue(UserManager.isLogin(UserManager.getUser()));
        // Sign-in also creates a server account under the Google e-mail.
        assertTrue(server.userId("greta.gray@players.test") > 0);
    }

    @Test
    public void j8FirstLoginLanguageRestartsInIt() {
        TestSupport.click(launcher, R.id.signup_Btn);
        TestSupport.idle(100);
        TestSupport.click(launcher, R.id.signup_checkbox);
        fillSignUp("lena.berg@players.test", "pass12");
        TestSupport.click(launcher, R.id.registerBtn);
        MainActivityProfileHeader home = TestSupport.waitForNext(launcher, MainActivityProfileHeader.class);
        // Kept to show that changing the language issues a new token.
        String token = UserManager.getUser().getToken();
        AlertDialog dialog = languageDialog();
        ListView list = dialog.getListView();
        // Selects the entry whose Language abbreviation is "de"; the adapter items are Language
        // objects.
        for (int i = 0; i < list.getCount(); i++) {
            if ("de".equals(((Language) list.getItemAtPosition(i)).getAbbreviation())) {
                list.performItemClick(null, i, i);
            }
        }
        // Confirming the choice restarts the home screen, so the next activity is awaited from the
        // old home.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivityProfileHeader restarted = TestSupport.waitForNext(home, MainActivityProfileHeader.class);
        assertEquals("de", LocaleHelper.getLanguage(restarted));
        assertEquals(2911, (int) UserManager.getUser().getLangId());
        assertNotEquals(token, UserManager.getUser().getToken());
        // Gives the restarted screen time to lay out its help pager before reading it.
        TestSupport.idle(500);
        ViewPager help = restarted.findViewById(R.id.helpViewPager);
        assertEquals(11, help.getAdapter().getCount());
        // instantiateItem returns the page fragment at position 0 without scrolling the pager.
        Fragment first = (Fragment) help.getAdapter().instantiateItem(help, 0);
        assertEquals(restarted.getString(R.string.help_text_1), ((TextView) first.getView().findViewById(R.id.helpTextView)).getText().toString());
    }

    @Test
    public void j9StaleTokenIsRefreshedOnceThenRefusalLogsOut() {
        TestSupport.login(server, "stale@players.test", "secret1");
        String token = UserManager.getUser().getToken();
        // Makes the server reject the current token; the app must fetch a new one on its own.
        server.expireTokens(UserManager.getUser().getId());
        TestSupport.waitFor("a new token", () -> !token.equals(UserManager.getUser().getToken()));
        // After the refresh succeeds, the user must still be logged in a second later.
        TestSupport.idle(1000);
        assertNotNull(UserManager.getUser());
        // Overwriting the stored login hash leaves the app no usable credentials, so the next
        // expiry ends in a refused refresh and a logout.
        UserRealmHelper.getInstance().executeWOKerTransaction(w -> w.setLoginHash("changed elsewhere"));
        server.expireTokens(UserManager.getUser().getId());
        TestSupport.waitFor("logout", () -> UserManager.getUser() == null);
    }

    @Test
    public void j9FailedRefreshFailsTheRequestAndRefusedRefreshLogsOut() {
        BaseActivity home = (BaseActivity) TestSupport.login(server, "refused@players.test", "secret1");
        List<String> errors = new ArrayList<>();
        // Records only error messages, so the test can see which error the failed refresh reports.
        SimpleRequestResult<Void, Void> request = new SimpleRequestResult<Void, Void>() {
            @Override
            public void onError(String msg) {
                errors.add(msg);
            }
        };
        try {
            // A 500 from the token endpoint fails the refresh: the pending request gets the
            // generic error but the user stays logged in. The 401 below is a refusal and logs out.
            server.fail("user/token", 500);
            server.expireTokens(UserManager.getUser().getId());
            // Building the handler sends the request; the expired token makes it go through the
            // failing refresh.
            new WOKAsyncTask.WOKAsyncTaskHandler<>(home, APIManager.build(CommonAPI.ONLINE_COUNT), request);
            TestSupport.waitFor("the refresh's error", () -> errors.contains(home.getString(R.string.something_goes_wrong)));
            server.fail("user/token", 401);
            new WOKAsyncTask.WOKAsyncTaskHandler<>(home, APIManager.build(CommonAPI.ONLINE_COUNT), request);
            TestSupport.waitFor("logout", () -> UserManager.getUser() == null);
        } finally {
            // Passing 0 switches the failure off again, so later tests meet a working token
            // endpoint even if this one fails.
            server.fail("user/token", 0);
        }
    }

    @Test
    public void j10LogoutReturnsToLoginScreen() {
        MainActivityProfileHeader home = (MainActivityProfileHeader) TestSupport.login(server, "leaving@players.test", "secret1");
        // Opens settings, whose logout button asks for confirmation in an AlertDialog.
        TestSupport.click(home, R.id.menu_settings);
        TestSupport.idle(500);
        TestSupport.click(home, R.id.logout_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out must lead back to the login screen and clear the current user.
        TestSupport.waitForNext(home, LoginViewPagerActivity.class);
        assertNull(UserManager.getUser());
    }

    /**
     * The first password is always "pass12", so passing another repeated password produces the
     * mismatch case.
     */
    private void fillSignUp(String email, String repeatedPassword) {
        type(R.id.first_name_ET, "Nina");
        type(R.id.last_name_ET, "Lind");
        type(R.id.email_ET, email);
        type(R.id.password_ET, "pass12");
        type(R.id.re_password_ET, repeatedPassword);
    }

    /**
     * Looks the field up in the launcher, so it reaches whichever form page is showing.
     */
    private void type(int id, String text) {
        ((EditText) launcher.findViewById(id)).setText(text);
    }

    /** Clicks register and returns the message the form showed. */
    private String register() {
        // Any check that fails shows its message in a dialog. It is dismissed before being read,
        // so no dialog stays open, and its views can still be found afterwards.
        TestSupport.click(launcher, R.id.registerBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    private static AlertDialog languageDialog() {
        // Other dialogs can appear first, so this waits until the latest dialog is an AlertDialog
        // that is showing.
        TestSupport.waitFor("language dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
