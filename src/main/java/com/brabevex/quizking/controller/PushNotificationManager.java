/*
 * Routes the user to a battle named by a push notification, or to pending deep-link targets.
 * handlePushNotification reads the ids from the launching intent's extras. Without a logged-in
 * user it stores them in BattleManager and opens login. openPending, run after a login, reads and
 * clears those stored values to open a battle or a profile.
 */
package com.brabevex.quizking.controller;

import android.content.Intent;
import android.os.Bundle;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.ui.activity.LoginViewPagerActivity;
import com.brabevex.quizking.util.UIUtil;

public class PushNotificationManager {

    /**
     * Returns true whenever both extras exist, however the push is handled. If parsing fails, the
     * defaults remain (uid 0, bid -1); if uid fails to parse, bid is never read.
     */
    public static boolean handlePushNotification(BaseActivity activity) {
        boolean push_notification_arrived = false;

        Bundle bundle = activity.getIntent().getExtras();

        if (bundle != null && bundle.containsKey("battle_obj") && bundle.containsKey("uid")) {
            long uid = 0;
            long bid = -1;

            try {
                uid = Long.valueOf(bundle.getString("uid"));
                bid = Long.valueOf(bundle.getString("battle_obj"));
            } catch(Exception e) {}

            UserBase user = UserManager.getUser();
            BattleManager battleManager = BattleManager.getInstance();
            // The user's battles are stored per user, so with no user only the id is kept.
            Battle battle = user == null ? new Battle(bid) : QKRealmHelper.findBattleById(bid);

            if (user == null) {
                battleManager.setPushedBattle(battle);
                battleManager.setPushedUid(uid);

                Intent intent = new Intent(activity, LoginViewPagerActivity.class);
                // Clears activities above the login screen, and the current one finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // Opens the battle only if it was found locally and the push was for the logged-in
                // user; otherwise shows a toast and the main screen.
                if (battle !=  null && user.getId() == uid) {

                    // A finished battle opens its chart; any other status opens the rounds.
                    if (battle.getBattleStatus() != null && battle.getBattleStatus() == BattleStatus.FINISHED) {
                        battleManager.startChartPushedBattle(activity, battle);
                    } else {
                        battleManager.startRoundsForPushedBattle(activity, battle);
                    }
                } else {
                    UIUtil.showToast(activity, R.string.push_notification_another_user);
                    UserManager.openMainScreen(activity, false);
                }
            }

           push_notification_arrived = true;
        }

        return push_notification_arrived;
    }

    /**
     * After a login: opens the battle a push kept for this user, else the battle or the profile a
     * deep link asked for.
     */
    public static void openPending(BaseActivity activity) {
        BattleManager battleManager = BattleManager.getInstance();
        // Needs a logged-in user. The pushed battle is used only when its uid matches this user;
        // otherwise the notification battle is used.
        Battle battle = battleManager.getPushedUid() == UserManager.getUser().getId()
                ? battleManager.getPushedBattle() : null;
        if (battle == null) {
            battle = battleManager.getNotificationBattle();
        }
        String wokerId = UserManager.getWokerId();
        // All pending values are cleared before anything opens, so each is used at most once.
        battleManager.setPushedBattle(null);
        battleManager.setNotificationBattle(null);
        UserManager.setWokerId(null);

        if (battle != null) {
            if (battle.getBattleStatus() == BattleStatus.FINISHED) {
                battleManager.startChartPushedBattle(activity, battle);
            } else {
                battleManager.startRoundsForPushedBattle(activity, battle);
            }
        } else if (wokerId != null && wokerId.matches("\\d+")) {
            UserManager.showUserProfile(activity, Long.parseLong(wokerId));
        }
    }
}
