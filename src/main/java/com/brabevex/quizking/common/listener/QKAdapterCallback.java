package com.brabevex.quizking.common.listener;

import android.os.Bundle;

import com.brabevex.corelibrary.listener.AdapterCallback;
import com.brabevex.quizking.realm.Battle;

/**
 * Interface to QK adapter call (control from activity. call the implementation from adapter.)
 */
public interface QKAdapterCallback<V, T> extends AdapterCallback<V, T> {
    /**
     * Adapters call these methods, and the implementing activity handles new battle updates and
     * opens the rounds or graph views from a bundle.
     */
    void onNewUpdates(Battle battle);

    void openBattleRounds(Bundle bundle);

    void openBattleGraph(Bundle bundle);
}
