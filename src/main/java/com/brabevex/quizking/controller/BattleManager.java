/*
 * Central point for the battle flow: it holds process-wide state through one lazily created
 * instance and moves the user between battle screens. Give-up requests go through the giveupBattle
 * overloads: one checks the id and connectivity and sends the request, and the other adds a
 * progress dialog, marks the stored battle cancelled and returns to the main screen.
 * startBattle(ctx, ProfileDetails) either opens the rounds of the opponent's current battle, first
 * storing a local Battle if none exists, or starts a new battle through the category picker. If
 * the battle language differs from the user's, a confirmation dialog comes first. Most navigation
 * methods finish the calling activity after launching the next one.
 */
package com.brabevex.quizking.controller;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.core.TaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.model.ProfileDetails;
import com.brabevex.quizking.model.StartBattleParams;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.realm.UserInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.ui.activity.BattleGraphActivity;
import com.brabevex.quizking.ui.activity.BattleRoundsActivity;
import com.brabevex.quizking.ui.activity.CategoriesActivity;
import com.brabevex.quizking.ui.activity.ChosenCategoryActivity;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import io.realm.Realm;

import timber.log.Timber;

public class BattleManager {
    private static volatile BattleManager instance;
    /**
     * Battle and uid set by callers through the setters; reset clears both back to null and 0.
     */
    private Battle pushedBattle;
    private long pushedUid;
    private Battle notificationBattle;

    /**
     * Index and top are always written together through setmCurrentXY.
     */
    private int mCurrentIndex;
    private int mCurrentTop;
    /**
     * Only one player is kept, so starting a new sound stops and releases the previous one.
     */
    private MediaPlayer mCurrentMediaPlayer;

    public BattleManager() {

    }

    public Battle getNotificationBattle() {
        return notificationBattle;
    }

    public void setNotificationBattle(Battle notificationBattle) {
        this.notificationBattle = notificationBattle;
    }

    /**
     * Clearing the static reference makes the next getInstance build a new manager, which drops
     * all fields held here, including the media player reference.
     */
    public void onDestroy() {
        instance = null;
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the inner null check stops two threads that both saw null from creating two
     * instances.
     */
    public static BattleManager getInstance() {
        if (instance == null) {
            synchronized (BattleManager.class) {
                if (instance == null) {
                    instance = new BattleManager();
                }
            }
        }

        return instance;
    }

    public int getmCurrentIndex() {
        return mCurrentIndex;
    }

    public int getmCurrentTop() {
        return mCurrentTop;
    }

    public void setmCurrentXY(int mCurrentIndex, int mCurrentTop) {
        this.mCurrentIndex = mCurrentIndex;
        this.mCurrentTop = mCurrentTop;
    }

    public long getPushedUid() {
        return pushedUid;
    }

    public void setPushedUid(long pushedUid) {
        this.pushedUid = pushedUid;
    }

    public Battle getPushedBattle() {
        return pushedBattle;
    }

    public void setPushedBattle(Battle pushedBattle) {
        this.pushedBattle = pushedBattle;
    }


    /**
     * Only the confirm button is wired; it runs the give-up flow with its progress dialog and
     * navigation.
     */
    public void showGiveupDialog(final BaseActivity ctx, final Battle battle) {
        QKDialogs.showAlertDialog(ctx, R.string.Oops_msg, R.string.want_to_giveup, R.string.cancel_btn, R.string.giveup_btn,
                (dialog, which) -> giveupBattle(ctx, battle),
                null);
    }

    /**
     * Confirming only signals callback.onTaskStarted(); the removal itself is left to the caller's
     * callback.
     */
    public void showDeleteBattleDialog(final BaseActivity activity, final TaskCallback<Void> callback) {
        int msg = R.string.do_you_want_remove_battle;
        QKDialogs.showAlertDialog(activity, R.string.Oops_msg, msg,
                R.string.cancel_btn, R.string.delete, (dialog, which) -> callback.onTaskStarted(), null);
    }

    /**
     * The progress dialog is created when the anonymous callback is built, so it is already
     * showing before the request starts. Both success and onError dismiss it and open the main
     * screen.
     */
    public void giveupBattle(final BaseActivity ctx, Battle battle) {
        giveupBattle(ctx, battle, new SimpleTaskCallback<Battle>() {
            final ProgressDialog progressDialog = QKDialogs.showProgressDialog(ctx);

            @Override
            public void onSuccess(Battle battle) {
                Dialogs.dismiss(ctx, progressDialog);
                UIUtil.showToast(ctx, R.string.you_have_giveup);
                // On success the stored battle is set to CANCELLED, the user's turn is cleared and
                // the update time is stamped in one Realm transaction. Navigation waits for
                // onFinished, so the main screen reads the updated record.
                WOKerDataRealmHelper.getInstance().executeTransaction(battle, new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<Battle>() {
                    @Override
                    public void update(Realm realm, Battle object) {
                        battle.setBattleStatus(BattleStatus.CANCELLED);
                        battle.getUserInfo().setTurn(false);
                        battle.setUpdateDate(DateUtil.getCurrentUTCLong());
                    }

                    @Override
                    public void onFinished() {
                        AppManager.openMainScreen(ctx, true);
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                Dialogs.dismiss(ctx, progressDialog);
                AppManager.openMainScreen(ctx, true);
            }
        });
    }

    /**
     * Precondition checks come before any network work: id 0 fails at once with an error and no
     * request, and offline fails with an error plus a connection toast.
     */
    public void giveupBattle(final BaseActivity activity, final Battle battle, final TaskCallback<Battle> callback) {
        if (battle.getId() == 0) {
            callback.onError("Battle id is 0!");
            return;
        }
        if (WOKUtils.isOnline(activity)) {
            APIManager manager = APIManager.build(ApiURL.GIVE_UP);
            manager.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
            }.getType());
            // The battle id is sent as the "me" URL parameter of the give-up endpoint.
            URLUtil.setUrlParam(manager, "me", battle.getId());
            activity.executeAPI(manager, new SimpleRequestResult<Void, Void>() {
                @Override
                public void onResult(BaseHttpResponse<Void, Void> response) {
                    if (response.isSuccess()) {
                        callback.onSuccess(battle);
                    } else {
                        // A response that arrives but is not a success goes to
                        // onFinishedWithServerMsg with the server's head message, not to onError.
                        callback.onFinishedWithServerMsg(response.getHead().getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onError(errorMessage);
                }
            });

        } else {
            callback.onError("No internet connection");
            UIUtil.showToast(activity, R.string.connection_error);
        }
    }

    /**
     * Used when the battle already exists (bid known) and the round number is given; the current
     * activity is finished after the launch.
     */
    public void startBattleCategory(final BaseActivity activity, long bid, int blngid, int rnum) {
        Intent intent = new Intent(activity, CategoriesActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("battle_lng_id", blngid);
        intent.putExtra("rnum", rnum);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * New-battle path: no bid is sent and the round is fixed at 1.
     */
    private static void startBattleCategory(final BaseActivity activity, WOKerInfo opponent, int blngid) {
        Intent intent = new Intent(activity, CategoriesActivity.class);
        intent.putExtra("battle_lng_id", blngid);
        intent.putExtra("rnum", 1);
        if (opponent != null) {
            // A Realm-managed object is bound to its Realm instance, so a detached copy is made
            // before putting it in the Intent. Unmanaged objects go in as they are.
            WOKerInfo obj = opponent.isManaged() ? opponent.getRealm().copyFromRealm(opponent) : opponent;
            intent.putExtra("opp_obj", obj);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Passes no opponent object and false for chosen_category_turn.
     */
    public void startBattleOppTurn(final BaseActivity activity, StartBattleParams startBattleParams) {
        startBattle(activity, startBattleParams, null, false);
    }

    public void startBattle(final BaseActivity activity, StartBattleParams params, WOKerInfo opponent, boolean chosenCategoryTurn) {
        Intent intent = new Intent(activity, ChosenCategoryActivity.class);
        intent.putExtra("StartBattleParams", params);
        intent.putExtra("opp_obj", opponent);
        intent.putExtra("chosen_category_turn", chosenCategoryTurn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Profile-driven entry point, static so it can be called without the singleton. With no
     * profile it only shows a wait toast.
     */
    public static void startBattle(final BaseActivity ctx, ProfileDetails profileInfo) {
        if (profileInfo == null) {
            UIUtil.showToast(ctx, R.string.wait_until_user_profile_to_display);
            return;
        }
        // The opponent is looked up in Realm by the profile's uid. When none is stored, one is
        // built from the profile (in the new-battle branch) or copied into Realm (in the
        // existing-battle branch).
        WOKerInfo oppInfo = WOKerDataRealmHelper.getInstance().queryFirst(WOKerInfo.class, "id", profileInfo.getUid());
        long bid = profileInfo.getCurrentBattleId();
        // A nonzero current battle id means a battle with this opponent is already in progress, so
        // its rounds open instead of a new battle.
        if (bid != 0) {
            if (QKRealmHelper.findBattleById(profileInfo.getCurrentBattleId()) == null) {
                // No local record exists yet, so a minimal Battle with the server id and language
                // is stored first. The rounds screen is opened only in onFinished, after the
                // transaction completes.
                Battle battle = new Battle(profileInfo.getCurrentBattleId());
                battle.setLanguageId(profileInfo.getLngid());
                WOKerDataRealmHelper.getInstance().executeTransaction(battle, new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<Battle>() {
                    @Override
                    public void update(Realm realm, Battle realmBattle) {
                        realmBattle.setUserInfo(realm.copyToRealm(new UserInfo()));
                        if (oppInfo != null) {
                            realmBattle.setOpponent(oppInfo);
                        } else {
                            realmBattle.setOpponent(realm.copyToRealm(UserManager.buildWOKerInfo(profileInfo)));
                        }
                    }

                    @Override
                    public void onFinished() {
                        openBattleRoundsScreen(ctx, bid);
                    }
                });
            } else {
                openBattleRoundsScreen(ctx, bid);
            }
        } else {
            if (oppInfo != null) {
                startNewBattle(ctx, oppInfo, profileInfo.getLngid());
            } else {
                startNewBattle(ctx, UserManager.buildWOKerInfo(profileInfo), profileInfo.getLngid());
            }
        }
    }

    /**
     * When the caller already is the rounds screen, opening it again is skipped and a toast says
     * to wait for the opponent.
     */
    private static void openBattleRoundsScreen(BaseActivity ctx, long bid) {
        if (!(ctx instanceof BattleRoundsActivity)) {
            showBattleRounds(ctx, bid);
        } else {
            UIUtil.showToast(ctx, R.string.please_wait_your_opponent_turn_to_play);
        }

    }

    /**
     * Unlike the other launchers, this one does not finish the calling activity.
     */
    private static void showBattleRounds(BaseActivity ctx, long bid) {
        Intent intent = new Intent(ctx, BattleRoundsActivity.class);
        intent.putExtra("battle_obj", bid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    private static void startNewBattle(final BaseActivity ctx, final WOKerInfo oppObj, final int lngId) {
        // Example: if the profile's language id is 2 and the user's is 1, the dialog appears and
        // the category screen opens only if the user confirms. With equal ids it opens directly.
        if (lngId != UserManager.getUser().getLangId()) {
            getInstance().showBattleDifferentLanDialog(ctx, lngId, (dialog, which) -> startBattleCategory(ctx, oppObj, lngId));
        } else {
            startBattleCategory(ctx, oppObj, lngId);
        }
    }

    /**
     * The Intent carries only the battle id under "battle_obj", not the Battle object.
     */
    public void startRoundsForPushedBattle(final BaseActivity ctx, final Battle battle) {
        Intent intent = new Intent(ctx, BattleRoundsActivity.class);
        intent.putExtra("battle_obj", battle.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        ctx.finish();
    }

    public void startChartPushedBattle(final BaseActivity ctx, final Battle battle) {
        Intent intent = new Intent(ctx, BattleGraphActivity.class);
        intent.putExtra("battle_obj", battle.getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
        ctx.finish();
    }

    /**
     * Sound plays only in normal ringer mode; silent and vibrate leave any current player
     * untouched.
     */
    public void playSound(Context con, int resId) {
        AudioManager audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int ringerMode = audioManager.getRingerMode();
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    try {
                        if (mCurrentMediaPlayer != null) {
                            mCurrentMediaPlayer.stop();
                            mCurrentMediaPlayer.release();
                        }
                        // MediaPlayer.create returns null when the resource cannot be prepared,
                        // hence the null check before start. Exceptions are caught and printed, so
                        // playback failures never reach the caller.
                        mCurrentMediaPlayer = MediaPlayer.create(con, resId);
                        if (mCurrentMediaPlayer != null) {
                            mCurrentMediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            Timber.d("RingerMode: %s", audioManager.getRingerMode());
        }
    }

    /**
     * Clears the pushed-battle state and every notification; notificationBattle is left as it is.
     */
    public void reset(Context ctx) {
        pushedBattle = null;
        setPushedUid(0L);
        cancelAllNotification(ctx);
    }

    /**
     * The notification id is the battle id cast to int, which keeps its low 32 bits; for example,
     * bid 42 cancels notification 42.
     */
    public void cancelNotification(Context ctx, long bid) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) bid);
    }

    public void cancelAllNotification(Context ctx) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Turns the numeric language into a localized name for the message. EN and any language not
     * listed below fall back to the English label.
     */
    public void showBattleDifferentLanDialog(final BaseActivity activity, int lan, DialogInterface.OnClickListener onOkClickListener) {
        WOKLanguages battleLanguage = WOKLanguages.getWokLanguage(lan);
        String battleLan;

        switch (battleLanguage) {
            case EN:
            default:
                battleLan = activity.getString(R.string.EN);
                break;
            case AR:
                battleLan = activity.getString(R.string.AR);
                break;
            case SV:
                battleLan = activity.getString(R.string.SV);
                break;
            case GR:
                battleLan = activity.getString(R.string.GR);
                break;
            case PR:
                battleLan = activity.getString(R.string.PR);
                break;
        }

        // The caller's listener is attached to the play button; the cancel button gets no
        // listener.
        QKDialogs.showAlertDialog(activity, R.string.Oops_msg,
                String.format(activity.getString(R.string.battle_diff_lang), battleLan),
                R.string.cancel_btn, R.string.round_play_btn, onOkClickListener, null);
    }
}
