/*
 * Checks settings features end to end under Robolectric against the server from TestSupport:
 * profile edits, avatar uploads, password change, app and battle language, the instructions pager,
 * help and sharing targets, and the exit prompt. Most tests begin with settings(), which logs in a
 * given address and opens the settings menu. The avatar test chains choose, picture, send and
 * upload: the picker's intent is captured, a PNG is written where the app reads it, the result is
 * fed back, and then the crop activity and AvatarUploaderService are run by hand. Server state is
 * read back through player() and compared with the local user from UserManager.
 */
package com.brabevex.quizking;

import static com.brabevex.quizking.TestSupport.click;
import static com.brabevex.quizking.TestSupport.idle;
import static com.brabevex.quizking.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.adapter.LanguagesAdapter;
import com.brabevex.corelibrary.service.AvatarUploaderService;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.ui.fragment.EditUserProfileFragment;
import com.brabevex.quizking.ui.fragment.HelpFragment;
import com.brabevex.quizking.ui.fragment.LanguageFragment;
import com.brabevex.standin.StandInServer;
import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/** J39-J49: profile, avatar, password, languages, help, sharing and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Fill colour of every test picture, so the uploaded avatar can be checked by its centre
     * pixel.
     */
    private static final int PICKED = Color.rgb(200, 40, 40);

    @Test
    public void j39EditProfileSendsNamePlaceAndVisibility() {
        StandInServer server = TestSupport.server();
        Activity home = settings(server, "profile@players.test");
        click(home, R.id.edit_profile_btn);
        // Leaving before the place has loaded saves without it.
        click(TestSupport.next(home, MainActivitySubHeader.class), R.id.edit_profile_save_btn);
        // The second edit starts only once the user has a stored location.
        waitFor("stored location", () -> UserManager.getUser().getLocation() != null);
        click(home, R.id.edit_profile_btn);
        MainActivitySubHeader edit = TestSupport.next(home, MainActivitySubHeader.class);
        ((EditText) edit.findViewById(R.id.edit_profile_first_name_ET)).setText("Ada");
        // pick polls each list until it holds the name, so country, state and city are chosen one
        // after another in that order.
        pick(edit, R.id.edit_profile_country_spinner, "United States");
        pick(edit, R.id.edit_profile_states_spinner, "California");
        pick(edit, R.id.edit_profile_city_spinner, "San Francisco");
        // Each switch is tapped once; the wait below expects both visibilities to end at 0 on the
        // server.
        click(edit, R.id.switch_map);
        click(edit, R.id.switch_scoreboard);
        click(edit, R.id.edit_profile_save_btn);
        waitFor("saved name", () -> "Ada".equals(UserManager.getUser().getFirstName()));
        long uid = UserManager.getUser().getId();
        // The sum of the two flags being 0 is taken to mean both are off.
        waitFor("hidden", () -> server.player(uid).get("map_visibility").getAsInt() + server.player(uid).get("scoreboard_visibility").getAsInt() == 0);
        JsonObject p = server.player(uid);
        // Joins the name and the three place ids into one string so a failure shows all four
        // values at once.
        assertEquals("Ada 254 1 101", p.get("fn").getAsString() + " " + p.get("cid") + " " + p.get("stid") + " " + p.get("citid"));
        assertEquals(101, UserManager.getUser().getLocation().getCityId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j40AvatarFromHeaderGalleryAndProfileCamera() throws Exception {
        StandInServer server = TestSupport.server();
        BaseActivity home = (BaseActivity) settings(server, "avatar@players.test");
        long uid = UserManager.getUser().getId();
        // Tapping the header avatar opens the add-photo dialog, whose second item is the gallery.
        home.findViewById(R.id.main_header_user_avatar_layout).findViewById(R.id.avatarPic).performClick();
        Intent gallery = choose(home, 1);
        // A 480x320 picture in the cache directory is returned as the gallery's pick.
        File picked = picture(new File(home.getCacheDir(), "picked.png"));
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String first = upload(server, home, uid);
        // Downloads the uploaded avatar: the 480x320 source must come back as 320x320 with the
        // centre pixel at (160, 160) still PICKED.
        Bitmap sent = BitmapFactory.decodeStream(new URL(first).openStream());
        assertEquals("320x320 " + PICKED, sent.getWidth() + "x" + sent.getHeight() + " " + sent.getPixel(160, 160));
        home.findViewById(R.id.main_header_user_avatar_layout).findViewById(R.id.avatarPic).performClick();
        gallery = choose(home, 1);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        shadowOf(home).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull("a cancelled gallery crops nothing", shadowOf(home).getNextStartedActivity());

        click(home, R.id.edit_profile_btn);
        MainActivitySubHeader edit = TestSupport.next(home, MainActivitySubHeader.class);
        // Registers an activity for ACTION_IMAGE_CAPTURE so the package manager finds a camera for
        // the editor's capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A null result intent is enough, since shoot already wrote the picture at the requested
        // output location.
        shadowOf(edit).receiveResult(shoot(edit), Activity.RESULT_OK, null);
        // A second upload must give the user a different avatar than the gallery one.
        assertFalse(first.equals(upload(server, edit, uid)));

        // The next update/pic request is answered with status 500.
        server.fail("update/pic", 500);
        shadowOf(edit).receiveResult(shoot(edit), Activity.RESULT_OK, null);
        send(edit);
        idle(300);
        server.fail("update/pic", 0);
        // Finds the profile editor among the fragments; get() throws if it is absent.
        View spinner = edit.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof EditUserProfileFragment)
                .findFirst().get().getView().findViewById(R.id.avatar_progress);
        // After the refused upload the avatar progress view must be hidden, not left spinning.
        assertEquals("spinner after a refused upload", View.GONE, spinner.getVisibility());
    }

    @Test
    public void j41ChangePasswordChecksTheFormAndUpdatesTheLoginHash() {
        StandInServer server = TestSupport.server();
        Activity home = settings(server, "password@players.test");
        click(home, R.id.change_password_btn);
        idle(300);
        ((EditText) home.findViewById(R.id.change_pwd_old_password_ET)).setText("secret1");
        ((EditText) home.findViewById(R.id.change_pwd_new_password_ET)).setText("secret2");
        EditText confirm = home.findViewById(R.id.change_pwd_confirm_password_ET);
        // A confirmation that differs from the new password must be refused with the not-matched
        // message.
        confirm.setText("secret3");
        click(home, R.id.change_pwd_save_btn);
        assertEquals(home.getString(R.string.change_pwd_not_matched), message(ShadowAlertDialog.getLatestAlertDialog()));
        confirm.setText("secret2");
        click(home, R.id.change_pwd_save_btn);
        // The expected hash is built from the address and the new password the same way WOKUtils
        // does for login.
        String hash = WOKUtils.md5LoginHash("password@players.test", "secret2");
        waitFor("new login hash", () -> hash.equals(UserManager.getUser().getLoginHash()));
        // The map visibility, true before, must survive the password update.
        assertTrue("a password change keeps the map visibility", UserManager.getUser().isMapVisibility());
        // Logging in with the new password is the final check.
        TestSupport.login(server, "password@players.test", "secret2");
    }

    @Test
    public void j42AppLanguageRestartsTheScreenInIt() {
        // language() selects Swedish in the app language spinner.
        Activity home = language(settings(TestSupport.server(), "applang@players.test"), R.id.app_lang_btn, R.id.app_lang_spinner, R.id.app_lang_save_btn, WOKLanguages.SV);
        click(home, R.id.app_lang_save_btn);
        // Saving finishes the current screen, and a new MainActivityProfileHeader takes its place.
        assertTrue(home.isFinishing());
        Activity again = TestSupport.next(home, MainActivityProfileHeader.class);
        // The new screen's first locale and its settings menu label must both be Swedish.
        assertEquals("sv", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Inställningar", TestSupport.text(again, R.id.menu_settings));
    }

    @Test
    public void j43BattleLanguageIsSentAndKept() {
        StandInServer server = TestSupport.server();
        BaseActivity home = (BaseActivity) language(settings(server, "battlelang@players.test"), R.id.question_lang_btn, R.id.lang_spinner, R.id.qest_lang_save_btn, WOKLanguages.GR);
        click(home, R.id.qest_lang_save_btn);
        // Saving returns to LanguageFragment; only then are the server and the local user
        // compared.
        waitFor("back to the language menu", () -> home.getCurrentFragment() instanceof LanguageFragment);
        // Server and local user must hold the same language id.
        assertEquals(2911, server.player(UserManager.getUser().getId()).get("lngid").getAsInt());
        assertEquals(2911, (int) UserManager.getUser().getLangId());
    }

    @Test
    public void j44InstructionsShowElevenPages() {
        Activity home = TestSupport.login(TestSupport.server(), "instructions@players.test", "secret1");
        click(home, R.id.menu_help);
        idle(500);
        ViewPager pager = home.findViewById(R.id.helpViewPager);
        // The help pager must hold eleven pages; index 10 is the last.
        assertEquals(11, pager.getAdapter().getCount());
        pager.setCurrentItem(10);
        idle(500);
        // instantiateItem gives back the fragment the pager already holds for that position, so
        // its view can be read.
        Fragment last = (Fragment) pager.getAdapter().instantiateItem(pager, 10);
        assertEquals(home.getString(R.string.help_text_11), ((TextView) last.getView().findViewById(R.id.helpTextView)).getText().toString());
        // Leaving the instructions takes their pages with them.
        home.onBackPressed();
        idle(300);
        // No HelpFragment may remain in the fragment manager after back.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            assertFalse(f instanceof HelpFragment);
    }

    @Test
    public void j45j47j48HelpSupportOtherAppsAndLinks() {
        Activity home = settings(TestSupport.server(), "support@players.test");
        // links() joins span targets in span order, so the terms link must come before the privacy
        // link.
        assertEquals("http://quizapp.example/terms-of-service http://quizapp.example/privacy-policy", links(home, R.id.tvTermsAndPrivacy));
        assertEquals("https://creativecommons.org/licenses/by-sa/3.0", links(home, R.id.wikipedia_image_License_tv));
        assertTrue(links(home, R.id.wikipedia_content_License_tv).startsWith("https://en.m.wikipedia.org/wiki/Wikipedia:Text_of_Creative"));
        // One shadow is kept so each getNextStartedActivity call takes the next intent the screen
        // started.
        ShadowActivity shadow = shadowOf(home);
        click(home, R.id.help_btn);
        idle(300);
        assertEquals("Version: 1.0", TestSupport.text(home, R.id.versionTV));
        click(home, R.id.comments_btn);
        // The feedback mail intent's first recipient is checked.
        assertEquals("support@helpdesk.example", shadow.getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The help screen is opened again before its FAQ and support buttons are tapped.
        click(home, R.id.help_btn);
        idle(300);
        click(home, R.id.btnHelpFaq);
        assertEquals("http://www.sample-trivia.example/en/help-faq", shadow.getNextStartedActivity().getDataString());
        click(home, R.id.btnHelpEmailSupport);
        assertEquals(Intent.ACTION_SEND, shadow.getNextStartedActivity().getAction());
        click(home, R.id.menu_other_apps);
        assertEquals("market://search?q=Sample Studio Ltd", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void j46LoveTheAppRatesAndSharesOnFacebookAndTwitter() {
        StandInServer server = TestSupport.server();
        Activity home = settings(server, "love@players.test");
        click(home, R.id.help_btn);
        idle(300);
        click(home, R.id.love_btn);
        idle(300);
        click(home, R.id.rate_btn);
        String store = "https://play.google.com/store/apps/details?id=com.brabevex.quizking";
        assertEquals(store, shadowOf(home).getNextStartedActivity().getDataString());
        // The property is set only around the Facebook share and cleared in finally, with a
        // logout, so later tests in the same JVM do not see either.
        System.setProperty("facebook.account.id", "100001");
        try {
            click(home, R.id.fb_share_btn);
            // The success message appears in a custom toast view, so its tvMessage text is
            // compared.
            waitFor("published", () -> ShadowToast.getLatestToast() != null && ((TextView) ShadowToast.getLatestToast().getView()
                    .findViewById(R.id.tvMessage)).getText().toString().equals(home.getString(R.string.published_successfuly)));
        } finally {
            System.clearProperty("facebook.account.id");
            LoginManager.getInstance().logOut();
        }
        click(home, R.id.twitter_share_btn);
        // The Twitter intent carries the store page in its url query parameter.
        assertEquals(store, shadowOf(home).getNextStartedActivity().getData().getQueryParameter("url"));
        // The server must count exactly one share.
        waitFor("share counted", () -> server.player(UserManager.getUser().getId()).get("shares").getAsInt() == 1);
    }

    @Test
    public void j49BackOnTheMainScreenAsksBeforeLeaving() {
        Activity home = TestSupport.login(TestSupport.server(), "leave@players.test", "secret1");
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.exit_alert_msg), message(exit));
        // Back alone only asks; the screen finishes once the positive button is pressed.
        assertFalse(home.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(home.isFinishing());
    }

    /** Logs in and opens the settings from the drawer. */
    private static Activity settings(StandInServer server, String email) {
        Activity home = TestSupport.login(server, email, "secret1");
        click(home, R.id.menu_settings);
        // Short idle so the settings fragment is in place before the caller taps its buttons.
        idle(300);
        return home;
    }

    /** Opens a language screen, taps save before its list has loaded, then picks the language. */
    private static Activity language(Activity home, int button, int spinnerId, int save, WOKLanguages language) {
        click(home, R.id.lang_setting_btn);
        idle(300);
        click(home, button);
        ((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();
        click(home, save);
        idle(300);
        Spinner spinner = home.findViewById(spinnerId);
        // Polls until the spinner has an adapter, then selects the row whose language id matches.
        waitFor("languages", () -> spinner.getAdapter() != null);
        spinner.setSelection(((LanguagesAdapter) spinner.getAdapter()).getPosition(language.getId()));
        return home;
    }

    /** The targets of the links a text shows, space separated. */
    private static String links(Activity activity, int id) {
        StringBuilder out = new StringBuilder();
        // A span range of 0 to Integer.MAX_VALUE covers the whole text; the cast assumes the text
        // holds spans.
        for (URLSpan span : ((Spanned) ((TextView) activity.findViewById(id)).getText()).getSpans(0, Integer.MAX_VALUE, URLSpan.class)) {
            // Puts a space only between targets, so one link gives just its URL and none gives an
            // empty string.
            out.append(out.length() == 0 ? "" : " ").append(span.getURL());
        }
        return out.toString();
    }

    private static String message(AlertDialog dialog) {
        // Reads the message through the app's own message id.
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Picks a place from an address field's drop-down list, once the list holds it. */
    private static void pick(Activity activity, int id, String name) {
        AutoCompleteTextView field = activity.findViewById(id);
        waitFor(name, () -> position(field.getAdapter(), name) >= 0);
        // A throwaway ListView carries the field's adapter, because the item listener expects an
        // AdapterView; the clicked view is null and the id 0.
        ListView list = new ListView(activity);
        list.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(list, null, position(field.getAdapter(), name), 0);
    }

    private static int position(ListAdapter adapter, String name) {
        // A null adapter or no match gives -1; otherwise the first item whose toString equals the
        // name, e.g. "California".
        for (int k = 0; adapter != null && k < adapter.getCount(); k++) {
            if (adapter.getItem(k).toString().equals(name)) {
                return k;
            }
        }
        return -1;
    }

    /** Takes an item of the add-photo dialog, grants the asked permission; returns the picker's intent. */
    private static Intent choose(Activity host, int item) {
        // Items follow the dialog order: 0 is the camera and 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // Grants the requested permissions to the application and reports them as granted, so the
        // screen goes on to start the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker's intent is returned so a result can be sent back for it.
        return shadowOf(host).getNextStartedActivity();
    }

    /** Opens the camera from the profile editor and leaves a picture where it asked for one. */
    private static Intent shoot(Activity edit) throws Exception {
        click(edit, R.id.edit_profile_take_ypic);
        Intent capture = choose(edit, 0);
        // The capture intent names its output Uri; the picture is written under the same last path
        // segment in the external Pictures directory.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()));
        return capture;
    }

    private static File picture(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A 480x320 ARGB_8888 bitmap filled with PICKED; PNG is lossless, so the colour
            // survives exactly.
            Bitmap picked = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
            picked.eraseColor(PICKED);
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the crop screen and the upload service the host started; returns the avatar the user now has. */
    private static String upload(StandInServer server, Activity host, long uid) {
        send(host);
        // Waits until the server's avatar exists and equals the local user's, so the returned
        // value is the one both sides agree on.
        waitFor("avatar", () -> server.player(uid).has("avatar") && server.player(uid).get("avatar").getAsString().equals(UserManager.getUser().getAvatar()));
        return UserManager.getUser().getAvatar();
    }

    private static void send(Activity host) {
        // The next started activity is taken as the crop request.
        Intent crop = shadowOf(host).getNextStartedActivity();
        // Only create is called; the crop screen's result is read as it stands after creation.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        // Hands the crop result back to the host, which is expected to start the upload service.
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the upload service's handleIntent directly on the test thread.
        Robolectric.buildIntentService(AvatarUploaderService.class, service).create().handleIntent();
    }
}
