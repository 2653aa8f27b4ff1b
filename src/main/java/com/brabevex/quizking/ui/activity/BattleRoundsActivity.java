/*
 * Shows one quiz battle's rounds: both players' names, avatars, total scores and a grid of
 * per-question score bullets for five rounds, plus play/wait and give-up buttons. onCreate builds
 * the screen in init(), which looks up the battle by the id in the launching intent and creates a
 * RoundBulletsManager that the rest of the class goes through. onResume asks that manager for turn
 * updates and either draws cached rounds through updateUI(List) or has it load results, and
 * onPause stops its tasks. Score bullets are found by composed resource names, and tapping one
 * opens that round's details at that question.
 */
package com.brabevex.quizking.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.corelibrary.util.ImageUtil;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseNavDrawer;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.ChatManager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.RoundBulletsManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.RoundReview;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.util.UIUtil;

import java.util.List;

public class BattleRoundsActivity extends BaseNavDrawer {

    /**
     * Null when the intent's battle id matches nothing; most of init() is then skipped.
     */
    private Battle battle;
    private CircularImageView userAvatarPic, oppAvatarPic;
    private TextView userName, oppName, userWokbitsTF, oppWokbitsTF;
    private Button playBtn,giveupBtn;
    /**
     * Made in init() even when battle is null, so onResume, onPause and the click handlers can
     * always call it.
     */
    private RoundBulletsManager roundManager;
    private ProgressBar loadingProgress;

    @Override
    public void onConnected() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init() runs first because it sets battle, which the chat counter and notification cancel
        // below read.
        init();
        if(battle!=null){
            if(battle.getOpponent() != null){
                // Shows the unread chat count for the opponent, so only when one has joined.
                ChatManager.getInstance().showChatMsgNum(this,battle.getOpponent().getId());
            }
            // Clears any pending notification for this battle now that its screen is open.
            BattleManager.getInstance().cancelNotification(this, battle.getId());
        }
    }

    @Override
    public void showLoading(boolean show) {
        // The gold tint is set again on every call, whether showing or hiding.
        loadingProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Gold_Yellow), PorterDuff.Mode.MULTIPLY);
        if(show)
            loadingProgress.setVisibility(View.VISIBLE);
        else
            loadingProgress.setVisibility(View.GONE);
    }

    private void init() {
        //Init header frame.
        getHeaderView().setLayoutResource(R.layout.header_rounds);
        // The header stub must be inflated before its views, such as the back button, can be
        // found.
        getHeaderView().inflate();


        //Adding rounds layout to content frame.
        FrameLayout navDrawFrame = (FrameLayout) findViewById(R.id.nav_drawer_frame_container);
        View contentView = getLayoutInflater().inflate(R.layout.activity_rounds,null);
        // The rounds layout is attached here, so every findViewById below runs after this line.
        navDrawFrame.addView(contentView);

        userAvatarPic = (CircularImageView)findViewById(R.id.avatar_frame).findViewById(R.id.avatarPic);
        oppAvatarPic = (CircularImageView)findViewById(R.id.avatarPic_opp);
        userName = (TextView)findViewById(R.id.round_user_name);
        oppName = (TextView)findViewById(R.id.round_opp_name);
        userWokbitsTF = (TextView)findViewById(R.id.round_user_wokbits);
        oppWokbitsTF = (TextView)findViewById(R.id.round_opp_wokbits);
        playBtn = (Button)findViewById(R.id.round_play_wait_btn);
        giveupBtn = (Button) findViewById(R.id.round_giveup_btn);
        loadingProgress = (ProgressBar)findViewById(R.id.rounds_progress);
        // The current user's name and avatar are shown even if no battle is found.
        final UserBase user = UserManager.getUser();
        userName.setText(user.getFirstName());
        AvatarManager.loadAvatar(this, user, userAvatarPic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no avatar, or an empty one, is sent to pick an image; otherwise the
                // tap opens their profile.
                if (user.getAvatar() == null || user.getAvatar().isEmpty()) {
                    ImageUtil.selectImage(BattleRoundsActivity.this);
                } else {
                    UserManager.showUserProfile(BattleRoundsActivity.this);
                }
            }
        }, getResources().getDimensionPixelSize(R.dimen.avatar_size_large));

        // The id comes from the long extra "battle_obj"; -1 is used when the extra is absent.
        battle = QKRealmHelper.findBattleById(getIntent().getLongExtra("battle_obj",-1));

        roundManager = new RoundBulletsManager(this,battle);
        // With no battle there is no opponent to draw and no swipe handling is set up.
        if(battle == null)
            return;
        // A battle may have no opponent yet; its name and avatar are then left empty.
        if(battle.getOpponent() != null) {
            oppName.setText(battle.getOpponent().getFirstName());
            AvatarManager.loadAvatar(this, battle.getOpponent(), oppAvatarPic, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserManager.showUserProfile(BattleRoundsActivity.this, battle.getOpponent().getId());
                }
            }, getResources().getDimensionPixelSize(R.dimen.avatar_size_large));
        }

        // Swipe handling is wired only once a battle exists, since onSwipeLeft reads its status.
        setupSwipeAction();
    }

    @Override
    public void onFinished(final Bitmap bitmap) {
        super.onFinished(bitmap);
        if (userAvatarPic != null) {
            // Posted to the avatar view so the bitmap is set on the UI thread.
            userAvatarPic.post(new Runnable() {
                @Override
                public void run() {
                    userAvatarPic.setImageBitmap(bitmap);
            }
        });
            super.onFinished(bitmap);
        }
    }

    @Override
    protected void updateAvatarProgressVisibility(int visibility) {
        super.updateAvatarProgressVisibility(visibility);
        // Also toggles the progress spinner inside this screen's own avatar frame, alongside
        // whatever the base class shows.
        findViewById(R.id.avatar_frame).findViewById(R.id.avatar_progress).setVisibility(visibility);
    }

    @Override
    public void onSwipeRight() {
        onBackPressed();
    }

    @Override
    public void onSwipeLeft() {
        // Opens the graph screen only for a cancelled or finished battle; in any other status a
        // left swipe does nothing.
        if(roundManager.getBattle().getBattleStatus()!=null && (roundManager.getBattle().getBattleStatus() == BattleStatus.CANCELLED || roundManager.getBattle().getBattleStatus() == BattleStatus.FINISHED)){
            Bundle bundle = new Bundle();
            // Passes the id under the same "battle_obj" key this activity reads, so the graph
            // screen can look the battle up the same way.
            bundle.putLong("battle_obj", roundManager.getBattle().getId());
            startActivity(BattleGraphActivity.class, bundle, true);
        }
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first and the back press goes no further.
        if(isMenuOpened()){
            closeMenu();
        } else {
            int requestCode = getIntent().getIntExtra("requestCode", 0);
            // Request code 303 from the launching intent sends the user to the main screen instead
            // of the normal back behaviour; a missing extra reads as 0.
            if (requestCode == 303) {
                AppManager.openMainScreen(this, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each round button opens that round's details with a zero-based round index, starting
            // at question 0: round_3_btn gives (2, 0).
            case R.id.round_1_btn:
                roundManager.startRoundDetailsActivity(0, 0);
                break;

            case R.id.round_2_btn:
                roundManager.startRoundDetailsActivity(1, 0);
                break;

            case R.id.round_3_btn:
                roundManager.startRoundDetailsActivity(2, 0);
                break;

            case R.id.round_4_btn:
                roundManager.startRoundDetailsActivity(3, 0);
                break;

            case R.id.round_5_btn:
                roundManager.startRoundDetailsActivity(4, 0);
                break;

            case R.id.round_play_wait_btn:
                roundManager.onPlayClick();
                break;

            case R.id.round_chat_btn:
                roundManager.onChatClick();
                break;

            case R.id.round_menu_btn:
                openMenu();
                break;

            case R.id.round_giveup_btn:
                roundManager.onGiveUpClick();
                break;

            case R.id.sHeader_backBtn:
                onBackPressed();
                break;

            default:
                // Ids not handled here go to the base class handler.
                super.onClick(v);
                break;
        }
    }

    /**
     * Maps a bullet status to its circle background: -1 gray, 0 yellow, 1 green; any other value
     * also falls back to gray.
     */
    private void setScoreViewColor(TextView textView, int status){
        switch (status) {
            case -1:///none
                textView.setBackgroundResource(R.drawable.circle_gray_nonborder);
                break;
            case 0:///yellow
                textView.setBackgroundResource(R.drawable.circle_yellow_nonborder);
                break;
            case 1:///green
                textView.setBackgroundResource(R.drawable.circle_green_nonborder);
                break;
            default:
                textView.setBackgroundResource(R.drawable.circle_gray_nonborder);
                break;
        }
    }

    /**
     * Fills every bullet from the rounds list, then the totals and the button state. i counts
     * rounds from 1 and j or l count questions from 1, matching the resource names, while
     * listeners get zero-based values. For example, the second user score of round 3 goes to view
     * round_user_r3_q2, and tapping it opens details (2, 1).
     */
    public void updateUI(List<RoundReview.Round> rounds) {
        int usr_score = roundManager.getUsr_score();
        int opp_score = roundManager.getOpp_score();
        int i = 1;
        for (RoundReview.Round round : rounds) {
            int j = 1;
            RoundReview.RUser[] roundUsers = round.getScores().getUser();
            if (roundUsers != null) {
                for (RoundReview.RUser ruser : roundUsers) {
                    String score_text;
                    // A wokbits value of -1 is shown as "-".
                    if (ruser.getWokbits() != -1) {
                        score_text = String.valueOf(ruser.getWokbits());
                    } else {
                        score_text = "-";
                    }
                    TextView score = getScoreView("user", i, j);
                    // A score with no matching view, such as a round past the fifth, is skipped.
                    if (score != null) {
                        setScoreTextSize(ruser.getWokbits(),score);
                        score.setText(score_text);
                        score.setTextColor(Color.WHITE);
                        setScoreViewColor(score,ruser.getStatus());
                        setScoreViewClickListener(i - 1,score,j - 1);
                    }
                    j++;
                }
            }

            RoundReview.RUser[] roundOpps = round.getScores().getOpponent();
            if (roundOpps != null) {
                int l=1;
                for(RoundReview.RUser ruser: roundOpps){
                    String score_text;
                    if (ruser.getWokbits() != -1) {
                        score_text = String.valueOf(ruser.getWokbits());
                    } else {
                        score_text = "-";
                    }
                    TextView score = getScoreView("opp", i, l);
                    if (score != null) {
                        setScoreTextSize(ruser.getWokbits(),score);
                        score.setText(score_text);
                        score.setTextColor(Color.WHITE);
                        setScoreViewColor(score,ruser.getStatus());
                        setScoreViewClickListener(i - 1,score,l - 1);
                    }
                    l++;
                }
            }
            i++;
        }

        userWokbitsTF.setText(String.valueOf(usr_score));
        oppWokbitsTF.setText(String.valueOf(opp_score));
        // A finished battle always shows the start button and disables give-up, whoever's turn it
        // is.
        if(roundManager.getBattle().getBattleStatus().isFinished()){
            playBtn.setBackgroundResource(R.drawable.round_play_ur_turn);
            playBtn.setText(R.string.round_start_btn);
            giveupBtn.setEnabled(false);
        } else {
            // Missing user info is treated the same as the user's turn.
            if (roundManager.getBattle().getUserInfo() == null || roundManager.getBattle().getUserInfo().isTurn()) {
                playBtn.setBackgroundResource(R.drawable.round_play_ur_turn);
                playBtn.setText(R.string.round_play_btn);
                giveupBtn.setEnabled(true);
            } else {
                playBtn.setBackgroundResource(R.drawable.round_waiting_ur_turn_btn);
                playBtn.setText(R.string.round_wait_btn);
                giveupBtn.setEnabled(true);
            }
        }
    }

    /**
     * Resets all 5 rounds by 4 questions for both sides to "-" on gray with no click listener. Any
     * exception ends the whole loop through the return, so later bullets keep their old state.
     */
    public void clearBullets() {
        for (int i = 1; i <= 5; i++) {
            for (int j = 1; j <= 4; j++) {
                try {
                    TextView score = getScoreView("user", i, j);
                    if (score != null) {
                        score.setText("-");
                        score.setTextColor(Color.WHITE);
                        setScoreViewColor(score,-1);
                        score.setOnClickListener(null);
                    }

                    score = getScoreView("opp", i, j);
                    if (score != null) {
                        score.setText("-");
                        score.setTextColor(Color.WHITE);
                        setScoreViewColor(score, -1);
                        score.setOnClickListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Shrinks the text for wide values: 1500 or -500 use 80% of the base size, 12000 or -1500 use
     * 65%. Values from -99 to 998 leave the size as it is, and so does -999, which neither branch
     * covers. At 9999 both ranges match and the first one, 80%, is applied.
     */
    private void setScoreTextSize(int points, TextView textView){
        if((points < -99 && points > -999)||(points >= 999 && points < 10000)){
            // The dimension is in pixels, and it is converted to dp before being passed to
            // setTextSize.
            textView.setTextSize(UIUtil.dpFromPx(this,getResources().getDimension(R.dimen.rounds_circle_score_text_size)*0.80f));
        } else if(points < -999 || points >= 9999){
            textView.setTextSize(UIUtil.dpFromPx(this,getResources().getDimension(R.dimen.rounds_circle_score_text_size)*0.65f));
        }
    }
    /**
     * roundNum and questionIndex are zero-based and are captured so the listener opens that exact
     * question.
     */
    private void setScoreViewClickListener(final int roundNum, TextView scoreView, final int questionIndex){
        scoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roundManager.startRoundDetailsActivity(roundNum,questionIndex);
            }
        });
    }

    /**
     * Refreshes only the play button from battle state. Unlike updateUI(List), it checks the
     * user's turn before the finished status, so a finished battle whose user info still says it
     * is the user's turn shows "play".
     */
    public void updateUI() {
        // Before a manager or battle exists, the button shows the waiting state.
        if (roundManager == null || roundManager.getBattle() == null) {
            playBtn.setBackgroundResource(R.drawable.round_waiting_ur_turn_btn);
            playBtn.setText(R.string.round_wait_btn);
            return;
        }
        if (roundManager.getBattle().getUserInfo() != null && roundManager.getBattle().getUserInfo().isTurn()) {
            playBtn.setBackgroundResource(R.drawable.round_play_ur_turn);
            playBtn.setText(R.string.round_play_btn);
        } else if (roundManager.getBattle().getBattleStatus() != null && roundManager.getBattle().getBattleStatus().isFinished()) {
            playBtn.setBackgroundResource(R.drawable.round_play_ur_turn);
            playBtn.setText(R.string.round_start_btn);
            giveupBtn.setEnabled(false);
        } else {
            playBtn.setBackgroundResource(R.drawable.round_waiting_ur_turn_btn);
            playBtn.setText(R.string.round_wait_btn);
        }

    }

    /**
     * Builds ids such as "round_opp_r2_q4" and resolves them at runtime; an unknown name gives id
     * 0, and the method then returns null.
     */
    private TextView getScoreView(String user, int round, int question) {
        final String resName = "round_" + user + "_r" + round + "_q" + question;
        int resId = getResources().getIdentifier(resName, "id", getPackageName());
        return resId == 0 ? null : (TextView) findViewById(resId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turn updates are started before drawing, so results loaded later can refresh the screen.
        roundManager.checkTurnUpdates();
        if (roundManager.getRounds() != null) {
            updateUI(roundManager.getRounds());
        } else if (battle != null) {
            // With no rounds cached yet, they are loaded for this battle; nothing is loaded when
            // there is no battle.
            roundManager.loadRoundResults(battle.getId(), true);
        }
    }

    @Override
    protected void onPause() {
        // Background round tasks and the chat counter task are stopped while the screen is hidden,
        // before the base class pauses.
        roundManager.stopAllTasks();
        ChatManager.getInstance().killChatMsgTask();
        super.onPause();
    }
}
