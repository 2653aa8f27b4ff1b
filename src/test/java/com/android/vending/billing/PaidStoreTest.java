/*
 * Runs the whole paid flow on Robolectric against the server from TestSupport. With the store flag
 * on, a logged-in player opens the category picker and chooses the 4x option in its dialog. The
 * store activity's result is then handed back to the picker. The test checks that all four
 * categories appear, the stored x-factor becomes 5.99, and a chosen category leads through
 * ChosenCategoryActivity to a BattleActivity whose x4 button carries the tag true. Activities are
 * built by hand from the intents the app queued, in the order it queued them.
 */
package com.android.vending.billing;

import static com.brabevex.quizking.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brabevex.quizking.R;
import com.brabevex.quizking.TestSupport;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.ui.activity.BattleActivity;
import com.brabevex.quizking.ui.activity.CategoriesActivity;
import com.brabevex.quizking.ui.activity.ChosenCategoryActivity;
import com.brabevex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J27 paid: only a test may make the store paid; then the x-factor is bought, sent and unlocks. */
@RunWith(RobolectricTestRunner.class)
public class PaidStoreTest {

    /**
     * BillingStore.paid is static, so it is set back to false after each test and later tests
     * start with the store unpaid.
     */
    @After
    public void unpaid() {
        BillingStore.paid = false;
    }

    @Test
    public void paidPurchaseUnlocksAllCategoriesAndXButtons() {
        BillingStore.paid = true;
        StandInServer server = TestSupport.server();
        TestSupport.login(server, "paid@players.test", "secret1");
        WOKerInfo alice = new WOKerInfo();
        alice.setId(server.userId("alice.andersson@players.test"));
        alice.setFirstName("Alice");
        // The picker gets the extras rnum and opp_obj. The opponent's id is taken from the
        // server's own account for that address.
        CategoriesActivity cats = Robolectric.buildActivity(CategoriesActivity.class,
                new Intent(app(), CategoriesActivity.class).putExtra("rnum", 1).putExtra("opp_obj", alice)).setup().visible().get();
        ListView list = cats.findViewById(R.id.lvCategories);
        // Before buying, the category list is hidden.
        assertEquals(View.GONE, list.getVisibility());
        TestSupport.click(cats, R.id.btnAllCategories);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn4x).performClick();
        Intent buy = next(BillingStore.BuyActivity.class);
        Activity store = Robolectric.buildActivity(BillingStore.BuyActivity.class, buy).setup().get();
        // Robolectric does not deliver the store's result by itself; receiveResult hands its
        // result code and intent to the picker the way onActivityResult would receive them.
        shadowOf(cats).receiveResult(buy, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // The list fills in after the purchase, so the test waits for four rows instead of
        // checking at once.
        waitFor("all categories", () -> list.getAdapter().getCount() == 4);
        assertEquals(5.99f, WOKerDataRealmHelper.getInstance().getUserExtra().getXfactor(), 0f);
        assertEquals(View.GONE, cats.findViewById(R.id.btnAllCategories).getVisibility());
        // Clicking the first row starts ChosenCategoryActivity, which then starts BattleActivity;
        // each next call consumes one queued start in that order.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Robolectric.buildActivity(ChosenCategoryActivity.class, next(ChosenCategoryActivity.class)).setup().visible();
        BattleActivity battle = Robolectric.buildActivity(BattleActivity.class, next(BattleActivity.class)).setup().visible().get();
        waitFor("x-buttons", () -> battle.findViewById(R.id.battle_x4_btn) != null);
        assertEquals(true, battle.findViewById(R.id.battle_x4_btn).getTag());
    }

    /**
     * Waits until the app queues an activity start, removes it from the queue and checks its
     * target class, so consecutive calls must follow the app's own start order.
     */
    private static Intent next(Class<? extends Activity> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
