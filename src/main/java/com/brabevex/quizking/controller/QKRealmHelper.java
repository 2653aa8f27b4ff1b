/*
 * Static helpers for battles in the local Realm database: look one up by id, or mark one as forced
 * finished.
 */
package com.brabevex.quizking.controller;

import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;

import io.realm.Realm;

public class QKRealmHelper {

    public static Battle findBattleById(long id) {
        return WOKerDataRealmHelper.getInstance().queryFirst(Battle.class, "id", id);
    }

    /**
     * The lookup runs first, then the status change happens inside a write transaction, which
     * Realm requires for changes to stored objects.
     */
    public static void hideBattle(long id) {
        final Battle battle = QKRealmHelper.findBattleById(id);

        WOKerDataRealmHelper.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                battle.setBattleStatus(BattleStatus.FORCED_FINISHED);
        }
        });
    }
}
