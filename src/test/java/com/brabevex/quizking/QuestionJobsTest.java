package com.brabevex.quizking;

import static com.brabevex.quizking.TestSupport.toast;
import static com.brabevex.quizking.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.model.RoundQuestion;
import com.brabevex.quizking.model.ScoreBoardUser;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.ProfileActivity;
import com.brabevex.quizking.ui.activity.RoundDetailsActivity;
import com.brabevex.quizking.ui.fragment.RoundDetailsFragment;
import com.brabevex.quizking.ui.fragment.question.QuestionTagStep_4_Fragment;
import com.brabevex.quizking.ui.fragment.question.WikiCreateQuestionStep_1_Fragment;
import com.brabevex.standin.StandInServer;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** J33-J38: the scoreboard and the question-writing jobs. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

    /**
     * Set only by form() and details(), so it stays null in a test that uses neither; answerAgain
     * checks for that before clearing refusals.
     */
    private StandInServer server;
    /**
     * The round details activity opened by details(); page() searches its fragments, and the tag
     * tests deliver results to it.
     */
    private RoundDetailsActivity details;

    /** J33: a Swedish SIM puts the player in Sweden; each filter reloads, the search narrows, hidden me is offered back. */
    @Test
    public void scoreboardFiltersSearchShowMeAndProfile() {
        StandInServer server = TestSupport.server();
        Context ctx = RuntimeEnvironment.getApplication();
        // The SIM country is set before login, so the country filter chosen later resolves to
        // Sweden and the name check at the Sweden step can hold.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("se");
        Activity home = TestSupport.login(server, "board@players.test", "secret1");
        // Matches the start of one row in the rows() format; the trailing space keeps a uid such
        // as 12 from matching a row for 123.
        String me = "|" + server.userId("board@players.test") + " ";
        TestSupport.click(home, R.id.menu_scoreboard);
        MainActivitySubHeader board = TestSupport.waitForNext(home, MainActivitySubHeader.class);
        ListView list = board.findViewById(R.id.scoreboard_list);
        // Both names must be present before the first snapshot, so the first load has finished.
        waitFor("rows", () -> rows(list).contains(me) && rows(list).contains("John"));
        // Each later filter is proven to reload by the rows differing from the previous snapshot.
        String all = rows(list);
        TestSupport.click(board, R.id.last_24h_btn);
        waitFor("since yesterday", () -> !rows(list).equals(all));
        ViewGroup cats = board.findViewById(R.id.scoreboard_mc_layout);
        String since = rows(list);
        // The second child of the category strip narrows the list to one category.
        cats.getChildAt(1).performClick();
        waitFor("one category", () -> !rows(list).equals(since));
        TestSupport.click(board, R.id.scoreboard_country_btn);
        waitFor("Sweden", () -> !rows(list).contains("John"));
        // Every row must belong to one of these names; [^|]* takes the wokbits and stops at the
        // next row's bar.
        assertTrue(rows(list), rows(list).matches("(\\|\\d+ (Alice|Erik|Sara|Omar|Test) [^|]*)+"));

        ((EditText) board.findViewById(R.id.searchET)).setText("ALI");
        // Checked without waiting, so the search filters the loaded rows at once; upper-case "ALI"
        // finding one row shows the match ignores case.
        assertEquals(1, list.getCount());
        // Tapping the only row opens the profile, whose API url carries "/me/" plus that row's
        // uid.
        list.performItemClick(null, 0, 0);
        Intent profile = shadowOf(board).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("/me/" + ((ScoreBoardUser) list.getItemAtPosition(0)).getUid(),
                ((APIManager) profile.getSerializableExtra("api_url")).getUrlParam());
        ((EditText) board.findViewById(R.id.searchET)).setText("john");
        // No John is left in the Sweden list, so this search shows nothing.
        assertEquals(0, list.getCount());
        TestSupport.click(board, R.id.wok_world_btn);
        // The world list loads anew and the "john" search still applies to it: John appears and
        // the player does not.
        waitFor("the search kept on the new list", () -> rows(list).contains("John") && !rows(list).contains(me));
        ((EditText) board.findViewById(R.id.searchET)).setText("");

        // Marks the player hidden with no callback, so the next tap on the player's own button
        // offers to show them again.
        board.hideOnScoreBoard(true, null);
        // Jumping to the player must keep the chosen category's button gold.
        TestSupport.click(board, R.id.you_in_wok_btn);
        assertEquals("the chosen category stays lit", board.getResources().getColor(R.color.Gold_Yellow),
                ((TextView) cats.getChildAt(1)).getCurrentTextColor());
        String offer = board.getString(R.string.show_on_scoreboard_msg);
        // The offer dialog comes asynchronously, so the wait compares its message text rather than
        // only its existence.
        waitFor("offer to show me", () -> ShadowAlertDialog.getLatestAlertDialog() != null && offer.equals(
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString()));
        // Kept so that identity can show later that typing raised no second dialog.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) board.findViewById(R.id.searchET)).setText("a");
        assertTrue(list.getCount() > 0);
        assertTrue("no new offer for a search", asked == ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) board.findViewById(R.id.searchET)).setText("");
        // Accepting the offer makes the player show up in the list again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("me shown", () -> rows(list).contains(me));

        TestSupport.click(board, R.id.btnBattles);
        // Switching to the battles list disables the category buttons.
        assertFalse(cats.getChildAt(1).isEnabled());
    }

    /** J34: the form, a wrong pick back to the kept form, the right pick, a category, then done to the main screen. */
    @Test
    public void createQuestionStepsOneToFour() {
        // Opens the create-question screen for a fresh player; this also sets the server field.
        MainActivitySubHeader form = form("writer@players.test");
        int[] ids = {R.id.question_ET, R.id.answer1_ET, R.id.answer2_ET, R.id.answer3_ET, R.id.answer4_ET};
        String[] texts = {"Which planet is red?", "Mars", "Venus", "Jupiter", "Saturn"};
        for (int k = 0; k < ids.length; k++)
            ((EditText) form.findViewById(ids[k])).setText(texts[k]);
        // Save moves to step 2, where the answers appear shuffled, so pick() finds them by text,
        // not by field.
        TestSupport.click(form, R.id.save_btn);
        // Venus is a wrong answer; confirming the dialog returns to a new form activity that keeps
        // the typed texts.
        pick(form, "Venus");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainActivitySubHeader again = TestSupport.waitForNext(form, MainActivitySubHeader.class);
        assertEquals("Saturn", TestSupport.text(again, R.id.answer4_ET));
        TestSupport.click(again, R.id.save_btn);
        // Mars, the first answer typed, is the right one and leads to the category step.
        pick(again, "Mars");
        waitFor("step 3", () -> again.findViewById(R.id.lvCategories) != null);
        ListView cats = again.findViewById(R.id.lvCategories);
        waitFor("categories", () -> cats.getChildCount() == 4);
        cats.performItemClick(cats.getChildAt(2), 2, 2);
        TestSupport.click(again, R.id.btnSave);
        waitFor("step 4", () -> shown(again) instanceof QuestionTagStep_4_Fragment);
        // The id of the third category, the one tapped, expected in the stored record.
        long cid = ((Category) cats.getItemAtPosition(2)).getId();
        // The stored record is question, category id, two null fields and an empty last field,
        // since no article was used.
        assertEquals("Which planet is red?|" + cid + "|null|null|", server.question(qid(again)));
        TestSupport.click(again, R.id.btnSave);
        // Confirming the step 4 dialog ends on the main screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitForNext(again, MainActivityProfileHeader.class);
    }

    /** J35: the article reached from the random one names the tag and learning link step 4 adds; the tag is removed again. */
    @Test
    public void createQuestionWhileReadingRandomArticle() throws Exception {
        MainActivitySubHeader form = form("reader@players.test");
        // The article button shows a web view loaded with the random-article address.
        TestSupport.click(form, R.id.wiki_ico_Btn);
        waitFor("article", () -> form.findViewById(R.id.wvWikipedia) != null);
        WebView web = form.findViewById(R.id.wvWikipedia);
        String random = shadowOf(web).getLastLoadedUrl();
        // Redirects are not followed, so the Location header names the article the random address
        // leads to.
        HttpURLConnection redirect = (HttpURLConnection) new URL(random).openConnection();
        redirect.setInstanceFollowRedirects(false);
        String article = redirect.getHeaderField("Location");
        // The \A delimiter reads the whole body as one token; the regex keeps the href of the
        // first "See also" link.
        String link = new Scanner(new URL(article).openStream(), "UTF-8").useDelimiter("\\A").next()
                .replaceAll("(?s).*See also <a href=\"([^\"]+)\".*", "$1");
        // The test web view neither loads pages nor calls its client, so the test calls it: random
        // address, then article, then the linked page, which the expected record at the end takes
        // as link and tag.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, random, null);
        client.onPageFinished(web, article);
        client.onPageStarted(web, link, null);
        client.onPageFinished(web, link);

        ViewPager pager = form.findViewById(R.id.createQuestionViewPager);
        // Three pager pages: the question alone, then the right answer and a wrong one, then two
        // more wrong ones.
        String[][] pages = {{"Which city is it?"}, {"Right", "Wrong 1"}, {"Wrong 2", "Wrong 3"}};
        for (String[] page : pages) {
            // The view of the current page of step 1, either a lone EditText or a group of them,
            // filled child by child.
            View v = ((WikiCreateQuestionStep_1_Fragment) shown(form)).wikiQuestionFragments[pager.getCurrentItem()].getView();
            for (int k = 0; k < page.length; k++)
                ((EditText) (v instanceof EditText ? v : ((ViewGroup) v).getChildAt(k))).setText(page[k]);
            swipeLeft(pager);
        }
        // "Right" is the answer typed as right on the second page.
        pick(form, "Right");
        waitFor("step 3", () -> form.findViewById(R.id.lvCategories) != null);
        waitFor("categories", () -> ((ListView) form.findViewById(R.id.lvCategories)).getChildCount() == 4);
        // Save without tapping a category; the record expected below then holds category id 121.
        TestSupport.click(form, R.id.btnSave);
        waitFor("tag", () -> shown(form) instanceof QuestionTagStep_4_Fragment
                && ((ViewGroup) form.findViewById(R.id.tags_view)).getChildCount() == 1);
        // The tag title is the link's last path segment, decoded, with underscores as spaces: a
        // segment "Old_Town" gives "Old Town".
        String title = Uri.decode(link.substring(link.lastIndexOf('/') + 1)).replace('_', ' ');
        assertEquals("Which city is it?|121|" + Uri.decode(link) + "|null|" + title, server.question(qid(form)));

        ((ViewGroup) form.findViewById(R.id.tags_view)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("tag removed", () -> ((ViewGroup) form.findViewById(R.id.tags_view)).getChildCount() == 0);
        assertTrue(server.question(qid(form)).endsWith("|"));
    }

    /** J35: the screen recreated (turned) on the wiki step, then back to it: its pages are in the new pager and turn. */
    @Test
    public void wikiQuestionPagesSurviveRecreation() {
        MainActivitySubHeader form = form("turner@players.test");
        TestSupport.click(form, R.id.wiki_ico_Btn);
        waitFor("article", () -> form.findViewById(R.id.wvWikipedia) != null);
        // The activity controller is taken from the shadow by reflection and recreated, as turning
        // the screen would.
        MainActivitySubHeader again = ReflectionHelpers.<ActivityController<MainActivitySubHeader>>getField(shadowOf(form), "controller").recreate().get();
        // Back from the article returns to the wiki step of the recreated screen.
        again.onBackPressed();
        TestSupport.idle(300);
        ViewPager pager = again.findViewById(R.id.createQuestionViewPager);
        // The first page's view must sit in the new pager, not in the one that belonged to the
        // destroyed activity.
        assertEquals(pager, ((WikiCreateQuestionStep_1_Fragment) shown(again)).wikiQuestionFragments[0].getView().getParent());
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    /** J34 refused: the right answer is picked again after a refused create; Save before the categories came and a refused update still reach step 4. */
    @Test
    public void createQuestionThroughRefusals() {
        MainActivitySubHeader form = form("refused@players.test");
        int[] ids = {R.id.question_ET, R.id.answer1_ET, R.id.answer2_ET, R.id.answer3_ET, R.id.answer4_ET};
        for (int k = 0; k < ids.length; k++)
            ((EditText) form.findViewById(ids[k])).setText("Text " + k);
        TestSupport.click(form, R.id.save_btn);
        // The create call is refused while still answered with status 200; code 0 clears the
        // refusal again.
        server.fail("/v2.7/question", 200);
        pick(form, "Text 1");
        // The refusal shows the generic error toast and leaves step 2 open, so the same answer can
        // be picked again.
        waitFor("refused", () -> form.getString(R.string.something_goes_wrong).equals(toast()));
        server.fail("/v2.7/question", 0);
        // Clearing the stored categories makes step 3 fetch them, which hits the refused category
        // list.
        form.getSharedPreferences("Categories_Lang_data_shared_pref", 0).edit().clear().commit();
        server.fail("ww/list/cats", 200);
        server.fail("question/update", 200);
        pick(form, "Text 1");
        waitFor("step 3", () -> form.findViewById(R.id.lvCategories) != null);
        // Save is tapped with no category list and a refused update, and step 4 must still follow.
        TestSupport.click(form, R.id.btnSave);
        waitFor("step 4", () -> shown(form) instanceof QuestionTagStep_4_Fragment);
    }

    /** The stand-in server lives for the whole class: no refusal outlasts its test. */
    @After
    public void answerAgain() {
        // Clears every path a test here may refuse; the null check covers tests that never set the
        // field.
        for (String path : new String[]{"/v2.7/question", "ww/list/cats", "question/update", "/w/api.php"})
            if (server != null) server.fail(path, 0);
    }

    /** The create-question screen, opened from the drawer of a new player's main screen. */
    private MainActivitySubHeader form(String email) {
        // A server from TestSupport, kept in the field so assertions and answerAgain use the same
        // one.
        server = TestSupport.server();
        Activity home = TestSupport.login(server, email, "secret1");
        TestSupport.click(home, R.id.menu_createQuestion);
        return TestSupport.waitForNext(home, MainActivitySubHeader.class);
    }

    /** A finger drag from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        // One timestamp base for the gesture, so each event's time grows by 10 ms.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f, w = pager.getWidth();
        // The drag starts at 90% of the width and ends at 10%, 80% of the width in 100 ms, fast
        // and far enough for a page turn.
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int k = 1; k <= 8; k++)
            pager.onTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * k), y, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Lets the pager settle on the next page before the caller reads getCurrentItem.
        TestSupport.idle(1000);
    }

    /** J36: from round details' add-tag: a debounced search, its next page, a failed and an empty page, the search again, a tag added and removed, one kept and handed back. */
    @Test
    public void searchWikipediaToAddTags() {
        // A one-round battle in language 901, whose first question page has tags.
        RoundDetailsFragment page = details("j36@players.test", 901);
        ViewGroup tags = page.getView().findViewById(R.id.flQuestionTags);
        int before = tags.getChildCount();
        // The first tag chip starts the tag-search activity for a result.
        tags.getChildAt(0).performClick();
        Intent asked = shadowOf(details).getNextStartedActivity();
        // The intent goes through a Parcel so the search screen reads its extras as a real start
        // would pass them.
        MainActivitySubHeader search = Robolectric.buildActivity(MainActivitySubHeader.class, parcelled(asked)).setup().visible().get();
        ((EditText) search.findViewById(R.id.searchET)).setText("F");
        RecyclerView results = search.findViewById(R.id.recyclerview);
        // A full first page is ten results.
        waitFor("first page", () -> results.getAdapter().getItemCount() == 10);
        SwipyRefreshLayout swipy = search.findViewById(R.id.swipyrefreshlayout);
        // The refresh listener is taken by reflection; calling it with BOTTOM asks for the next
        // page as a pull-up would.
        SwipyRefreshLayout.OnRefreshListener more = ReflectionHelpers.getField(swipy, "mListener");
        more.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        waitFor("next page", () -> results.getAdapter().getItemCount() > 10);
        int loaded = results.getAdapter().getItemCount();
        Fragment frag = shown(search);
        // A server error and then a refused 200 are each waited out through the task's status, and
        // neither may change the loaded count.
        for (int code : new int[]{500, 200}) {
            server.fail("/w/api.php", code);
            more.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
            waitFor("page", () -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(frag, "searchWikipediaAsyncTask").getStatus() == AsyncTask.Status.FINISHED);
            assertEquals(loaded, results.getAdapter().getItemCount());
        }
        server.fail("/w/api.php", 0);
        // The search button loads the first page anew and sets the refresh layout back to both
        // directions.
        TestSupport.click(search, R.id.search_Btn);
        waitFor("searched again", () -> results.getAdapter().getItemCount() == 10);
        assertTrue(ReflectionHelpers.<Boolean>getField(swipy, "mBothDirection"));

        ViewGroup chips = search.findViewById(R.id.tagsLayout);
        int had = chips.getChildCount();
        // The first result tapped adds a chip that is then removed; the second stays, so exactly
        // one tag is handed back.
        for (int k = 0; k < 2; k++) {
            TestSupport.idle(200);
            results.findViewHolderForAdapterPosition(k).itemView.performClick();
            waitFor("tag added", () -> chips.getChildCount() == had + 1);
            if (k == 0) {
                chips.getChildAt(had).performClick();
                waitFor("tag removed", () -> chips.getChildCount() == had);
            }
        }
        // The kept chip's text, expected at the end of the question's tag field.
        String added = ((TextView) chips.getChildAt(had)).getText().toString();
        TestSupport.click(search, R.id.finish_btn);
        assertTrue(search.isFinishing());
        assertEquals(1, shadowOf(search).getResultIntent().getIntExtra("added_tag_count", 0));
        // The result goes back through a Parcel as well, and round details adds one chip.
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, parcelled(shadowOf(search).getResultIntent()));
        assertEquals(before + 1, tags.getChildCount());
        // The new tag is appended after the existing ones with a comma.
        assertTrue(server.question(qid(page)).endsWith("," + added));
    }

    /** J37: a Swedish question's image picked among its article's images, categories in Swedish, a refused save kept open, handed back to round details. */
    @Test
    public void changeQuestionImageFromRoundDetails() {
        // Language 2910, whose category names the test expects in Swedish.
        RoundDetailsFragment page = details("j37@players.test", 2910);
        ViewGroup tags = page.getView().findViewById(R.id.flQuestionTags);
        // The second tag chip opens the image-update screen.
        tags.getChildAt(1).performClick();
        Intent asked = shadowOf(details).getNextStartedActivity();
        MainActivitySubHeader update = Robolectric.buildActivity(MainActivitySubHeader.class, asked).setup().visible().get();
        NumberPicker categories = update.findViewById(R.id.picker_view);
        // The picker is filled asynchronously; its current value must point at the question's
        // category.
        waitFor("categories", () -> categories.getDisplayedValues() != null);
        assertEquals("Geografi", categories.getDisplayedValues()[categories.getValue()]);
        ViewGroup pics = update.findViewById(R.id.pic_layout);
        // The images count only once they are clickable, that is, ready to be chosen.
        waitFor("article images", () -> pics.getChildCount() > 0 && pics.getChildAt(0).hasOnClickListeners());
        // A long click is handled, returning true, even when the image's width is not known.
        assertTrue("info popup of an image of unknown width", pics.getChildAt(0).performLongClick());
        pics.getChildAt(0).performClick();
        // The refused update shows the server's message as a toast and keeps the screen open.
        server.fail("question/update", 200);
        TestSupport.click(update, R.id.save_btn);
        waitFor("refused", () -> "refused".equals(toast()));
        assertFalse(update.isFinishing());
        server.fail("question/update", 0);
        TestSupport.click(update, R.id.save_btn);
        waitFor("saved", update::isFinishing);
        // The chosen image url, later expected between bars in the stored record.
        String img = shadowOf(update).getResultIntent().getStringExtra("img_url");
        shadowOf(details).receiveResult(asked, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.question_Image_container).getVisibility());
        waitFor("image saved", () -> server.question(qid(page)).contains("|" + img + "|"));
    }

    /** J38: a tag opens the companion app's store page while it is missing, the app itself at that tag once installed. */
    @Test
    public void openTagInCompanionApp() {
        RoundDetailsFragment page = details("j38@players.test", 901);
        View tag = ((ViewGroup) page.getView().findViewById(R.id.flQuestionTags)).getChildAt(2);
        tag.performClick();
        // With the companion app missing, a tag opens its store page.
        assertEquals("market://details?id=com.brabevex.wiki", shadowOf(details).getNextStartedActivity().getDataString());
        ComponentName wiki = new ComponentName("com.brabevex.wiki", "com.brabevex.wiki.Main");
        ShadowPackageManager pm = shadowOf(details.getPackageManager());
        // The activity and a MAIN/LAUNCHER filter are registered so the package manager can
        // resolve a launch intent for that package.
        pm.addActivityIfNotPresent(wiki);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(wiki, launcher);
        tag.performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(wiki, open.getComponent());
        // The installed app opens at the tag's encoded name with lngAbbreviation en.
        assertEquals("wikimaster://wiki?tagName=" + Uri.encode(((TextView) tag).getText().toString()) + "&lngAbbreviation=en", open.getDataString());
    }

    /** The first question's page of a one-round battle against Alice in this language, opened from its rounds screen. */
    private RoundDetailsFragment details(String email, int lngid) {
        // A new player with one played one-round battle against Alice; the battle must reach local
        // storage before the rounds screen can load it.
        server = TestSupport.server();
        long me = server.createUser(email, "secret1", "Test", "Player");
        long bid = server.playedBattle(me, server.userId("alice.andersson@players.test"), 1, lngid);
        TestSupport.login(server, email, "secret1");
        waitFor("battle in feed", () -> QKRealmHelper.findBattleById(bid) != null);
        BattleRoundsActivity rounds = Robolectric.buildActivity(BattleRoundsActivity.class,
                new Intent().putExtra("battle_obj", bid)).setup().visible().get();
        // A bullet other than "-" means the round's results have arrived.
        waitFor("bullets", () -> !TestSupport.text(rounds, R.id.round_user_r1_q1).equals("-"));
        TestSupport.click(rounds, R.id.round_1_btn);
        // Round 1 opens round details; its question fragment shows up after a while.
        details = TestSupport.next(rounds, RoundDetailsActivity.class);
        waitFor("questions", () -> page() != null);
        return page();
    }

    /**
     * The first RoundDetailsFragment whose view exists, or null while none has one.
     */
    private RoundDetailsFragment page() {
        for (Fragment f : details.getSupportFragmentManager().getFragments())
            if (f instanceof RoundDetailsFragment && f.getView() != null)
                return (RoundDetailsFragment) f;
        return null;
    }

    private static long qid(RoundDetailsFragment page) {
        // The question id carried by the fragment's CurrentRound argument.
        return ((RoundQuestion) page.getArguments().getSerializable("CurrentRound")).getQid();
    }

    /** An intent as the system hands it to another activity: a copy through a Parcel. */
    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds so the read starts where the write began.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // Returns the parcel to the pool after the copy is read.
        p.recycle();
        return copy;
    }

    private static Fragment shown(FragmentActivity a) {
        // Whichever fragment currently fills the drawer's content frame.
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_drawer_frame_container);
    }

    private static long qid(FragmentActivity a) {
        // The question id of the create-question flow, from the shown fragment's
        // CreateQuestionParams argument.
        return ((CreateQuestionParams) shown(a).getArguments().getSerializable("CreateQuestionParams")).getQid();
    }

    /** The text of the app's latest toast. */
    /** Taps the shuffled answer with this text on step 2. */
    private static void pick(Activity a, String answer) {
        // Waits for the shuffled step 2 fields, then clicks each one with this text; with no match
        // nothing is clicked.
        TestSupport.idle(300);
        for (int id : new int[]{R.id.answer1_ET, R.id.answer2_ET, R.id.answer3_ET, R.id.answer4_ET})
            if (TestSupport.text(a, id).equals(answer))
                TestSupport.click(a, id);
    }

    /** The rows as "|uid name wokbits" each. */
    private static String rows(ListView list) {
        // A row with uid 7, name Sara and 40 wokbits gives "|7 Sara 40"; an empty list gives "".
        StringBuilder out = new StringBuilder();
        for (int k = 0; k < list.getCount(); k++) {
            ScoreBoardUser u = (ScoreBoardUser) list.getItemAtPosition(k);
            out.append('|').append(u.getUid()).append(' ').append(u.getName()).append(' ').append(u.getWokbits());
        }
        return out.toString();
    }
}
