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

    public static boolean handlePushNotification(BaseActivity activity) {
        boolean push_notification_arrived = false;

        Bundle bundle = activity.getIntent().getExtras();

        if (bundle != null && bundle.containsKey("battle_obj") && bundle.containsKey("uid")) {
            Battle battle = QKRealmHelper.findBattleById(bundle.getLong("battle_obj", -1));
            long uid = 0;

            try {
                uid = Long.valueOf(bundle.getString("uid"));
            } catch(Exception e) {}

            UserBase user = UserManager.getUser();
            BattleManager battleManager = BattleManager.getInstance();

            if (user == null) {
                battleManager.setPushedBattle(battle);
                battleManager.setPushedUid(uid);

                Intent intent = new Intent(activity, LoginViewPagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                if (battle !=  null && user.getId() == uid) {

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
}
