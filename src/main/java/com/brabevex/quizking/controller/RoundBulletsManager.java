/*
 * Runs the battle rounds screen: it fetches the battle review from the server, keeps the scores,
 * language and rounds, writes status, scores and turn into the Realm Battle, then gives the rounds
 * to the activity to show. While it is the opponent's turn, a Timer asks for the review again
 * every three seconds on the handler's thread and stops once the user's turn arrives. A finished
 * status opens the graph screen after a short delay. Play clicks either start a new battle, play
 * the pending round or pick a category for the next round, and they stay blocked until a review
 * response has set the updates URL.
 */
package com.brabevex.quizking.controller;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.More;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.model.ProfileDetails;
import com.brabevex.quizking.model.RoundReview;
import com.brabevex.quizking.model.StartBattleParams;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.realm.UserInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.ui.activity.BattleGraphActivity;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.RoundDetailsActivity;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import io.realm.Realm;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RoundBulletsManager {

    private final BattleRoundsActivity baseActivity;
    private final Handler handler;
    /**
     * Replaced as a whole by each successful review and read by the play and details handlers.
     */
    protected List<RoundReview.Round> rounds;
    private int opp_score;
    private int usr_score;
    /**
     * Null until a response carries a page; it is sent as the next-page URL of the following
     * review request, and onPlayClick treats null as "not loaded yet".
     */
    private String updatesURL;
    /**
     * -1 means the user has no pending round; otherwise it holds the last round's round-to-play
     * value from the latest review.
     */
    private long roundToPlay = -1;
    /**
     * Category of the last round, passed as the category id when a pending round is played.
     */
    private int mcId;
    private int langId;
    /**
     * Non-null only while polling; updateBattleTurn checks for null so a second timer is not
     * started.
     */
    private Timer roundTurnTimer;
    private Battle battle = new Battle();
    private WOKAsyncTask loadBulletsAsynTask;
    /**
     * Used as both the first delay and the period of the poll, in milliseconds.
     */
    private final int TICK_TIME = 3000;
    private WOKAsyncTask profileDetailsTask;

    public RoundBulletsManager(BattleRoundsActivity baseActivity, Battle battle) {
        this.baseActivity = baseActivity;
        this.battle = battle;
        // Tied to the Looper of the thread that builds the manager, so timer ticks posted here run
        // on that thread.
        this.handler = new Handler();
    }

    public Battle getBattle() {
        return battle;
    }

    public void setBattle(Battle battle) {
        this.battle = battle;
    }

    public void loadRoundResults(long battleId, boolean showProgress) {
        if (WOKUtils.isOnline(baseActivity)) {
            // Cancels a request that is still running so an older response cannot overwrite state
            // after a newer request.
            if (loadBulletsAsynTask != null && loadBulletsAsynTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadBulletsAsynTask.cancelRequest();
            }

            if (showProgress)
                baseActivity.showLoading(true);

            APIManager apiManager = APIManager.build(ApiURL.BATTLE_REVIEW, APIVersion.API_2_7);
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<RoundReview, More>>() {
            }.getType());
            URLUtil.setUrlParam(apiManager, "me", battleId);
            apiManager.setNextPageUrl(updatesURL);
            loadBulletsAsynTask = baseActivity.executeAPI(apiManager, new SimpleRequestResult<RoundReview, More>() {
                @Override
                public void onResult(final BaseHttpResponse<RoundReview, More> result) {
                    try {
                        // A head status of 1 or more with rounds present counts as success;
                        // anything else refreshes the UI without data.
                        if (result != null && result.getHead().getStatus() >= 1 && result.getData() != null && result.getData().getRounds() != null) {

                            // Fires only on the change from unfinished to finished;
                            // openBattleReview then marks the local battle FINISHED, so later
                            // polls do not open the review again.
                            if (result.getData().getStatus() != null
                                    && result.getData().getStatus().isFinished()
                                    && ! battle.getBattleStatus().isFinished()) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        openBattleReview();
                                    }
                                }, 1500);

                            }
                            // Runs before updateUI so the rounds field already holds this
                            // response's list.
                            updateBattleData(result);

                            baseActivity.updateUI(rounds);

                        } else {
                            baseActivity.updateUI();
                        }

                        // The updates URL is stored even when the data check failed, as long as
                        // the response has a page.
                        if (result != null && result.getMore() != null && result.getMore().getPage() != null)
                            updatesURL = result.getMore().getPage().getUpdates();

                    } catch (Exception e) {
                        UIUtil.showToast(baseActivity, R.string.connection_error);
                        e.printStackTrace();
                    } finally {
                        // Hides loading even when showProgress was false, as with timer polls.
                        baseActivity.showLoading(false);
                    }
                }

                @Override
                public void onError(String error) {
                    // A failed request only hides loading; polling, if running, simply tries again
                    // on the next tick.
                    baseActivity.showLoading(false);
                }
            });
        } else {
            try {
                UIUtil.showToast(baseActivity, R.string.connection_error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the fields right away, then writes status, update date, scores and turn to the Realm
     * battle; the turn logic runs only after the transaction finishes.
     */
    private void updateBattleData(final BaseHttpResponse<RoundReview, More> result) {
        usr_score = result.getData().getUser_score();
        opp_score = result.getData().getOpp_score();
        langId = result.getData().getLang();
        rounds = result.getData().getRounds();
        WOKerDataRealmHelper.getInstance().executeTransaction(battle, new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<Battle>() {
            @Override
            public void update(Realm realm, Battle battle) {
                battle.setBattleStatus(result.getData().getStatus());
                battle.setUpdateDate(DateUtil.getCurrentFromUTCDate(result.getData().getUpdateDate()));
                if (battle.getUserInfo() == null) {
                    // A battle without user info gets a new managed UserInfo created through the
                    // outer battle's Realm before the score is set.
                    battle.setUserInfo(RoundBulletsManager.this.battle.getRealm().copyToRealm(new UserInfo()));
                }
                battle.getUserInfo().setWokbits(usr_score);
                battle.getUserInfo().setTurn(result.getData().isTurn());
                battle.getOpponent().setWokbits(opp_score);
            }

            @Override
            public void onFinished() {
                updateBattleTurn(result);
            }
        });

    }

    /**
     * Picks between "user plays now" and "wait for opponent" from the turn flag, the status and
     * the rounds.
     */
    private void updateBattleTurn(BaseHttpResponse<RoundReview, More> result) {
        // Stops polling as soon as it is the user's turn, even if the battle has finished.
        if (result.getData().isTurn()) {
            stopRoundTurnTimer();
        }
        if (rounds != null && !rounds.isEmpty()
                && result.getData().isTurn()
                && result.getData().getStatus() != BattleStatus.FINISHED) {                // user turn to play

            // Only the last round decides; with three rounds, rounds.get(2) gives the round to
            // play and its category.
            RoundReview.Round lastRound = rounds.get(rounds.size() - 1);
            roundToPlay = lastRound.getRoundToPlay();
            mcId = lastRound.getMc();

        } else {                                                                     // opponent turn
            // Also reached on the user's turn when the battle is finished or has no rounds, so
            // play has no pending round.
            roundToPlay = -1;
            // Starts polling only if no timer is running; checkTurnUpdates itself returns early
            // when the stored user info says it is the user's turn.
            if (roundTurnTimer == null)
                checkTurnUpdates();
        }
    }

    /**
     * Marks the battle FINISHED in Realm first, then opens the graph screen with the battle id.
     */
    private void openBattleReview() {
        WOKerDataRealmHelper.getInstance().executeTransaction(battle, new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<Battle>() {
            @Override
            public void update(Battle bat) {
                bat.setBattleStatus(BattleStatus.FINISHED);
            }

            @Override
            public void onFinished() {
                final Bundle bundle = new Bundle();
                bundle.putLong("battle_obj", battle.getId());
                baseActivity.startActivity(BattleGraphActivity.class, bundle, true);
            }
        });
    }


    /**
     * Does nothing when there is no battle or when it is the user's turn.
     */
    public void checkTurnUpdates() {
        if (battle == null || (battle.getUserInfo() != null && battle.getUserInfo().isTurn()))
            return;

        roundTurnTimer = new Timer();
        TimerTask roundTurnTimerTask = new TimerTask() {
            public void run() {
                // TimerTask runs on the Timer's own thread, so the request and UI work are posted
                // to the handler.
                handler.post(new Runnable() {
                    public void run() {
                        // An id of 0 is skipped, so no request goes out for it.
                        if (battle != null && battle.getId() != 0) {
                            loadRoundResults(battle.getId(), false);
                            // To remove the last received battle notification manually.
                            BattleManager.getInstance().cancelNotification(baseActivity, battle.getId());
                        }
                    }
                });
            }
        };

        // First check after 3000 ms, then every 3000 ms until stopRoundTurnTimer.
        roundTurnTimer.schedule(roundTurnTimerTask, TICK_TIME, TICK_TIME);
    }

    public void onPlayClick() {
        // A finished battle, or one without user info, starts over through the opponent's profile.
        if (battle.getBattleStatus().isFinished() || battle.getUserInfo() == null) {
            startBattle();
        } else {
                if (updatesURL != null) {
                    if (battle.getUserInfo() != null && battle.getUserInfo().isTurn()) {
                        // roundNum is the count of rounds already in the review, or 0 with no
                        // list.
                        int roundNum = 0;
                        if (rounds != null)
                            roundNum = rounds.size();

                        if (roundToPlay != -1) {
                            final UserBase currentUser = UserManager.getUser();
                            // Only on the first round, and only when the battle language differs
                            // from the user's, a confirm dialog comes before playing.
                            if (rounds != null && rounds.size() == 1 && langId != currentUser.getLangId()) {
                                final int finalRoundNum = roundNum;
                                BattleManager.getInstance().showBattleDifferentLanDialog(baseActivity, langId, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        playRound(currentUser, finalRoundNum);
                                    }
                                });
                            } else
                                playRound(currentUser, roundNum);
                        } else {
                            // No pending round, so a category is picked for the next round; with
                            // two rounds that is round 3.
                            BattleManager.getInstance().startBattleCategory(baseActivity, battle.getId(), battle.getLanguageId(), roundNum + 1);
                        }
                    } else {
                        UIUtil.showToast(baseActivity, R.string.please_wait_your_opponent_turn_to_play);
                    }
                } else
                    UIUtil.showToast(baseActivity, R.string.please_wait);
        }
    }

    /**
     * A position inside the list opens that round's details unless it is pending; position equal
     * to the size is the slot after the last round and counts as play. With three rounds, position
     * 3 plays and position 4 does nothing.
     */
    public void startRoundDetailsActivity(int position, int questionIndex) {
        if (rounds != null) {
            if (position <= rounds.size() - 1) {
                if (rounds.get(position).getRoundToPlay() != -1) {
                    onPlayClick();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("battle_obj", battle.getId());
                    bundle.putSerializable("round_scores", rounds.get(position));
                    bundle.putInt("pos", questionIndex);

                    baseActivity.startActivity(RoundDetailsActivity.class, bundle);
                }
            } else if (position == rounds.size()) {
                onPlayClick();
            }
        }
    }

    /**
     * Uses the language, category and round id from the latest review together with the given
     * round number.
     */
    private void playRound(final UserBase currentUser, int roundNum) {
        StartBattleParams params = new StartBattleParams();
        params.setUserId(currentUser.getId());
        params.setBattleId(battle.getId());
        params.setLanguageId(langId);
        params.setCategoryId(mcId);
        params.setRoundId(roundToPlay);
        params.setRoundNum(roundNum);
        BattleManager.getInstance().startBattleOppTurn(baseActivity, params);
    }

    public void onGiveUpClick() {
        // Offline shows an error; otherwise the give-up dialog handles the battle.
        if (baseActivity != null && !WOKUtils.isOnline(baseActivity))
            UIUtil.showToast(baseActivity, R.string.connection_error);
        else
            BattleManager.getInstance().showGiveupDialog(baseActivity, battle);

    }

    public void onChatClick() {
        // copyFromRealm gives the chat a detached copy of the opponent rather than the managed
        // object.
        ChatManager.openChat(baseActivity, battle.getRealm().copyFromRealm(battle.getOpponent()));
    }

    /**
     * Stops the poll timer and the chat message task.
     */
    public void stopAllTasks() {
        stopRoundTurnTimer();
        ChatManager.getInstance().killChatMsgTask();
    }

    private void stopRoundTurnTimer() {
        if (roundTurnTimer != null) {
            // cancel stops future ticks and purge clears cancelled tasks; setting null lets
            // updateBattleTurn start a new timer later.
            roundTurnTimer.cancel();
            roundTurnTimer.purge();
            roundTurnTimer = null;
        }
    }

    public List<RoundReview.Round> getRounds() {
        return rounds;
    }

    public void setRounds(List<RoundReview.Round> rounds) {
        this.rounds = rounds;
    }

    public long getRoundToPlay() {
        return roundToPlay;
    }

    public int getOpp_score() {
        return opp_score;
    }

    public void setOpp_score(int opp_score) {
        this.opp_score = opp_score;
    }

    public int getUsr_score() {
        return usr_score;
    }

    public void setUsr_score(int usr_score) {
        this.usr_score = usr_score;
    }

    /**
     * Asks for the opponent's profile: with no current battle (id 0) it starts round 1 of this
     * battle, otherwise it loads the review of the opponent's current battle with progress shown.
     */
    private void startBattle() {
        if (WOKUtils.isOnline(baseActivity)) {
            APIManager apiManager = APIManager.build(ApiURL.USER_PROFILE, APIVersion.API_2_7);
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<ProfileDetails, Void>>() {
            }.getType());
            URLUtil.setUrlParam(apiManager, "me", battle.getOpponent().getId());

            if (profileDetailsTask != null && profileDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
                profileDetailsTask.cancelRequest();
            }

            final ProgressDialog progressDialog = QKDialogs.showProgressDialog(baseActivity);

            profileDetailsTask = baseActivity.executeAPI(apiManager, new SimpleRequestResult<ProfileDetails, Void>() {
                @Override
                public void onResult(BaseHttpResponse<ProfileDetails, Void> result) {
                    try {
                        // A response that is not done with data only closes the progress dialog.
                        if (result.isDoneData()) {
                            ProfileDetails data = result.getData();

                            if(data.getCurrentBattleId() == 0){
                                BattleManager.getInstance().startBattleCategory(baseActivity, battle.getId(), battle.getLanguageId(), 1);
                            } else
                                loadRoundResults(data.getCurrentBattleId(), true);
                        }
                    } catch (Exception e) {
                        UIUtil.showToast(baseActivity, R.string.connection_error);
                        e.printStackTrace();
                    } finally {
                        // The progress dialog closes whether the result was used, ignored or
                        // threw.
                        progressDialog.dismiss();
                    }
                }
            });
        }else {
            UIUtil.showToast(baseActivity, R.string.connection_error);
        }
    }
}
