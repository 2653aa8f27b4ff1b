/*
 * Drives six user journeys through the real screens under Robolectric, each beginning with
 * TestSupport.server() and a login: a declined purchase, the players map and its filters, the
 * friends grid with search and invites, battles opened from a push, deep links, and push token
 * registration. Device inputs for location and the Facebook account are passed as system
 * properties, which forgetDevice clears after every test. Robolectric does not launch started
 * activities or services itself. The helpers pull the next queued Intent from the shadow
 * application and build it, and drain() discards queued intents so a later waitForNext sees only
 * what the step under test started.
 */
package com.brabevex.quizking;

import static com.brabevex.quizking.TestSupport.click;
import static com.brabevex.quizking.TestSupport.text;
import static com.brabevex.quizking.TestSupport.waitFor;
import static com.brabevex.quizking.TestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.LoginViewPagerActivity;
import com.brabevex.quizking.ui.activity.ProfileActivity;
import com.brabevex.quizking.ui.fragment.InviteFriendsFragment;
import com.brabevex.standin.StandInServer;
import com.facebook.AccessToken;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** J27-J32: the store, players on the map, Facebook friends, pushes, deep links and the push token. */
@RunWith(RobolectricTestRunner.class)
public class StoreMapJobsTest {

    /**
     * Seeded account that the push and deep-link tests turn into a server id, so the logged-in
     * user can have a played battle against it.
     */
    private static final String ALICE = "alice.andersson@players.test";

    @After
    public void forgetDevice() {
        // Clears the same four keys the tests may set, so a location or account from one test
        // cannot change what the map or friends screens load in the next; clearing an unset key
        // does nothing.
        for (String key : new String[]{"location.lat", "location.lng", "facebook.account.id", "facebook.account.token"})
            System.clearProperty(key);
    }

    @Test
    public void unpaidStoreUnlocksNothing() {
        Activity home = TestSupport.login(TestSupport.server(), "store@players.test", "secret1");
        click(home, R.id.menu_store);
        // The store opens as a dialog; pressing its 2x button makes the app start a purchase
        // activity, which stays queued as an Intent until the test takes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2x).performClick();
        waitFor("store", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent buy = shadowOf(app()).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(BillingStore.BuyActivity.class, buy).setup().get();
        // The purchase screen is built by hand and its result code and data are handed back to the
        // home screen as the system would deliver them, so the app's result handling runs.
        shadowOf(home).receiveResult(buy, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        TestSupport.idle(300);
        assertEquals("Payment declined", ShadowToast.getTextOfLatestToast());
        // After the declined payment the user's xfactor must still be zero; the delta of 0 demands
        // an exact match.
        assertEquals(0f, WOKerDataRealmHelper.getInstance().getUserExtra().getXfactor(), 0f);
    }

    @Test
    public void mapShowsPlayersNearMeAndOpensProfile() {
        System.setProperty("location.lat", "59.33");
        System.setProperty("location.lng", "18.06");
        // Location is supplied as properties and the permission is granted up front, so opening
        // the map raises no permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity home = TestSupport.login(TestSupport.server(), "map@players.test", "secret1");
        click(home, R.id.menu_maps);
        MainActivitySubHeader host = waitForNext(home, MainActivitySubHeader.class);
        waitFor("show-me question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fragment map = host.getSupportFragmentManager().findFragmentById(R.id.nav_drawer_frame_container);
        // Markers arrive after background loading, so the test waits for one known player before
        // it counts anything.
        waitFor("markers", () -> titles(map).contains("Alice Andersson"));
        assertTrue(titles(map).contains("John Miller"));
        // Expected 7 = 6 seeded players that have a place + 1 marker for the user.
        assertEquals("the six seeded players with a place, and the user", 7, titles(map).size());
        // The rbYourWokers filter narrows the markers to 1; rbOnline then switches to a set that
        // must hold a further known player.
        click(host, R.id.rbYourWokers);
        assertEquals(1, titles(map).size());
        click(host, R.id.rbOnline);
        assertTrue(titles(map).contains("Erik Lind"));
        // Opening the chosen marker's info window, then clicking the first child of the map
        // fragment's view, stands in the test for tapping that info window, which must open the
        // player's profile.
        for (Marker m : markers(map).keySet())
            if (m.getTitle().equals("Alice Andersson"))
                m.showInfoWindow();
        ((ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0).performClick();
        assertEquals("Alice Andersson", profileName(host));
    }

    @Test
    public void facebookFriendsListedSearchedOpenedAndInvited() {
        System.setProperty("facebook.account.id", "100001");
        System.setProperty("facebook.account.token", "token-100001");
        BaseActivity home = (BaseActivity) TestSupport.login(TestSupport.server(), "fb@players.test", "secret1");
        // Each click is followed by idle so the fragment change and friend loading can run on the
        // main looper.
        click(home, R.id.menu_startBattle);
        TestSupport.idle(300);
        click(home, R.id.fb_friends_Btn);
        TestSupport.idle(300);
        InviteFriendsFragment friends = (InviteFriendsFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.nav_drawer_frame_container);
        GridView grid = friends.getView().findViewById(R.id.gvFriends);
        // The grid first fills to 2 entries once friends have loaded in the background.
        waitFor("friends", () -> grid.getAdapter().getCount() == 2);
        EditText search = friends.getView().findViewById(R.id.searchET);
        search.setText("berg");
        // Setting the text alone does not start a reload here; loadFriends runs the query, and the
        // result is again 2 with invitable friends taken into the search.
        friends.loadFriends();
        waitFor("invitable friends searched too", () -> grid.getAdapter().getCount() == 2);
        search.setText("");
        // With the query cleared the count is checked at once, with no wait: 5 entries. Retyping
        // the query then filters back to 2, so filtering also runs on the text change itself.
        assertEquals("invitable friends", 5, grid.getAdapter().getCount());
        search.setText("berg");
        assertEquals(2, grid.getAdapter().getCount());
        avatar(grid, 0).performClick();
        assertEquals("Sara Berg", profileName(home));
        // Matches the app's own toast layout exactly: the tvMessage text must equal the invitation
        // string.
        BooleanSupplier invited = () -> ShadowToast.getLatestToast() != null && home.getString(R.string.fb_invitation_msg)
                .equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString());
        avatar(grid, 1).performClick();
        waitFor("invite", invited);
        // Clearing the current access token logs the SDK out, and resetting toasts keeps the
        // earlier invitation toast from satisfying the second wait; inviting must still succeed
        // after the renewed login.
        AccessToken.setCurrentAccessToken(null);
        ShadowToast.reset();
        avatar(grid, 1).performClick();
        waitFor("invite after login", invited);
    }

    @Test
    public void pushedBattleOpensLoggedInAndAfterLogin() {
        StandInServer server = TestSupport.server();
        long uid = server.createUser("push@players.test", "secret1", "Push", "Player");
        // The battle must be in the local Realm before a push can name it; waiting on
        // findBattleById makes sure it is.
        long bid = server.playedBattle(uid, server.userId(ALICE), 1);
        Activity home = TestSupport.login(server, "push@players.test", "secret1");
        waitFor("battle stored", () -> QKRealmHelper.findBattleById(bid) != null);
        // Logged in, a push for the battle leads straight to the rounds screen showing the
        // opponent's first name.
        assertEquals("Alice", text(waitForNext(push(bid, uid), BattleRoundsActivity.class), R.id.round_opp_name));
        UserManager.doLogout((BaseActivity) home);
        // After logout the same push leads to the login screen instead.
        LoginViewPagerActivity login = waitForNext(push(bid, uid), LoginViewPagerActivity.class);
        drain();
        UserBase user = new UserBase();
        user.setLoginHash(WOKUtils.md5LoginHash("push@players.test", "secret1"));
        user.setLoginPassword(WOKUtils.md5LoginPassword("secret1"));
        // Logging in from that login screen with the same hashed credentials TestSupport.login
        // uses must then carry the pending push on to the battle.
        UserManager.login(login, user, login);
        assertEquals("Alice", text(waitForNext(login, BattleRoundsActivity.class), R.id.round_opp_name));
    }

    @Test
    public void deepLinksOpenProfileAndReviewAfterStart() {
        StandInServer server = TestSupport.server();
        long uid = server.createUser("link@players.test", "secret1", "Link", "Player");
        long alice = server.userId(ALICE);
        long bid = server.playedBattle(uid, alice, 1);
        TestSupport.login(server, "link@players.test", "secret1");
        waitFor("battle stored", () -> QKRealmHelper.findBattleById(bid) != null);
        // A profile link with woker_id opens that player's profile.
        assertEquals("Alice Andersson", profileName(open("quizking://profile?woker_id=" + alice)));
        Activity start = open("quizking://review?opp_id=" + alice + "&battle_id=" + bid + "&opp_name=Alice&is_battle_finished=false");
        // A review link must open the rounds screen with the battle id as a long extra; a missing
        // extra reads as 0 and fails the check.
        assertEquals(bid, waitForNext(start, BattleRoundsActivity.class).getIntent().getLongExtra("battle_obj", 0));
    }

    @Test
    public void pushTokenReachesServer() throws Exception {
        StandInServer server = TestSupport.server();
        TestSupport.login(server, "token@players.test", "secret1");
        // After the token refresh, each runService waits for the app to start that service and
        // then runs it. The token service runs first, and the updater is expected only after it.
        FirebaseInstanceId.refreshToken(app());
        runService("FCMTokenService");
        runService("FCMUpdaterService");
        waitFor("token registered", () -> server.devices(server.userId("token@players.test"))
                .contains(FirebaseInstanceId.getInstance().getToken()));
    }

    /** A push tapped: the launcher opened with the FCM data extras (strings); it finishes in onCreate. */
    private static Activity push(long bid, long uid) {
        // Clears queued activities so the waitForNext that follows picks the one this push starts,
        // not a leftover.
        drain();
        return Robolectric.buildActivity(LoginViewPagerActivity.class, new Intent(app(), LoginViewPagerActivity.class)
                .putExtra("battle_obj", String.valueOf(bid)).putExtra("uid", String.valueOf(uid))).create().get();
    }

    private static Activity open(String link) {
        drain();
        // Unlike push, the deep-link screen is taken through the full setup lifecycle.
        return Robolectric.buildActivity(LoginViewPagerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                .setup().get();
    }

    private static String profileName(Activity from) {
        ProfileActivity profile = waitForNext(from, ProfileActivity.class);
        // Profile data loads asynchronously, so the header title is read only once it is
        // non-empty.
        waitFor("profile", () -> !text(profile, R.id.sHeader_title).isEmpty());
        return text(profile, R.id.sHeader_title);
    }

    private static View avatar(GridView grid, int position) {
        // Asks the adapter for a new item view at that position and returns its avatar, so a click
        // runs whatever listener getView attached.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.ivFriendAvatar);
    }

    @SuppressWarnings("unchecked")
    private static Map<Marker, ?> markers(Fragment map) {
        try {
            // Reads the fragment's googleMap field, then that object's markers field; if either
            // field is not found, an AssertionError fails the test.
            Field f = map.getClass().getDeclaredField("googleMap");
            f.setAccessible(true);
            Object googleMap = f.get(map);
            f = googleMap.getClass().getDeclaredField("markers");
            f.setAccessible(true);
            return (Map<Marker, ?>) f.get(googleMap);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> titles(Fragment map) {
        List<String> titles = new ArrayList<>();
        // One title per marker in the map's key order, with duplicates kept, so size() counts
        // markers.
        for (Marker m : markers(map).keySet())
            titles.add(m.getTitle());
        return titles;
    }

    /** Runs the service the app started last, as the system would, once it is of this class. */
    @SuppressWarnings("unchecked")
    private static void runService(String name) throws ClassNotFoundException {
        // Only the head of the started-service queue is checked, so if another class was started
        // first, the wait times out. getNextStartedService then removes the match, and it is
        // built, created and given one start command with flags 0 and start id 1.
        waitFor(name, () -> shadowOf(app()).peekNextStartedService() != null
                && shadowOf(app()).peekNextStartedService().getComponent().getClassName().endsWith(name));
        Intent intent = shadowOf(app()).getNextStartedService();
        Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent)
                .create().startCommand(0, 1);
    }

    private static void drain() {
        // Pops every queued activity intent from the application; the empty body is enough because
        // each call removes one.
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
