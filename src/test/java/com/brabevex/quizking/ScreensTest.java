/*
 * Drives the app under Robolectric with native graphics on a fixed 360x640dp xhdpi screen, opening
 * screens and dialogs against the server from TestSupport and writing a screenshot of each through
 * Launcher. The first test walks the login pager, then logs in and hosts each WOKFragment type
 * outside NOT_IN_DRAWER in one of two header activities. The second test follows a profile into a
 * full battle, then builds the remaining activities directly and opens dialogs one after another.
 * Both rely on shot and dialog to wait before capturing; dialog also dismisses what it captured,
 * so the next wait can only succeed on a newly shown dialog.
 */
package com.brabevex.quizking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brabevex.corelibrary.controller.SharingManager;
import com.brabevex.corelibrary.util.ImageUtil;
import com.brabevex.corelibrary.widget.ButtonItem;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.corelibrary.widget.SnapPreviewActivity;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.CustomViewPager;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.FragmentFactory.WOKFragment;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.ui.activity.BattleActivity;
import com.brabevex.quizking.ui.activity.BattleGraphActivity;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.CategoriesActivity;
import com.brabevex.quizking.ui.activity.ChosenCategoryActivity;
import com.brabevex.quizking.ui.activity.LoginViewPagerActivity;
import com.brabevex.quizking.ui.activity.ProfileActivity;
import com.brabevex.quizking.ui.activity.RoundDetailsActivity;
import com.brabevex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;

/** Every screen and dialog opens with a logged-in user; a screenshot of each goes to target/screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    /**
     * Fragment types hosted by MainActivitySubHeader; the other drawer types go into
     * MainActivityProfileHeader. Only intents for these types get the extras from extras().
     */
    private static final EnumSet<WOKFragment> SUB_HEADER = EnumSet.of(WOKFragment.SCOREBOARD, WOKFragment.CREATE_QUESTION,
            WOKFragment.NEARBY_WOKERS, WOKFragment.EDIT_USER_PROFILE, WOKFragment.CHAT_FRAGMENT, WOKFragment.UPDATE_QUESTION,
            WOKFragment.WIKIPEDIA_SEARCH, WOKFragment.WIKIPEDIA_ARTICLE);
    /**
     * Types the loop skips: the first four are captured while walking the login pager and the last
     * two inside the CREATE_QUESTION branch, under their own file names.
     */
    private static final EnumSet<WOKFragment> NOT_IN_DRAWER = EnumSet.of(WOKFragment.LOGIN, WOKFragment.SIGN_IN,
            WOKFragment.SIGN_UP, WOKFragment.HELP, WOKFragment.WIKI_CREATE_QUESTION, WOKFragment.CONFIRM_CREATE_QUESTION);

    @Test
    public void fragmentScreensOpen() throws Exception {
        // Created first because the login below needs it.
        StandInServer server = TestSupport.server();
        LoginViewPagerActivity login = Robolectric.buildActivity(LoginViewPagerActivity.class).setup().visible().get();
        // shot only idles for a fixed time, so the first page is polled until the sign-up button
        // is shown before the first capture.
        TestSupport.waitFor("login buttons", () -> login.findViewById(R.id.signup_Btn).isShown());
        shot(login, "login", R.id.signup_Btn);
        TestSupport.click(login, R.id.login_btn);
        shot(login, "sign_in", R.id.signin_Btn);
        // Back returns from the sign-in page so the sign-up button can be tapped next.
        login.onBackPressed();
        TestSupport.idle(500);
        TestSupport.click(login, R.id.signup_Btn);
        shot(login, "sign_up", R.id.signup_checkbox);
        ((CustomViewPager) login.findViewById(R.id.viewPager)).setCurrentItem(1);
        // After switching the pager to its second item, the help image is the view that must be
        // shown.
        shot(login, "help", R.id.helpImageView);

        // Logs in a fresh account; the returned activity serves only as the Context for the
        // intents built in the loop.
        Activity home = TestSupport.login(server, "screens@players.test", "secret1");
        for (WOKFragment type : WOKFragment.values()) {
            if (NOT_IN_DRAWER.contains(type)) {
                continue;
            }
            // Picks the host from SUB_HEADER; the fragment type then travels as a Serializable
            // enum extra under wok_fragment_type.
            Class<? extends Activity> host = SUB_HEADER.contains(type) ? MainActivitySubHeader.class : MainActivityProfileHeader.class;
            Intent intent = new Intent(home, host).putExtra("wok_fragment_type", type);
            if (host == MainActivitySubHeader.class) {
                extras(intent);
            }
            Activity activity = Robolectric.buildActivity(host, intent).setup().visible().get();
            // The file name is the enum name in lower case, e.g. SCOREBOARD gives scoreboard.
            shot(activity, type.name().toLowerCase(), R.id.nav_drawer_frame_container);
            // Compares classes only: a fresh instance from FragmentFactory gives the class
            // expected for the type, and the fragment in the drawer frame must have that class.
            assertEquals(type.name(), FragmentFactory.getInstence(type).getClass(), fragment(activity).getClass());
            if (type == WOKFragment.CREATE_QUESTION) {
                // The wiki button opens WIKI_CREATE_QUESTION inside this host; back returns to the
                // form before it is filled.
                TestSupport.click(activity, R.id.wiki_ico_Btn);
                shot(activity, "wiki_create_question", R.id.createQuestionViewPager);
                activity.onBackPressed();
                TestSupport.idle(300);
                // Fills the question and all four answers before saving, after which the
                // confirmation screen with its back button is expected.
                for (int id : new int[]{R.id.question_ET, R.id.answer1_ET, R.id.answer2_ET, R.id.answer3_ET, R.id.answer4_ET}) {
                    ((android.widget.EditText) activity.findViewById(id)).setText("Text " + id);
                }
                TestSupport.click(activity, R.id.save_btn);
                shot(activity, "confirm_create_question", R.id.onSave_back_btn);
            }
            if (type == WOKFragment.WIKIPEDIA_SEARCH) {
                ((android.widget.EditText) fragment(activity).getView().findViewById(R.id.searchET)).setText("Sweden");
                shot(activity, "wikipedia_search_results", R.id.picIV);
                // A long press on the first result picture opens the commons info dialog.
                activity.findViewById(R.id.picIV).performLongClick();
                // Waits until the dialog's name field holds more than six characters, so the
                // capture is taken once that text has been filled in.
                TestSupport.waitFor("commons info", () -> ShadowDialog.getLatestDialog() != null && ((android.widget.TextView)
                        ShadowDialog.getLatestDialog().findViewById(R.id.wiki_common_nameTV)).getText().length() > 6);
                dialog("dialog_wiki_common");
            }
        }
    }

    @Test
    public void activitiesAndDialogsOpen() throws Exception {
        StandInServer server = TestSupport.server();
        // Cast to BaseActivity because the SharingAction below returns home from getCoreInterface.
        BaseActivity home = (BaseActivity) TestSupport.login(server, "screens2@players.test", "secret1");
        // Opens the profile of another account that the server already knows.
        UserManager.showUserProfile(home, server.userId("alice.andersson@players.test"));
        ProfileActivity profile = TestSupport.waitForNext(home, ProfileActivity.class);
        shot(profile, "profile", R.id.profile_detail_play_wait_btn);
        TestSupport.click(profile, R.id.show_top_battles_btn);
        dialog("dialog_top_battles");
        TestSupport.click(profile, R.id.show_category_Wokbits_btn);
        // Each button opens a dialog that dialog() captures and dismisses, so the profile is
        // tappable again.
        dialog("dialog_category_wokbits");

        TestSupport.click(profile, R.id.profile_detail_play_wait_btn);
        CategoriesActivity categories = TestSupport.waitForNext(profile, CategoriesActivity.class);
        shot(categories, "categories", R.id.category_1);
        // The all-categories button is expected to bring up the purchase dialog.
        TestSupport.click(categories, R.id.btnAllCategories);
        dialog("dialog_purchase");
        TestSupport.click(categories, R.id.category_1);
        ChosenCategoryActivity chosen = TestSupport.waitForNext(categories, ChosenCategoryActivity.class);
        shot(chosen, "chosen_category", R.id.category_format_TV);
        // No tap is needed here: the battle follows the chosen-category screen on its own.
        BattleActivity battle = TestSupport.waitForNext(chosen, BattleActivity.class);
        shot(battle, "battle", R.id.tvRoundAnswerText1);
        // Answers four questions with the first answer, polling each time until that answer is
        // shown, then idling 1500 ms for the next question.
        for (int i = 0; i < 4; i++) {
            TestSupport.waitFor("question " + i, () -> battle.findViewById(R.id.tvRoundAnswerText1) != null
                    && battle.findViewById(R.id.tvRoundAnswerText1).isShown());
            TestSupport.click(battle, R.id.tvRoundAnswerText1);
            if (i == 0) {
                TestSupport.idle(300);
                // Captures with Launcher directly so the answered state is taken after 300 ms, not
                // after the 1500 ms that shot waits.
                Launcher.screenshot(battle.getWindow().getDecorView(), "battle_answered");
            }
            TestSupport.idle(1500);
        }
        BattleRoundsActivity rounds = TestSupport.waitForNext(battle, BattleRoundsActivity.class);
        shot(rounds, "battle_rounds", R.id.round_play_wait_btn);
        TestSupport.click(rounds, R.id.round_giveup_btn);
        dialog("dialog_give_up");
        // Opens the details of the first round; its report button leads to the report dialog.
        TestSupport.click(rounds, R.id.round_1_btn);
        RoundDetailsActivity details = TestSupport.waitForNext(rounds, RoundDetailsActivity.class);
        shot(details, "round_details", R.id.btnInformAbuse);
        TestSupport.click(details, R.id.btnInformAbuse);
        dialog("dialog_report_question");
        // BattleGraphActivity is built directly with the battle id read from the rounds screen's
        // intent; -1 is the fallback if that extra is missing.
        Intent graph = new Intent(home, BattleGraphActivity.class)
                .putExtra("battle_obj", rounds.getIntent().getLongExtra("battle_obj", -1));
        shot(Robolectric.buildActivity(BattleGraphActivity.class, graph).setup().visible().get(), "battle_graph", R.id.btnShareScoreOnFb);

        // The preview loads an avatar served by the server and shows the caption text.
        Intent snap = new Intent(home, SnapPreviewActivity.class).putExtra(SnapPreviewActivity.IMAGE_URL, server.baseUrl() + "/avatar/1001-0")
                .putExtra(SnapPreviewActivity.SHOW_CAPTION, true).putExtra(SnapPreviewActivity.CAPTION_TEXT, "Caption");
        shot(Robolectric.buildActivity(SnapPreviewActivity.class, snap).setup().visible().get(), "snap_preview", R.id.snapshot_text);

        // With signup_action set, the main screen is expected to show the language dialog first;
        // back on it then asks before leaving.
        MainActivityProfileHeader signedUp = Robolectric.buildActivity(MainActivityProfileHeader.class, new Intent(home, MainActivityProfileHeader.class)
                .putExtra("wok_fragment_type", WOKFragment.MAIN_SCREEN).putExtra("signup_action", true)).setup().visible().get();
        dialog("dialog_language");
        shot(signedUp, "main_screen_battles", R.id.recyclerview);
        signedUp.onBackPressed();
        dialog("dialog_exit");
        ImageUtil.selectImage(signedUp);
        dialog("dialog_select_image");
        // All share callbacks do nothing; only getCoreInterface is needed, and it returns home.
        SharingManager.build(new SharingManager.SharingAction() {
            public com.brabevex.connectionlayer.core.CoreInterface getCoreInterface() {
                return home;
            }

            public void onFacebookShare(android.support.v7.app.AlertDialog d) {
            }

            public void onTwitterShare(android.support.v7.app.AlertDialog d) {
            }

            public void onOtherShare(android.support.v7.app.AlertDialog d) {
            }

            public void onInviteFriend(android.support.v7.app.AlertDialog d) {
            }
        }).show();
        dialog("dialog_sharing");
        // The three-button alert gets null for all listeners, so its buttons only close it.
        QKDialogs.showAlertDialog(home, R.string.Oops_msg, R.string.want_to_giveup, R.string.ok_btn, R.string.settings,
                R.string.cancel_btn, null, null, null);
        dialog("qk_three_buttons");
        // A single-choice list of two items starting with an empty selection set.
        QKDialogs.showAlertDialog(home, R.drawable.language_ico_cq, R.string.select_language, new String[]{"One", "Two"},
                android.widget.ListView.CHOICE_MODE_SINGLE, new HashSet<>(), null, null);
        dialog("qk_choice");
        QKDialogs.showTopIconDialog(home, server.baseUrl() + "/avatar/1001-0", "Play with Alice?", R.string.cancel_btn, R.string.ok_btn, null);
        dialog("qk_top_icon");
        // getAlertDialog returns a dialog that is not yet shown, hence the explicit show.
        QKDialogs.getAlertDialog(home, R.string.info, new android.widget.EditText(home), null, null).show();
        dialog("qk_view");
        QKDialogs.showProgressDialog(home);
        dialog("qk_progress");
        // Each Dialogs variant below gets its own capture; dismissing in dialog() keeps
        // getLatestDialog from matching the previous one.
        Dialogs.showMsgDialog(home, "A plain message");
        dialog("msg");
        Dialogs.showMsgDialog(home, R.string.info, R.string.data_not_complete);
        dialog("msg_titled");
        Dialogs.showMsgDialog(home, R.string.info, R.string.data_not_complete, null);
        dialog("msg_title_cancel");
        Dialogs.showDialog(home, "Play your turn with Alice", R.string.ok_btn, R.string.cancel_btn, null, null, R.drawable.quizking_logo);
        dialog("model");
        // One ButtonItem with a no-op click listener.
        Dialogs.createButtonsDialog(home, v -> {
        }, new ButtonItem(1, R.drawable.bg_green, "Green", 0xFFFFFFFF, R.drawable.globe_white_icon)).show();
        dialog("buttons");
        // Wraps a bare dialog from Dialogs.builder with two text buttons.
        Dialogs.showButtonsDialog(home, Dialogs.builder(home).create(), 0, null, "First", "Second");
        dialog("buttons_simple");
        Dialogs.showProgressDialog(home);
        dialog("progress");
    }

    /**
     * Puts one shared set of extras on each sub-header intent: an opponent with id 1001 named
     * Alice, question and category ids, image-only update set, English question parameters, an
     * empty tag list and an api_url.
     */
    private static void extras(Intent intent) {
        WOKerInfo opp = new WOKerInfo();
        opp.setId(1001);
        opp.setFirstName("Alice");
        CreateQuestionParams params = new CreateQuestionParams();
        params.setLngAbbreviation("en");
        intent.putExtra("opp_obj", opp).putExtra("qid", 1L).putExtra("cid", 121).putExtra("update_question_image_only", true)
                .putExtra("CreateQuestionParams", params).putExtra("tags_object", new ArrayList<>())
                .putExtra("api_url", "http://127.0.0.1/");
    }

    /**
     * Both hosts put their fragment in nav_drawer_frame_container; the cast assumes the host is a
     * FragmentActivity.
     */
    private static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_drawer_frame_container);
    }

    /** Waits for the screen to settle, checks that the expected view shows and writes its screenshot. */
    private static void shot(Activity activity, String name, int expected) throws Exception {
        // Fixed 1500 ms idle before looking up the view; nothing polls here.
        TestSupport.idle(1500);
        View view = activity.findViewById(expected);
        // The screen name is the assertion message, so a failure says which screen lacked its
        // view.
        assertNotNull(name, view);
        assertTrue(name, view.isShown());
        Launcher.screenshot(activity.getWindow().getDecorView(), name);
    }

    private static void dialog(String name) throws Exception {
        // A dismissed dialog stays the latest but no longer shows, so this waits for a newly shown
        // one.
        TestSupport.waitFor(name, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Launcher.screenshot(dialog.getWindow().getDecorView(), name);
        // Dismissing here lets the next dialog() call wait for its own dialog.
        dialog.dismiss();
    }
}
