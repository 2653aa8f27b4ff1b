/*
 * Drives the app's player screens end to end under Robolectric against a StandInServer. Each test
 * seeds users, battles or chat messages on the server, opens a screen by login or by intent, and
 * acts through clicks, dialogs and direct refresh-listener calls. It then polls with waitFor until
 * the screen, a toast or the Realm copy of a battle shows the expected state. battle fills the
 * shared fields, so code that reads me, alice or home relies on it having run first; firstQuestion
 * chains battle, the rounds screen and the round details pager. Server failures, connectivity and
 * a system property are changed only for a moment and restored right after.
 */
package com.brabevex.quizking;

import static com.brabevex.quizking.TestSupport.click;
import static com.brabevex.quizking.TestSupport.text;
import static com.brabevex.quizking.TestSupport.toast;
import static com.brabevex.quizking.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.ChatMessage;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.ui.activity.BattleGraphActivity;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.CategoriesActivity;
import com.brabevex.quizking.ui.activity.ProfileActivity;
import com.brabevex.quizking.ui.activity.RoundDetailsActivity;
import com.brabevex.quizking.ui.fragment.RoundDetailsFragment;
import com.brabevex.standin.StandInServer;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J19-J26: a player's profile, round details, giving up, image credits, search, chat, reports, sharing. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * JUnit makes a new instance for each test, so these fields start unset in every test until
     * battle, or j23 itself, fills them.
     */
    private StandInServer server;
    private long me, alice;
    private Activity home;

    /** A new player with a battle against Alice with this many rounds played, logged in once the feed holds it. */
    private long battle(String email, int rounds) {
        server = TestSupport.server();
        // Alice is looked up, so the server must already hold her, while the player is created;
        // each test passes its own email, so the player's battles are only the ones that test
        // seeds.
        alice = server.userId("alice.andersson@players.test");
        me = server.createUser(email, "secret1", "Test", "Player");
        long bid = server.playedBattle(me, alice, rounds);
        home = TestSupport.login(server, email, "secret1");
        // Waiting for the battle in the local Realm makes sure the login's feed has stored it
        // before a caller opens a screen by its id.
        waitFor("battle in feed", () -> QKRealmHelper.findBattleById(bid) != null);
        return bid;
    }

    /** The rounds screen of a battle, its bullets loaded. */
    private static BattleRoundsActivity rounds(long bid) {
        BattleRoundsActivity rounds = Robolectric.buildActivity(BattleRoundsActivity.class,
                new Intent().putExtra("battle_obj", bid)).setup().visible().get();
        // The first bullet reads - until the round data arrives, so any other text means the
        // rounds are filled in.
        waitFor("bullets", () -> !text(rounds, R.id.round_user_r1_q1).equals("-"));
        return rounds;
    }

    /** The first question's page of the first round's details, reached from the rounds screen. */
    private RoundDetailsFragment firstQuestion(String email) {
        BattleRoundsActivity rounds = rounds(battle(email, 1));
        click(rounds, R.id.round_1_btn);
        RoundDetailsActivity details = TestSupport.next(rounds, RoundDetailsActivity.class);
        // The pager builds its fragments later, so page is polled until one of them has a view.
        waitFor("questions", () -> page(details) != null);
        return page(details);
    }

    private static RoundDetailsFragment page(RoundDetailsActivity details) {
        // Fragments without a view are skipped, and the first one with a view in the manager's
        // list is taken.
        for (Fragment f : details.getSupportFragmentManager().getFragments())
            if (f instanceof RoundDetailsFragment && f.getView() != null)
                return (RoundDetailsFragment) f;
        return null;
    }

    private static Dialog dialogAfter(Activity a, int id) {
        return dialogAfter(a.findViewById(id));
    }

    private static Dialog dialogAfter(View button) {
        // Keeping the dialog that was shown before the click makes the wait pass only for a new
        // dialog that is showing, not for one left over from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static ListAdapter list(Dialog d) {
        return ((ListView) d.findViewById(R.id.list)).getAdapter();
    }

    @Test
    public void j19ProfileShowsRecordsAndLeadsToChatHeadToHeadAndPlay() {
        battle("j19@players.test", 5);
        // A second battle with another player lets the head-to-head figure and list prove that
        // only battles with Alice count: the result ends in /1 and the list holds one row.
        server.playedBattle(me, server.userId("erik.lind@players.test"), 5);
        UserManager.showUserProfile(home, alice);
        ProfileActivity profile = TestSupport.waitForNext(home, ProfileActivity.class);
        waitFor("profile", () -> text(profile, R.id.sHeader_title).equals("Alice Andersson"));
        assertTrue(text(profile, R.id.tvHeadToHeadResult).endsWith("/1"));

        assertTrue(list(dialogAfter(profile, R.id.show_top_battles_btn)).getCount() > 1);
        assertEquals(4, list(dialogAfter(profile, R.id.show_category_Wokbits_btn)).getCount());

        click(profile, R.id.profile_detail_chat_btn);
        // getNextStartedActivity takes the chat intent off the shadow's queue, so it does not
        // stand ahead of the activities that the next clicks start.
        assertNotNull(shadowOf(profile).getNextStartedActivity().getSerializableExtra("opp_obj"));
        click(profile, R.id.profile_detail_h2h);
        RecyclerView h2h = TestSupport.next(profile, MainActivityProfileHeader.class).findViewById(R.id.recyclerview);
        waitFor("battles with Alice only", () -> h2h.getAdapter().getItemCount() == 1 && h2h.findViewHolderForAdapterPosition(0) != null
                && shown(h2h.findViewHolderForAdapterPosition(0).itemView, R.id.battle_opp_full_name).startsWith("Alice"));
        click(profile, R.id.profile_detail_play_wait_btn);
        TestSupport.waitForNext(profile, CategoriesActivity.class);
    }

    @Test
    public void j20RoundDetailsShowAnswersPercentagesChoicesTimesAndChart() {
        RoundDetailsFragment first = firstQuestion("j20@players.test");
        View v = first.getView();
        assertTrue(shown(v, R.id.tvRoundQuestion).startsWith("What is the capital of"));
        assertTrue(shown(v, R.id.tvRoundAnswerPercentage1).endsWith("%"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.llUserPhoto1).getVisibility());
        assertEquals("4.0 sec", shown(v, R.id.tvUserAnswerTime1));
        int opp = 0;
        for (int id : new int[]{R.id.llOpponentPhoto1, R.id.llOpponentPhoto2, R.id.llOpponentPhoto3, R.id.llOpponentPhoto4})
            opp += v.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        // Exactly one of the four opponent photo slots must be visible.
        assertEquals(1, opp);

        v.findViewById(R.id.ivUserPhoto1).performClick();
        waitFor("chart", () -> v.findViewById(R.id.barchart).getVisibility() == View.VISIBLE);

        // The screen brought back with a new intent shows that intent's question.
        RoundDetailsActivity details = (RoundDetailsActivity) first.getActivity();
        // pos is zero-based, so 2 must move the pager to its third page; the new intent copies the
        // old one's extras and adds only pos.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(details, new Intent(details.getIntent()).putExtra("pos", 2));
        waitFor("third question", () -> ((ViewPager) details.findViewById(R.id.viewPager)).getCurrentItem() == 2);
    }

    @Test
    public void j21GiveUpCancelsTheBattle() {
        long bid = battle("j21@players.test", 1);
        click(rounds(bid), R.id.round_giveup_btn);
        // Confirming with the alert's positive button is what gives up; the test then waits for
        // the toast and for the Realm copy to turn CANCELLED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("given up", () -> "You gave up the battle.".equals(toast()));
        waitFor("cancelled", () -> QKRealmHelper.findBattleById(bid).getBattleStatus() == BattleStatus.CANCELLED);
    }

    @Test
    public void j22QuestionImageShowsItsCommonsCredit() {
        View image = firstQuestion("j22@players.test").getView().findViewById(R.id.question_Image_container);
        // The first popup opens while every request under /mediawiki/ answers 500. The second,
        // opened after the failure is ended in finally, must still load the credit, so a failed
        // lookup does not stop a later one.
        server.fail("/mediawiki/", 500);
        try {
            dialogAfter(image).dismiss();
            TestSupport.idle(1000);
        } finally {
            server.fail("/mediawiki/", 0);
        }
        View popup = dialogAfter(image).getWindow().getDecorView();
        waitFor("credit", () -> shown(popup, R.id.authorTV).contains("Photographer"));
        assertTrue(shown(popup, R.id.wiki_common_nameTV).contains("Flag of"));
        assertTrue(shown(popup, R.id.licenseTV).contains("Creative Commons"));
    }

    @Test
    public void j23SearchFindsPlayersPagesAndOpensAProfile() {
        server = TestSupport.server();
        // userId is negative for an unknown email, so the twelve Quill players are created only
        // when they are missing.
        for (int k = 1; k <= 12; k++)
            if (server.userId("quill" + k + "@players.test") < 0)
                server.createUser("quill" + k + "@players.test", "secret1", "Quill", "Q" + k);
        home = TestSupport.login(server, "j23@players.test", "secret1");
        TextView box = home.findViewById(R.id.searchET);
        box.setText("quill");
        // The editor action with IME_ACTION_SEARCH starts the search, and the results land in the
        // fragment placed in the navigation drawer's frame.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.idle(200);
        View search = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.nav_drawer_frame_container).getView();
        RecyclerView found = search.findViewById(R.id.recyclerview);
        // The first page holds 10 rows, and a pull from the bottom adds the last 2, which gives
        // 12.
        waitFor("first page", () -> found.getAdapter().getItemCount() == 10);
        pull(search.findViewById(R.id.swipyrefreshlayout), SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("next page", () -> found.getAdapter().getItemCount() == 12);
        waitFor("rows", () -> found.findViewHolderForAdapterPosition(0) != null);
        View row = found.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        TestSupport.waitForNext(home, ProfileActivity.class);
        ((TextView) search.findViewById(R.id.searchET)).setText("Quetzalcoatl");
        // Changing the text alone, with no editor action, must empty the list when nothing
        // matches.
        waitFor("no rows", () -> found.getAdapter().getItemCount() == 0);
        ((TextView) search.findViewById(R.id.searchET)).setText("quill");
        // Stop is pressed right after the text is set back to quill, so the search is cancelled
        // before it runs: after 700 ms the stop button is gone and the row kept from before starts
        // no activity.
        search.findViewById(R.id.search_stop_btn).performClick();
        TestSupport.idle(700);
        assertEquals("stopped before it started", View.GONE, search.findViewById(R.id.search_stop_btn).getVisibility());
        row.performClick();
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void j24ChatSendsPollsLoadsOlderAndPutsOwnMessagesOnTheUsersSide() {
        long bid = battle("j24@players.test", 1);
        // With 22 messages from Alice the first load of 20 leaves 2 out, so the pull from the top
        // must bring in those 2.
        for (int k = 1; k <= 22; k++)
            server.chat(alice, me, "hi " + k);
        BattleRoundsActivity rounds = rounds(bid);
        click(rounds, R.id.round_chat_btn);
        MainActivitySubHeader chat = TestSupport.next(rounds, MainActivitySubHeader.class);
        StickyListHeadersListView list = chat.findViewById(R.id.chatList);
        waitFor("latest 20", () -> list.getAdapter().getCount() == 20);

        pull(chat.findViewById(R.id.swipyrefreshlayout), SwipyRefreshLayoutDirection.TOP);
        waitFor("older", () -> list.getAdapter().getCount() == 22);

        // The second message is Alice's name, so the side check on row 23 shows that the side
        // follows the sender, not the text.
        for (String text : new String[]{"hello", "Alice"}) {
            ((TextView) chat.findViewById(R.id.etChatMessage)).setText(text);
            click(chat, R.id.btnSendMessage);
        }
        // Rows 22 and 23 are the two messages just sent.
        waitFor("sent", () -> list.getAdapter().getCount() == 24 && message(list, 22).getSeen() == 1 && message(list, 23).getSeen() == 1);
        // A pull while offline sends nothing and stops the spinner; polling goes on once online.
        ConnectivityManager net = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network the pull must send nothing; refreshing is set first, so the
        // assertion shows that the pull turned the spinner off.
        shadowOf(net).setActiveNetworkInfo(null);
        SwipyRefreshLayout layout = chat.findViewById(R.id.swipyrefreshlayout);
        layout.setRefreshing(true);
        pull(layout, SwipyRefreshLayoutDirection.TOP);
        assertFalse(layout.isRefreshing());
        shadowOf(net).setActiveNetworkInfo(online);
        server.chat(alice, me, "hello you");
        // Once the network is restored, Alice's new message must show up with no pull, by polling
        // alone: 24 plus 1 gives 25 rows.
        waitFor("polled", () -> message(list, list.getAdapter().getCount() - 1).getMsg().equals("hello you"));
        assertEquals(25, list.getAdapter().getCount());
        assertEquals(Gravity.END, side(list, 23));
        assertEquals(Gravity.START, side(list, 24));
    }

    @Test
    public void j25ReportQuestion() {
        View report = firstQuestion("j25@players.test").getView().findViewById(R.id.btnInformAbuse);
        Dialog dialog = dialogAfter(report);
        ArrayList<View> reasons = new ArrayList<>();
        // findViewsWithText collects each view in the dialog that shows the bad-question reason,
        // and the first one is clicked.
        dialog.getWindow().getDecorView().findViewsWithText(reasons, dialog.getContext().getString(R.string.alert_bad_question),
                View.FIND_VIEWS_WITH_TEXT);
        reasons.get(0).performClick();
        waitFor("reported", () -> "Thank you, your report was sent.".equals(toast()));
    }

    @Test
    public void j26ShareBattleResultOnFacebook() {
        long bid = battle("j26@players.test", 5);
        BattleGraphActivity graph = Robolectric.buildActivity(BattleGraphActivity.class,
                new Intent().putExtra("battle_obj", bid)).setup().visible().get();
        waitFor("result", () -> !text(graph, R.id.battle_review_result).isEmpty());
        // The property is set only around the share and cleared in finally, so later tests run
        // without it.
        System.setProperty("facebook.account.id", "100001");
        try {
            click(graph, R.id.btnShareScoreOnFb);
            waitFor("shared", () -> "Published successfully.".equals(toast()));
        } finally {
            System.clearProperty("facebook.account.id");
        }
    }

    /** A pull on the list, as the layout reports it to its listener. */
    private static void pull(SwipyRefreshLayout layout, SwipyRefreshLayoutDirection direction) {
        // ReflectionHelpers reads the layout's private mListener and calls onRefresh with the
        // direction, which skips the touch gesture a real pull needs.
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh(direction);
    }

    private static ChatMessage message(StickyListHeadersListView list, int position) {
        return (ChatMessage) list.getAdapter().getItem(position);
    }

    /** The horizontal gravity of a chat row: END for the user's messages, START for the opponent's. */
    private static int side(StickyListHeadersListView list, int position) {
        // getView with a null convertView builds a fresh row whose root is a LinearLayout; the
        // mask keeps only the START or END bits, so END | CENTER_VERTICAL gives END.
        return ((LinearLayout) list.getAdapter().getView(position, null, list.getWrappedList())).getGravity()
                & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    /** The latest toast's text, plain or in the app's own toast view. */
    private static String shown(View root, int id) {
        // Reads the current text of the TextView with that id under any root, whether a screen, a
        // list row or a dialog's window.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
