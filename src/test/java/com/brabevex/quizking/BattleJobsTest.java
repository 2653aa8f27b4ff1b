/*
 * Plays the battle features end to end under Robolectric: the home feed, starting a battle by
 * button or by shaking, choosing categories, answering timed questions, the rounds screen and the
 * result graph. The tested player acts through real taps, while opponents are driven over the
 * server's HTTP API by as() and play(). These log in as that player and send answers as its phone
 * would. Robolectric only records the activities the app starts, so open() takes the latest
 * intent, checks its class, pauses whatever is in front and builds the new screen. shown and homes
 * track every screen built, so leave() and the teardown can pause them.
 */
package com.brabevex.quizking;

import static com.brabevex.quizking.TestSupport.click;
import static com.brabevex.quizking.TestSupport.text;
import static com.brabevex.quizking.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.AsyncTask;
import android.hardware.SensorManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.dialogs.PurchaseDialog;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.model.BattleQuestion;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.ui.activity.BattleActivity;
import com.brabevex.quizking.ui.activity.BattleGraphActivity;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.CategoriesActivity;
import com.brabevex.quizking.ui.activity.ChosenCategoryActivity;
import com.brabevex.quizking.ui.activity.ProfileActivity;
import com.brabevex.standin.StandInServer;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** J11-J18: the battle feed, starting and playing battles, the rounds screen and the graph. */
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {

    /**
     * The password of every player that user() creates, also used by as() to log in.
     */
    private static final String PW = "secret1";
    /**
     * The four answer views of a question card; answer() reads the BattleQuestion.Answer tag on
     * each.
     */
    private static final int[] ANSWERS = {R.id.tvRoundAnswerText1, R.id.tvRoundAnswerText2, R.id.tvRoundAnswerText3, R.id.tvRoundAnswerText4};
    /**
     * Home screens from login or rebuilt by hand, which leave() pauses and then forgets.
     */
    private final List<Activity> homes = new ArrayList<>();
    private StandInServer server;
    /**
     * The controller of the screen open() or a test built last; leave() pauses and stops it, and
     * the teardown destroys it.
     */
    private ActivityController<? extends Activity> shown;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Feed, rounds and question timers run on threads of their own: stop them before the next test. */
    @After
    public void closeScreens() {
        leave();
        if (shown != null)
            shown.destroy();
    }

    @Test
    public void j11FeedPagesCachesAndAnnouncesNewTurn() {
        // Eleven battles, one more than the first page of ten rows, so a second page has to load.
        long me = user("j11");
        for (int k = 0; k < 11; k++)
            play("j11p" + k, me);
        Activity home = login("j11");
        RecyclerView feed = home.findViewById(R.id.recyclerview);
        // play("j11p10") creates the player "J11p10 Tester", whose battle is the newest on the
        // first page.
        waitFor("first page", () -> feed.getAdapter().getItemCount() == 10 && names(feed).contains("J11p10 Tester"));
        // Scrolling past the last row loads the next page.
        feed.scrollBy(0, 5000);
        waitFor("next page", () -> feed.getAdapter().getItemCount() == 11);
        // A new turn by an opponent while home is showing raises the "your turn" dialog.
        play("j11new", me);
        waitFor("your turn dialog", () -> dialogText().contains("J11new Tester"));
        ShadowDialog.getLatestDialog().findViewById(R.id.oky_btn).performClick();
        // The dialog's OK opens the rounds of that battle.
        assertEquals("J11new", text(open(BattleRoundsActivity.class), R.id.round_opp_name));
        Intent main = new Intent(home, MainActivityProfileHeader.class).putExtra("wok_fragment_type", FragmentFactory.WOKFragment.MAIN_SCREEN);
        Activity again = Robolectric.buildActivity(MainActivityProfileHeader.class, main).setup().get();
        homes.add(again);
        // Asserted right after setup with no wait, so all 12 rows (11 plus the new one) must come
        // from stored data.
        assertEquals(12, ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void j12FeedOpensRoundsOfRunningAndGraphOfFinishedBattle() {
        long me = user("j12");
        play("j12run", me);
        // A battle the feed shows as finished, so its row opens the graph rather than the rounds.
        server.playedBattle(me, server.userId("john.miller@players.test"), 5);
        Activity home = login("j12");
        fromFeed(home, "J12run Tester", R.id.battle_opp_full_name);
        BattleRoundsActivity rounds = open(BattleRoundsActivity.class);
        assertEquals("J12run", text(rounds, R.id.round_opp_name));
        fromFeed(home, "John Miller", R.id.battle_opp_full_name);
        assertEquals("John", text(open(BattleGraphActivity.class), R.id.battle_review_opp_name));
        // A stored battle without an opponent still opens its rounds.
        long bid = rounds.getIntent().getLongExtra("battle_obj", -1);
        // Removes the opponent from the stored battle, then reopens the rounds with only the id.
        WOKerDataRealmHelper.getInstance().getRealm().executeTransaction(r -> QKRealmHelper.findBattleById(bid).setOpponent(null));
        leave();
        shown = Robolectric.buildActivity(BattleRoundsActivity.class, new Intent().putExtra("battle_obj", bid)).setup();
        assertEquals("J12", text(shown.get(), R.id.round_user_name));
    }

    @Test
    public void j13HiddenBattlesLeaveFeedAndUnfinishedOneIsGivenUp() {
        long me = user("j13");
        play("j13run", me);
        server.playedBattle(me, server.userId("john.miller@players.test"), 5);
        Activity home = login("j13");
        RecyclerView feed = home.findViewById(R.id.recyclerview);
        for (String name : new String[]{"J13run Tester", "John Miller"}) {
            // Each row's delete button asks for confirmation in an AlertDialog.
            fromFeed(home, name, R.id.delete_battle_btn);
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle(100);
        }
        // Both rows leave the feed at once, before the server answers.
        assertEquals(0, feed.getAdapter().getItemCount());
        // Polls the opponent's home list until the server gives the running battle the status that
        // marks it as given up.
        waitFor("given up", () -> firstBattle("j13run").get("status").getAsInt() == 2);
        // Long enough for the feed to refresh on its own; the hidden battles must not come back.
        TestSupport.idle(11000);
        assertEquals(0, feed.getAdapter().getItemCount());
        Intent main = new Intent(home, MainActivityProfileHeader.class).putExtra("wok_fragment_type", FragmentFactory.WOKFragment.MAIN_SCREEN);
        Activity again = Robolectric.buildActivity(MainActivityProfileHeader.class, main).setup().get();
        homes.add(again);
        RecyclerView first = again.findViewById(R.id.recyclerview);
        // A rebuilt home must show fewer than ten rows, so no placeholder rows pad out the first
        // page.
        waitFor("first page, no placeholders", () -> first.getAdapter().getItemCount() < 10);
    }

    @Test
    public void j14RandomOpponentFromButtonAndFromShake() {
        Activity home = startBattleScreen(login("j14"));
        shake(home);
        // Shaking picks a random opponent, who reaches the categories screen as opp_obj.
        assertNotNull(categories().getIntent().getSerializableExtra("opp_obj"));
        click(home, R.id.randWOKersBtn);
        ProfileActivity profile = open(ProfileActivity.class);
        // Waits for the profile to load before tapping play.
        waitFor("profile", () -> !text(profile, R.id.profile_detail_wokbits).isEmpty());
        click(profile, R.id.profile_detail_play_wait_btn);
        assertNotNull(categories().getIntent().getSerializableExtra("opp_obj"));
    }

    @Test
    public void j15ThreeRandomCategoriesOrTheStore() {
        user("j15");
        CategoriesActivity cats = shakeToCategories("j15");
        waitFor("categories", () -> !name(cats, R.id.category_3).isEmpty());
        // This player has no subscription, so the full list is hidden and "all categories" offers
        // the purchase dialog.
        assertEquals(View.GONE, cats.findViewById(R.id.lvCategories).getVisibility());
        String second = name(cats, R.id.category_2);
        // The middle slot differs from both of the other two.
        assertNotEquals(name(cats, R.id.category_1), second);
        assertNotEquals(name(cats, R.id.category_3), second);
        click(cats, R.id.btnAllCategories);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PurchaseDialog);
        ShadowDialog.getLatestDialog().dismiss();
        cats.findViewById(R.id.category_2).performClick();
        ChosenCategoryActivity chosen = open(ChosenCategoryActivity.class);
        // The chosen-category screen names the round, the chooser and the category picked.
        waitFor("chosen category", () -> text(chosen, R.id.category_format_TV).equals("Round 1: J15 chose " + second));
        // A language with only two categories fills two of the three slots.
        SharedPreferences cache = app().getSharedPreferences("Categories_Lang_data_shared_pref", Context.MODE_PRIVATE);
        String key = "Shared_key_" + cats.getIntent().getIntExtra("battle_lng_id", 0);
        JsonObject reply = JsonParser.parseString(cache.getString(key, null)).getAsJsonObject();
        JsonArray two = new JsonArray();
        two.add(reply.getAsJsonArray("data").get(0));
        two.add(reply.getAsJsonArray("data").get(1));
        reply.add("data", two);
        // commit writes at once, so the rebuilt screen below reads the shortened reply.
        cache.edit().putString(key, reply.toString()).commit();
        leave();
        shown = Robolectric.buildActivity(CategoriesActivity.class, cats.getIntent()).setup();
        // With two categories, slots 1 and 2 are filled and slot 3 is left empty.
        assertNotEquals("", name(shown.get(), R.id.category_2));
        assertEquals("", name(shown.get(), R.id.category_3));
    }

    @Test
    public void j16RoundWithTimeoutXFactorScoresAndSounds() {
        user("j16");
        // Buys a subscription as that player over the API, which makes the full category list
        // appear.
        as(mail("j16"), "POST", "/v2.6/qk/purchase", "subscription_package_id=1001");
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Any sound source is accepted, and every player created is recorded, so the last one in
        // the list is the sound played most recently.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        CategoriesActivity cats = shakeToCategories("j16");
        ListView all = cats.findViewById(R.id.lvCategories);
        waitFor("all categories", () -> all.getChildCount() == 4);
        // Picks the second entry of the full list.
        all.performItemClick(all.getChildAt(1), 1, 0);
        open(ChosenCategoryActivity.class);
        BattleActivity battle = open(BattleActivity.class);
        // Waits for the first question but never answers it. Once the timer reads 13, the next
        // card is awaited, so the first question must have timed out.
        card(battle, 0);
        waitFor("timer", () -> text(battle, R.id.tvRoundTime).equals("13"));
        View second = card(battle, 1);
        // The x3 factor is not available here, so x2 is used on the second question.
        assertNull(second.findViewById(R.id.battle_x3_btn).getTag());
        second.findViewById(R.id.battle_x2_btn).performClick();
        answer(battle, 1, false);
        // With x2, the wrong answer on question two should score below zero, checked on the rounds
        // screen.
        assertEquals(R.raw.incorrect_answer, sounds.get(sounds.size() - 1).getSourceResId());
        answer(battle, 2, true);
        assertEquals(R.raw.correct_answer, sounds.get(sounds.size() - 1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(sounds.size() - 1).getState());
        answer(battle, 3, true);
        BattleRoundsActivity rounds = open(BattleRoundsActivity.class);
        // Expected scores: the timed-out question scores "0", the wrong x2 answer is negative and
        // the right third answer is positive.
        waitFor("scores", () -> text(rounds, R.id.round_user_r1_q1).equals("0"));
        assertTrue(text(rounds, R.id.round_user_r1_q2).startsWith("-"));
        assertTrue(Integer.parseInt(text(rounds, R.id.round_user_r1_q3)) > 0);
    }

    @Test
    public void j17RoundsFollowTurnsChatAndOpponentsRound() {
        long me = user("j17");
        play("j17opp", me);
        // One chat message from the opponent, shown as an unread count of 1.
        server.chat(user("j17opp"), me, "hi");
        Activity home = login("j17");
        fromFeed(home, "J17opp Tester", R.id.battle_opp_full_name);
        BattleRoundsActivity rounds = open(BattleRoundsActivity.class);
        // The opponent has played round 1, so it is the tested player's turn. The opponent's
        // answers stay hidden as "-" until that player plays the round.
        waitFor("my turn", () -> text(rounds, R.id.round_play_wait_btn).equals("Play"));
        assertEquals("1", text(rounds, R.id.chat_num));
        assertEquals("-", text(rounds, R.id.round_opp_r1_q1));
        click(rounds, R.id.round_play_wait_btn);
        ChosenCategoryActivity chosen = open(ChosenCategoryActivity.class);
        // play() always chooses Mathematics, and the opponent chose this round.
        waitFor("opponent's category", () -> text(chosen, R.id.category_format_TV).equals("Round 1: J17opp chose Mathematics"));
        // Each answer refused once is sent again, however many were retried before it.
        BattleActivity first = open(BattleActivity.class);
        for (int q = 0; q < 4; q++) {
            card(first, q);
            server.fail("battle/answer", 200);
            answer(first, q, q % 2 == 0);
            waitFor("refusal", () -> ReflectionHelpers.<AsyncTask<?, ?, ?>>getField(first, "submitAnswerTask").getStatus() == AsyncTask.Status.FINISHED);
            // Failure is switched off only after the refused request has finished, so the resend
            // meets a working server.
            server.fail("battle/answer", 0);
        }
        BattleRoundsActivity next = open(BattleRoundsActivity.class);
        // Finishing the round reveals the opponent's answers, and all four of the player's own
        // answers show.
        waitFor("opponent's answers", () -> !text(next, R.id.round_opp_r1_q1).equals("-"));
        for (int id : new int[]{R.id.round_user_r1_q1, R.id.round_user_r1_q2, R.id.round_user_r1_q3, R.id.round_user_r1_q4})
            assertNotEquals("-", text(next, id));
        click(next, R.id.round_play_wait_btn);
        CategoriesActivity cats = open(CategoriesActivity.class);
        waitFor("categories", () -> !name(cats, R.id.category_1).isEmpty());
        cats.findViewById(R.id.category_1).performClick();
        ChosenCategoryActivity own = open(ChosenCategoryActivity.class);
        // Round 2 is the tested player's choice, made from the categories screen.
        assertTrue(text(own, R.id.category_format_TV).startsWith("Round 2: J17 chose"));
        playRound(open(BattleActivity.class));
        BattleRoundsActivity waiting = open(BattleRoundsActivity.class);
        waitFor("opponent's turn", () -> text(waiting, R.id.round_play_wait_btn).equals("Wait"));
        // The opponent plays its due turns over the API, until the rounds screen's polling hands
        // the turn back.
        play("j17opp", me);
        play("j17opp", me);
        waitFor("turn polled", () -> text(waiting, R.id.round_play_wait_btn).equals("Play"));
        assertNotEquals("-", text(waiting, R.id.round_opp_r2_q4));
    }

    @Test
    public void j18WholeBattleAgainstSeededPlayerEndsOnGraph() {
        server.playedBattle(user("j18"), server.userId("alice.andersson@players.test"), 5);
        Activity home = login("j18");
        fromFeed(home, "Alice Andersson", R.id.battle_opp_full_name);
        BattleGraphActivity graph = open(BattleGraphActivity.class);
        // The earlier battle shows its result before a rematch is started.
        waitFor("first result", () -> text(graph, R.id.battle_review_userCQ).equals("20/20"));
        // A refused profile request must close the waiting dialog instead of leaving it open; then
        // the request is allowed again.
        server.fail("user/profile", 200);
        click(graph, R.id.battle_review_play_btn);
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor("refused profile closes the wait", () -> !wait.isShowing());
        server.fail("user/profile", 0);
        click(graph, R.id.battle_review_play_btn);
        // Five rounds, each with two right answers out of four, after which the server plays the
        // bot's turns. That gives the 10/20 the end screen shows.
        for (int round = 1; round <= 5; round++) {
            CategoriesActivity cats = open(CategoriesActivity.class);
            waitFor("categories", () -> !name(cats, R.id.category_1).isEmpty());
            cats.findViewById(R.id.category_1).performClick();
            open(ChosenCategoryActivity.class);
            playRound(open(BattleActivity.class));
            BattleRoundsActivity rounds = open(BattleRoundsActivity.class);
            server.playBotTurns();
            // After the fifth round there is no turn left to take.
            if (round < 5) {
                waitFor("my turn", () -> text(rounds, R.id.round_play_wait_btn).equals("Play"));
                click(rounds, R.id.round_play_wait_btn);
            }
        }
        BattleGraphActivity end = open(BattleGraphActivity.class);
        waitFor("result", () -> text(end, R.id.battle_review_userCQ).equals("10/20"));
        // The line chart holds the expected number of entries for the whole battle.
        assertEquals(42, ((LineChart) end.findViewById(R.id.chart)).getData().getEntryCount());
        click(end, R.id.battle_review_chat_btn);
        // The chat button starts MainActivitySubHeader with the opponent as opp_obj; this intent
        // is checked without opening the screen.
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivitySubHeader.class.getName(), chat.getComponent().getClassName());
        assertEquals("Alice", ((WOKerInfo) chat.getSerializableExtra("opp_obj")).getFirstName());
    }

    // ---- steps

    private Activity login(String name) {
        // Keeps the home screen so leave() can pause it later.
        Activity home = TestSupport.login(server, mail(name), PW);
        homes.add(home);
        return home;
    }

    private static String mail(String name) {
        return name + "@battle.test";
    }

    /** The player "<Name> Tester" with password PW; returns the uid. */
    private long user(String name) {
        long id = server.userId(mail(name));
        // An existing account is reused. A new one gets a capitalised first name, so "j11p10"
        // becomes "J11p10 Tester".
        return id >= 0 ? id : server.createUser(mail(name), PW, Character.toUpperCase(name.charAt(0)) + name.substring(1), "Tester");
    }

    /** A request as another player's phone sends it, logged in as that player. */
    private static JsonObject as(String email, String method, String path, String body) {
        // Called with a null email it sends no token. Otherwise it first logs in by posting
        // WOKUtils.md5LoginHash of the e-mail and PW, then takes the token from head.token in the
        // reply.
        String token = email == null ? null : as(null, "POST", "/v2.7/user/login", "hash=" + WOKUtils.md5LoginHash(email, PW))
                .getAsJsonObject("head").get("token").getAsString();
        try {
            // The server's base address comes from the quizking.api.url system property.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("quizking.api.url") + path).openConnection();
            c.setRequestMethod(method);
            if (token != null)
                c.setRequestProperty("token", token);
            if (body != null) {
                c.setDoOutput(true);
                // The body is sent as given, form-encoded or JSON depending on the caller, with no
                // content type set.
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The whole reply is parsed as one JSON object. An error status makes
            // HttpURLConnection.getInputStream throw, and the UncheckedIOException then fails the
            // test.
            try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** That player plays the round due in the battle against opp (starting it if needed), in Mathematics. */
    private void play(String name, long opp) {
        user(name);
        // The reply lists the round's questions in data and its round id in more.rid.
        JsonObject r = as(mail(name), "GET", "/v2.7/qk/battle/start/me/" + opp + "/901/122", null);
        for (JsonElement q : r.getAsJsonArray("data"))
            as(mail(name), "POST", "/v2.6/qk/battle/answer", "{\"rid\":" + r.getAsJsonObject("more").get("rid") + ",\"qid\":"
                    + q.getAsJsonObject().get("qid") + ",\"aid\":" + q.getAsJsonObject().getAsJsonArray("ans").get(0)
                    .getAsJsonObject().get("aid") + ",\"t\":4}");
    }

    private static JsonObject firstBattle(String name) {
        // The first battle in that player's home list, as the server returns it.
        return as(mail(name), "GET", "/v2.7/qk/home", null).getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private static List<String> names(RecyclerView feed) {
        List<String> out = new ArrayList<>();
        // Reads only the rows currently laid out, so a name off screen is not found.
        for (int k = 0; k < feed.getChildCount(); k++)
            out.add(((TextView) feed.getChildAt(k).findViewById(R.id.battle_opp_full_name)).getText().toString());
        return out;
    }

    /** Taps the view with this id in the feed row of the named opponent. */
    private static void fromFeed(Activity home, String name, int id) {
        RecyclerView feed = home.findViewById(R.id.recyclerview);
        waitFor(name, () -> names(feed).contains(name));
        // The index in names() is the child index, because both come from the same laid-out rows.
        feed.getChildAt(names(feed).indexOf(name)).findViewById(id).performClick();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog is showing or it has no dialog_msg view, so waits can poll it
        // safely.
        View msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_msg);
        return msg == null ? "" : ((TextView) msg).getText().toString();
    }

    private static String name(Activity categories, int slot) {
        return ((TextView) categories.findViewById(slot).findViewById(R.id.tvCategoryName)).getText().toString();
    }

    private static Activity startBattleScreen(Activity home) {
        // The accelerometer must exist before the start-battle screen registers for it.
        shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        click(home, R.id.main_startBattle_btn);
        TestSupport.idle(300);
        return home;
    }

    /** Three strong jolts of the accelerometer within a second, as a shaking hand gives. */
    private static void shake(Activity home) {
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        // Each event has magnitude √(30² + 20²) = √1300 ≈ 36, well above gravity's ≈ 9.8. All
        // three are stamped with the current time, so they fall within one second.
        for (int k = 0; k < 3; k++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{30, 0, 20}).setTimestamp(System.nanoTime()).build());
    }

    private CategoriesActivity shakeToCategories(String name) {
        shake(startBattleScreen(login(name)));
        return categories();
    }

    /** The category screen for a new battle, accepting the battle language first when asked. */
    private CategoriesActivity categories() {
        // Either the categories screen has started, or an AlertDialog other than a progress dialog
        // is showing: the language question.
        waitFor("language question or categories", () -> started() || ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        if (!started())
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return open(CategoriesActivity.class);
    }

    /** The card of question q once its answers show. */
    private static View card(BattleActivity battle, int q) {
        // The expected question text comes from the battle itself. The card counts as ready once
        // it shows that text and its answer views have their tags bound.
        String question = battle.getCurrentRoundDetails(q).getName();
        waitFor("question " + (q + 1), () -> {
            android.app.Fragment f = battle.getFragmentManager().findFragmentById(R.id.battle_frame_container);
            return f != null && f.getView() != null && ((TextView) f.getView().findViewById(R.id.tvRoundQuestion)).getText().toString().equals(question)
                    && f.getView().findViewById(R.id.tvRoundAnswerText1).getTag() != null;
        });
        return battle.getFragmentManager().findFragmentById(R.id.battle_frame_container).getView();
    }

    private static void answer(BattleActivity battle, int q, boolean right) {
        View card = card(battle, q);
        for (int id : ANSWERS)
            if (((BattleQuestion.Answer) card.findViewById(id).getTag()).isCorrect() == right) {
                card.findViewById(id).performClick();
                return;
            }
    }

    /** Two right answers and two wrong ones. */
    private static void playRound(BattleActivity battle) {
        // Questions 0 and 2 are answered right, 1 and 3 wrong.
        for (int q = 0; q < 4; q++)
            answer(battle, q, q % 2 == 0);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean started() {
        // peek leaves the intent in place, so the later open() can still take it with
        // getNextStartedActivity.
        return shadowOf(app()).peekNextStartedActivity() != null;
    }

    /** The screens in front go to the back, as when another one opens. */
    private void leave() {
        // The shown screen is paused and stopped; the home screens are only paused, and then
        // dropped from homes.
        if (shown != null)
            shown.pause().stop();
        for (Activity home : homes)
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        homes.clear();
    }

    /** Opens the activity the app started last, pausing the one shown before. */
    private <T extends Activity> T open(Class<T> type) {
        waitFor(type.getSimpleName(), BattleJobsTest::started);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        leave();
        // visible() attaches and lays out the views, so clicks and child lookups work.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().visible();
        shown = c;
        return c.get();
    }
}
