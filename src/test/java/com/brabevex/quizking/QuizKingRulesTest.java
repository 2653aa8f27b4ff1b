package com.brabevex.quizking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingStore;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.model.Place;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.widget.ButtonManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.InAppPurchaseManager;
import com.brabevex.quizking.controller.LocationManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.BattleQuestion;
import com.brabevex.quizking.model.ProfileDetails;
import com.brabevex.quizking.model.ScoreBoardFilter;
import com.brabevex.quizking.model.StartBattleMore;
import com.brabevex.quizking.model.SubmitAnswer;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.CategoriesActivity;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;
import com.brabevex.standin.StandInServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Rules of the game the jobs rest on: scoreboard requests, round bullets, battle start and give-up, unpaid purchases, screen titles and effects. */
@RunWith(RobolectricTestRunner.class)
public class QuizKingRulesTest {

    private static final long JOHN = 1005, ERIK = 1002;

    @Test
    public void scoreboardFilterPicksTheListsApiAndSendsOnlyTheFiltersSet() {
        ScoreBoardFilter filter = new ScoreBoardFilter();
        // A default filter uses the WOK master list and sends no parameters at all, null rather
        // than an empty map.
        APIManager api = filter.getAPIManager();
        assertEquals(ApiURL.SCOREBOARD_WOK_MASTER, api.getApiURL());
        assertNull(api.getNameValuePairs());

        filter.setWokMaster(ScoreBoardFilter.WokMaster.BATTLES);
        filter.setCategory(new Category(121));
        filter.setPlace(new Place(3, "Texas", Place.PlaceType.STATE));
        filter.setTimeFilter(ScoreBoardFilter.TimeFilter.LAST_7D);
        api = filter.getAPIManager();
        // The expected date is seven days back in yyyy-MM-dd: run on the 10th of a month, it is
        // the 3rd.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_MONTH, -7);
        Map<String, String> sent = new HashMap<>();
        sent.put("category_id", "121");
        sent.put("state_id", "3");
        sent.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(week.getTime()));
        assertEquals(ApiURL.SCOREBOARD_BATTLES, api.getApiURL());
        assertEquals(sent, api.getNameValuePairs());

        // Clearing the category and choosing all time drop both parameters, and a city replaces
        // the state, so only city_id is sent.
        filter.setCategory(null);
        filter.setPlace(new Place(109, "Stockholm", Place.PlaceType.CITY));
        filter.setTimeFilter(ScoreBoardFilter.TimeFilter.ALL_TIME);
        assertEquals(Collections.singletonMap("city_id", "109"), filter.getAPIManager().getNameValuePairs());
    }

    @Test
    public void roundsScreenShowsEachBulletOfTheReviewAndWhoseTurnItIs() {
        StandInServer server = TestSupport.server();
        BaseActivity home = (BaseActivity) TestSupport.login(server, "bullets@players.test", "secret1");
        // Round 1 is played through the API: right, wrong, wrong, missed.
        long bid = playFirstRound(home);
        server.playBotTurns();

        // A profile carrying the battle id makes startBattle open that battle's rounds screen.
        ProfileDetails john = profile(JOHN, 901, bid);
        BattleManager.startBattle(home, john);
        BattleRoundsActivity rounds = TestSupport.waitForNext(home, BattleRoundsActivity.class);
        TestSupport.waitFor("bullets", () -> !"-".equals(TestSupport.text(rounds, R.id.round_opp_r1_q1)));

        // The right answer's points, which must also be the player's wokbits since it is the only
        // answer that scored.
        String right = TestSupport.text(rounds, R.id.round_user_r1_q1);
        assertTrue(Integer.parseInt(right) > 0);
        assertEquals(Arrays.asList("0", "0", "-", right, rounds.getString(R.string.round_play_btn)), Arrays.asList(
                TestSupport.text(rounds, R.id.round_user_r1_q2), TestSupport.text(rounds, R.id.round_user_r1_q4),
                TestSupport.text(rounds, R.id.round_user_r2_q1), TestSupport.text(rounds, R.id.round_user_wokbits),
                TestSupport.text(rounds, R.id.round_play_wait_btn)));
        // Right shows green, wrong yellow, and missed or not yet played gray, compared by the
        // resource each background was made from.
        assertEquals(Arrays.asList(R.drawable.circle_green_nonborder, R.drawable.circle_yellow_nonborder, R.drawable.circle_gray_nonborder,
                R.drawable.circle_gray_nonborder), Arrays.asList(background(rounds, R.id.round_user_r1_q1),
                background(rounds, R.id.round_user_r1_q2), background(rounds, R.id.round_user_r1_q4), background(rounds, R.id.round_user_r2_q1)));
        assertTrue(rounds.findViewById(R.id.round_giveup_btn).isEnabled());

        // Starting the same battle from its rounds screen only shows the toast asking to wait for
        // the opponent.
        BattleManager.startBattle(rounds, john);
        assertEquals(rounds.getString(R.string.please_wait_your_opponent_turn_to_play), toast());
    }

    @Test
    public void newBattleFromAProfileAsksFirstWhenItsLanguageIsNotMine() {
        BaseActivity home = (BaseActivity) TestSupport.login(TestSupport.server(), "starter@players.test", "secret1");
        // A null profile shows a toast and starts nothing.
        BattleManager.startBattle(home, null);
        assertEquals(home.getString(R.string.wait_until_user_profile_to_display), toast());
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Erik's profile is in language 2910, so a dialog asks first and names that language; only
        // accepting it opens the categories screen.
        BattleManager.startBattle(home, profile(ERIK, 2910, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.battle_diff_lang, home.getString(R.string.SV)), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(50);
        assertCategories(shadowOf(home).getNextStartedActivity(), ERIK, 2910);

        BaseActivity other = Robolectric.buildActivity(MainActivityProfileHeader.class).setup().get();
        // John's language 901 starts nothing in between: the categories screen is the next started
        // activity.
        BattleManager.startBattle(other, profile(JOHN, 901, 0));
        assertCategories(shadowOf(other).getNextStartedActivity(), JOHN, 901);
    }

    @Test
    public void giveUpIsNotSentForABattleWithoutIdAndFailsOnRefusalOrOffline() {
        BaseActivity home = (BaseActivity) TestSupport.login(TestSupport.server(), "quitter@players.test", "secret1");
        List<String> got = new ArrayList<>();
        SimpleTaskCallback<Battle> callback = new SimpleTaskCallback<Battle>() {
            @Override
            public void onSuccess(Battle battle) {
                got.add("given up");
            }

            @Override
            public void onError(String msg) {
                got.add(msg);
            }
        };
        // Id 0 is reported as an error without a success call; the unknown id 987654 is refused by
        // the server.
        BattleManager.getInstance().giveupBattle(home, new Battle(0), callback);
        BattleManager.getInstance().giveupBattle(home, new Battle(987654), callback);
        TestSupport.waitFor("refusal", () -> got.size() == 2);
        assertEquals("Battle id is 0!", got.get(0));
        assertNotEquals("given up", got.get(1));

        // With no active network, the give-up fails at once: the error and the toast are checked
        // without waiting.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BattleManager.getInstance().giveupBattle(home, new Battle(987654), callback);
        assertEquals("No internet connection", got.get(2));
        assertEquals(home.getString(R.string.connection_error), toast());
        UserManager.updateUser(home, new UserBase(), new SimpleTaskCallback<Void>() {
            @Override
            public void onError(String msg) {
                got.add(msg);
            }
        });
        // updateUser, also offline, reports one of the internet-down messages.
        assertTrue(Arrays.asList(home.getResources().getStringArray(R.array.Internet_down_msg)).contains(got.get(3)));
    }

    @Test
    public void subScreenTitleButtonTintBadgeTapAndNetworkLocation() {
        BaseActivity home = (BaseActivity) TestSupport.login(TestSupport.server(), "titles@players.test", "secret1");
        Intent help = new Intent(home, MainActivitySubHeader.class).putExtra("wok_fragment_type", FragmentFactory.WOKFragment.INSTRUCTIONS);
        MainActivitySubHeader sub = Robolectric.buildActivity(MainActivitySubHeader.class, help).setup().visible().get();
        // Switching to the help-love screen sets its title; the back button restores the
        // instructions title.
        sub.updateCurrentFragment(FragmentFactory.WOKFragment.HELP_LOVE, R.animator.push_left_in, R.animator.push_left_out);
        TestSupport.idle(300);
        assertEquals(sub.getString(R.string.setting_help_love_btn), sub.getHeaderTitle());
        TestSupport.click(sub, R.id.sHeader_backBtn);
        TestSupport.idle(300);
        assertEquals(sub.getString(R.string.setting_help_instructions_btn), sub.getHeaderTitle());

        Button button = new Button(home);
        button.setBackground(new GradientDrawable());
        // The effect tints the background on press and removes the tint when the touch is
        // cancelled.
        ButtonManager.buttonEffect(button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertNotNull(button.getBackground().getColorFilter());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertNull(button.getBackground().getColorFilter());

        List<String> shown = new ArrayList<>();
        UIUtil.animateRoundAllCorrectBadge(home, new SimpleTaskCallback<String>() {
            @Override
            public void onSuccess(String result) {
                shown.add(result);
            }
        });
        ViewGroup content = home.findViewById(android.R.id.content);
        // The badge is added as the last child of the content view.
        View badge = content.getChildAt(content.getChildCount() - 1);
        // The badge is tapped 1.5 s in, and the callback must have run exactly once by 4 s.
        new Handler(Looper.getMainLooper()).postDelayed(badge::performClick, 1500);
        TestSupport.idle(4000);
        assertEquals(1, shown.size());

        android.location.LocationManager platform = (android.location.LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, a network fix alone must reach the callback.
        shadowOf(platform).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        List<Location> fixes = new ArrayList<>();
        LocationManager.getInstance(home).getUserCurrentLocation(home, fixes::add);
        shadowOf(platform).simulateLocation(new Location(android.location.LocationManager.NETWORK_PROVIDER));
        TestSupport.idle(100);
        assertEquals(1, fixes.size());
    }

    @Test
    public void unpaidPurchaseIsNeitherSentNorGranted() {
        BaseActivity home = (BaseActivity) TestSupport.login(TestSupport.server(), "buyer@players.test", "secret1");
        InAppPurchaseManager.getInstance(home).launchPurchaseFlow(InAppPurchaseManager.SKU_2X);
        TestSupport.waitFor("store", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        IntentForResult buy = shadowOf(home).getNextStartedActivityForResult();
        // The store activity is only created, which is enough for it to set a cancelled result.
        Activity store = Robolectric.buildActivity(BillingStore.BuyActivity.class, buy.intent).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        shadowOf(home).receiveResult(buy.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        TestSupport.idle(1500);
        assertNotEquals(home.getString(R.string.purchased_successfuly), toast());
        // The cancelled purchase shows no success toast and leaves the multiplier at 0.
        assertEquals(0f, WOKerDataRealmHelper.getInstance().getUserExtra().getXfactor(), 0f);
    }

    /** Starts a battle against John and answers its first round: right, wrong, wrong, missed. */
    private static long playFirstRound(BaseActivity home) {
        APIManager start = APIManager.build(ApiURL.START_BATTLE, APIVersion.API_2_7);
        // Opponent, language and category of the new battle.
        URLUtil.setUrlParam(start, "me", JOHN, 901, 121);
        BaseHttpResponse<List<BattleQuestion>, StartBattleMore> round = call(home, start,
                new TypeToken<BaseHttpResponse<ArrayList<BattleQuestion>, StartBattleMore>>() {
                }.getType());
        for (int k = 0; k < 4; k++) {
            BattleQuestion question = round.getData().get(k);
            SubmitAnswer answer = new SubmitAnswer();
            answer.setRid(round.getMore().getRoundId());
            answer.setQid(question.getId());
            // The answer id stays -1 unless a choice matches: question 1 takes the correct choice,
            // questions 2 and 3 the last wrong one, and question 4 keeps -1 as missed.
            answer.setTime(3);
            answer.setAid(-1);
            for (BattleQuestion.Answer choice : question.getAnswers()) {
                if (k < 3 && choice.isCorrect() == (k == 0)) {
                    answer.setAid(choice.getAnswerId());
                }
            }
            APIManager submit = APIManager.build(ApiURL.SUBMIT_ANSWER);
            submit.setBodyJson(new Gson().toJson(answer));
            call(home, submit, new TypeToken<BaseHttpResponse<Battle, Void>>() {
            }.getType());
        }
        // The battle id comes from the start reply, not from the answer replies.
        return round.getMore().getBattleId();
    }

    private static <D, M> BaseHttpResponse<D, M> call(BaseActivity home, APIManager api, Type type) {
        // The Gson type lets the reply be parsed into the caller's generic response.
        api.setGsonType(type);
        List<BaseHttpResponse<D, M>> reply = new ArrayList<>();
        home.executeAPI(api, new SimpleRequestResult<D, M>() {
            @Override
            public void onResult(BaseHttpResponse<D, M> response) {
                reply.add(response);
            }
        });
        // Blocks until the reply arrives and returns the first one; a second reply would be
        // ignored.
        TestSupport.waitFor(api.getApiURL().toString(), () -> !reply.isEmpty());
        return reply.get(0);
    }

    private static ProfileDetails profile(long uid, int lngid, long bid) {
        // bid 0 means no battle with this player yet.
        return new Gson().fromJson("{\"uid\":" + uid + ",\"fn\":\"Bot\",\"lngid\":" + lngid + ",\"bid\":" + bid + "}", ProfileDetails.class);
    }

    private static void assertCategories(Intent intent, long opponent, int lngid) {
        assertEquals(CategoriesActivity.class.getName(), intent.getComponent().getClassName());
        // Opponent id, battle language and round number 1 must all be passed to the categories
        // screen.
        assertEquals(Arrays.asList(opponent, lngid, 1), Arrays.asList(((WOKerInfo) intent.getSerializableExtra("opp_obj")).getId(),
                intent.getIntExtra("battle_lng_id", 0), intent.getIntExtra("rnum", 0)));
    }

    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's toasts show their text in a custom view; null when no toast was shown or it
        // lacks that view.
        TextView text = toast == null ? null : (TextView) toast.getView().findViewById(R.id.tvMessage);
        return text == null ? null : text.getText().toString();
    }
}
