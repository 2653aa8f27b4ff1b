/*
 * Shows the outcome of one finished battle. It reads the battle id from the launching intent,
 * looks the battle up through QKRealmHelper, fills in both players' names and avatars, and fetches
 * the battle's statistics from the chart API. The statistics drive the header (winner, score,
 * correct answers) and a line chart of each player's running total of answers. onResume either
 * redraws cached statistics or starts the request, and onStop cancels any unfinished request. Taps
 * are routed through onClick to chat, rematch, back and a Facebook snapshot share, and a right
 * swipe opens the rounds screen for the same battle.
 */
package com.brabevex.quizking.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.controller.FacebookManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.ImageUtil;
import com.brabevex.corelibrary.util.ViewUtils;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.ChatManager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.BattleStatistics;
import com.brabevex.quizking.model.ProfileDetails;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

public class BattleGraphActivity extends MainActivitySubHeader {

    private LinearLayout sharedLayout;
    private TextView userName,oppName,resultTF,uhead,opphead;
    /**
     * Both ids are copied from the battle in init: battleid becomes the "me" URL parameter of the
     * chart request, and oppid the "me" parameter of the profile request used for a rematch.
     */
    private long oppid,battleid;
    /**
     * Holds the last successful chart response; once it is non-null, onResume redraws from it
     * instead of asking the server again.
     */
    private BattleStatistics chartInfo;
    private Battle battle;
    private TextView oppWokbitsTF,userWokbitsTF,userCQTV,oppCQTV,h2hTitle;
    private ImageView oppWinIcon;
    private ImageView userWinIcon;
    private LineChart mChart;
    /**
     * The two task fields let a new request, or onStop, cancel a request of the same kind that has
     * not finished.
     */
    private WOKAsyncTask battleReviewTask;
    private WOKAsyncTask profileDetailsTask;
    private CircularImageView userAvatarPic;
    private CircularImageView oppAvatarPic;
    private final int ANIMATE_POINT_DURATION = 250;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.your_result);
        // The loading state stays on until drawChart finishes or one of the chart request's
        // failure paths turns it off.
        showLoading(true);
        ((FrameLayout) findViewById(R.id.nav_drawer_frame_container)).addView(
                getLayoutInflater().inflate(R.layout.fragment_battle_review, null));
        init();
        setupSwipeAction();
    }


    //Will launch Battle rounds when user Swipe the activity from left to right
    @Override
    public void onSwipeRight() {
        BaseActivity.setBack(true);
        // Opens the rounds screen for the battle already shown here.
        openRR(battle);
    }

    /**
     * Open the battle round activity
     * @param battle - battle Object
     */
    private void openRR(Battle battle) {
        Intent intent = new Intent(this,BattleRoundsActivity.class);
        // Only the battle id is passed, under the same "battle_obj" key this activity reads its
        // own battle id from.
        intent.putExtra("battle_obj", battle.getId());
        // onActivityResult here does not check request code 303; every result goes to
        // FacebookManager and then to super.
        startActivityForResult(intent, 303);
    }

    /**
     * Initialize the ui components
     */
    private void init() {
        // The result is used right away, with no check, so the extra must hold the id of a stored
        // battle that has an opponent; the -1 default covers only a missing extra.
        battle = QKRealmHelper.findBattleById(getIntent().getLongExtra("battle_obj",-1));
        oppid = battle.getOpponent().getId();
        battleid = battle.getId();

        // dismiss the notification of this battle
        BattleManager.getInstance().cancelNotification(this,battleid);
        sharedLayout = (LinearLayout) findViewById(R.id.shared_layout);
        userWokbitsTF = (TextView)findViewById(R.id.battle_review_user_wokbits);
        userName = (TextView)findViewById(R.id.battle_review_user_name);
        userName.setText(UserManager.getUser().getFirstName());
        // AutofitHelper shrinks the text size so long names fit the view.
        AutofitHelper.create(userName);

        oppName = (TextView)findViewById(R.id.battle_review_opp_name);
        oppName.setText(battle.getOpponent().getFirstName());
        AutofitHelper.create(oppName);

        oppWokbitsTF = (TextView)findViewById(R.id.battle_review_opp_wokbits);
        userCQTV = (TextView)findViewById(R.id.battle_review_userCQ);
        oppCQTV = (TextView)findViewById(R.id.battle_review_oppCQ);
        AutofitHelper.create(userCQTV);
        AutofitHelper.create(oppCQTV);
        resultTF = (TextView)findViewById(R.id.battle_review_result);
        h2hTitle = (TextView)findViewById(R.id.battle_review_head_to_head);
        h2hTitle.setText(R.string.battle_h2h);
        uhead = (TextView)findViewById(R.id.battle_review_usr_head);
        opphead = (TextView)findViewById(R.id.battle_review_opp_head);
        userWinIcon = (ImageView)findViewById(R.id.user_winner_Icon);
        oppWinIcon = (ImageView) findViewById(R.id.oop_winner_Icon);
        // The user's avatar sits inside avatar_frame, the same frame whose avatar_progress view
        // updateAvatarProgressVisibility toggles.
        userAvatarPic = (CircularImageView) findViewById(R.id.avatar_frame).findViewById(R.id.avatarPic);
        oppAvatarPic = (CircularImageView) findViewById(R.id.avatarPic_opp);

        final UserBase user = UserManager.getUser();
        // Tapping your own avatar opens the image picker when no avatar is set (null or empty) and
        // opens your profile otherwise; user is captured once, when init runs.
        AvatarManager.loadAvatar(this, UserManager.getUser(), userAvatarPic, new View.OnClickListener() {
            public void onClick(View v) {
                if (user.getAvatar()==null || user.getAvatar().isEmpty()) {
                    ImageUtil.selectImage(BattleGraphActivity.this);
                } else {
                    UserManager.showUserProfile(BattleGraphActivity.this);
                }
            }
        }, getResources().getDimensionPixelSize(R.dimen.avatar_size_large));

        // Tapping the opponent's avatar opens the opponent's profile by id.
        AvatarManager.loadAvatar(this,battle.getOpponent(), oppAvatarPic, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserManager.showUserProfile(BattleGraphActivity.this, battle.getOpponent().getId());
            }
        }, getResources().getDimensionPixelSize(R.dimen.avatar_size_large));

        // Only styling is set up here; the chart gets its data later, in drawChart, after the
        // statistics arrive.
        initChart();
    }

    @Override
    public void onFinished(final Bitmap bitmap) {
        super.onFinished(bitmap);
        if (userAvatarPic!=null) {
            // The bitmap is posted to the avatar view's queue, so setImageBitmap runs on the UI
            // thread even if onFinished is called from elsewhere.
            userAvatarPic.post(new Runnable() {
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
        // The progress indicator for your own avatar is inside avatar_frame, next to the picture
        // it covers.
        findViewById(R.id.avatar_frame).findViewById(R.id.avatar_progress).setVisibility(visibility);
    }

    /**
     * The method will load the chart information from the chart API
     */
    private void loadChartInfo() {
        // An unfinished earlier chart request is cancelled first, so only the newest response can
        // fill chartInfo.
        if (battleReviewTask!=null && battleReviewTask.getStatus()!= AsyncTask.Status.FINISHED) {
            battleReviewTask.cancelRequest();
        }

        if (WOKUtils.isOnline(this)) {
            APIManager callAPI = APIManager.build(ApiURL.BATTLE_CHART, APIVersion.API_2_7);
            // The TypeToken gives Gson the full generic type of the response, so
            // response.getData() comes back as BattleStatistics.
            Type battleFullType = new TypeToken<BaseHttpResponse<BattleStatistics, Void>>() { }.getType();
            callAPI.setGsonType(battleFullType);
            URLUtil.setUrlParam(callAPI, "me", battleid);

            battleReviewTask = executeAPI(callAPI, new SimpleRequestResult<BattleStatistics, Void>() {
                @Override
                public void onResult(BaseHttpResponse<BattleStatistics, Void> response) {
                    // On success the statistics are cached and drawn, and drawChart ends the
                    // loading state; any other response hides loading and shows the generic
                    // connection error.
                    if (response.isDoneData()) {
                        chartInfo = response.getData();
                        drawChart(chartInfo);
                    } else {
                        showLoading(false);
                        UIUtil.showToast(BattleGraphActivity.this, R.string.connection_error);
                    }
                }

                @Override
                public void onError(String text) {
                    UIUtil.showToast(BattleGraphActivity.this, text);
                    showLoading(false);
                }
            });
        }else{
            UIUtil.showToast(this,R.string.connection_error);
            showLoading(false);
        }
    }

    /**
     * The method will initialize the Chart with it's values
     */
    private void initChart() {
        mChart = (LineChart) findViewById(R.id.chart);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps x labels on whole answer numbers. The formatter blanks the label at
        // 0, which is the origin point drawChart adds, and otherwise truncates, so 3.0 shows as
        // "3".
        mChart.getXAxis().setGranularity(1f);
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value==0) {
                    return "";
                }
                return String.valueOf((int)value);
            }
        });

        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);
        mChart.setDrawBorders(false);
        // The left axis starts at 0 so the shared origin point sits on the chart floor.
        mChart.getAxisLeft().setAxisMinimum(0f);
        mChart.getAxisRight().setEnabled(false);
        // Scaling and pinch zoom are both off, so the chart stays fixed at its full view.
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.getLegend().setEnabled(false);
    }

    //Draw the chart with the cumulative answers of both players
    private void drawChart(BattleStatistics chartInfo) {
        // The header is filled from the same statistics before the lines are built.
        showHeaderInfo(chartInfo);
        int[] userAns = null;
        int[] oppAns = null;
        BattleStatistics.UserGraphData user = chartInfo.getUser();
        BattleStatistics.UserGraphData opp = chartInfo.getOpp();

        if (user != null) {
            userAns = chartInfo.getUser().getAns();
        }
        if (opp != null) {
            oppAns = chartInfo.getOpp().getAns();
        }

        List<Entry> userValues = new ArrayList<Entry>();
        List<Entry> oppValues = new ArrayList<Entry>();

        // Each line starts with a point at (0,0), so both curves begin at the origin even when an
        // answer array is null and adds no more points.
        userValues.add(new Entry(0f,0f));
        oppValues.add(new Entry(0f,0f));

        // Running sums: for answers {1, 0, 1} the points are (1,1), (2,1) and (3,2), so the x
        // value is the answer number and y is the total so far.
        if (userAns!=null){
            int sum =0;
            for (int i = 0; i < userAns.length; i++) {
                sum += userAns[i];
                userValues.add(new Entry(i+1, sum));
            }
        }
        if (oppAns!=null) {
            int oppSum =0;
            for (int j = 0; j < oppAns.length; j++) {
                oppSum += oppAns[j];
                oppValues.add(new Entry(j+1, oppSum));
            }
        }

        LineDataSet userSet;
        userSet = new LineDataSet(userValues, UserManager.getUser().getName());
        userSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // The formatter returns an empty string, so no value labels are drawn above the points.
        userSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        // The user's line, points, highlight and filled area are gold, with white point holes.
        userSet.setCircleColorHole(getResources().getColor(R.color.white));
        userSet.setHighLightColor(getResources().getColor(R.color.Gold_Yellow));
        userSet.setColor(getResources().getColor(R.color.Gold_Yellow));
        userSet.setCircleColor(getResources().getColor(R.color.Gold_Yellow));
        userSet.setFillColor(getResources().getColor(R.color.Gold_Yellow));
        userSet.setCircleRadius(2f);
        userSet.setCircleHoleRadius(1f);
        userSet.setDrawFilled(true);

        LineDataSet opponentSet;
        opponentSet = new LineDataSet(oppValues, battle.getOpponent().getName());
        opponentSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        opponentSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        opponentSet.setCircleColorHole(getResources().getColor(R.color.white));
        // The opponent's set uses the same styling as the user's, but in light grey.
        opponentSet.setHighLightColor(getResources().getColor(R.color.LightGrey));
        opponentSet.setColor(getResources().getColor(R.color.LightGrey));
        opponentSet.setCircleColor(getResources().getColor(R.color.LightGrey));
        opponentSet.setFillColor(getResources().getColor(R.color.LightGrey));
        opponentSet.setCircleRadius(2f);
        opponentSet.setCircleHoleRadius(1f);
        opponentSet.setDrawFilled(true);

        List<ILineDataSet> dataSets = new ArrayList<>();
        // The user's set is added before the opponent's; both are plotted against the left axis.
        dataSets.add(userSet);
        dataSets.add(opponentSet);

        LineData data = new LineData(dataSets);
        mChart.setData(data);
        // invalidate forces a redraw with the new data, and then the loading state started in
        // onCreate is cleared.
        mChart.invalidate();
        showLoading(false);
    }

    /**
     * Fill the header information of the activity and set up the correct stat to the user
     */
    private void showHeaderInfo(BattleStatistics chartInfo) {
        // The user's winner flag is checked first. Gold (228,169,35) borders the winner's avatar
        // and grey the other's, and the matching icon and result text are shown. If neither side
        // is flagged as the winner, the borders, icons and result text stay as they were.
        if (chartInfo.getUser()!=null && chartInfo.getUser().isWinner()){
            userAvatarPic.setBorderColor(Color.rgb(228,169,35));
            oppAvatarPic.setBorderColor(Color.rgb(167, 167, 167));
            resultTF.setText(R.string.battle_result_won);
            userWinIcon.setVisibility(View.VISIBLE);
            oppWinIcon.setVisibility(View.INVISIBLE);
        }else if (chartInfo.getOpp()!=null && chartInfo.getOpp().isWinner()){
            oppAvatarPic.setBorderColor(Color.rgb(228,169,35));
            userAvatarPic.setBorderColor(Color.rgb(167, 167, 167));
            resultTF.setText(R.string.battle_result_lose);
            userWinIcon.setVisibility(View.INVISIBLE);
            oppWinIcon.setVisibility(View.VISIBLE);
        }
        // Correct answers are shown over total answers; 7 correct out of 10 shows as "7/10".
        int uTotal = chartInfo.getUser().getTotal();
        int uWokbits = chartInfo.getUser().getWokbits();
        int uCq = chartInfo.getUser().getCorrect();
        String uCqTV = uCq + "/" + uTotal;

        userWokbitsTF.setText(""+uWokbits);
        userCQTV.setText(uCqTV);

        int oppWokbits = chartInfo.getOpp().getWokbits();
        int oppCq = chartInfo.getOpp().getCorrect();
        int oppTotal = chartInfo.getOpp().getTotal();
        String oppCqTV = oppCq + "/" + oppTotal;

        oppWokbitsTF.setText(String.valueOf(oppWokbits));
        oppCQTV.setText(oppCqTV);

        // The getHead values of both players are shown as plain numbers in uhead and opphead.
        uhead.setText(String.valueOf(chartInfo.getUser().getHead()));
        opphead.setText(String.valueOf(chartInfo.getOpp().getHead()));
    }


    @Override
    public void onClick(View view) {
        // Views are dispatched by id, and any id not listed here goes to the parent's handler.
        switch (view.getId()) {
            case R.id.sHeader_backBtn:
                onBackPressed();
                break;

            case R.id.battle_review_chat_btn:
                onChatClick();
                break;

            case R.id.battle_review_play_btn:
                onPlayClicked();
                break;

            case R.id.btnShareScoreOnFb:
                shareScoreOnFacebook();
                break;


            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first; only when no menu is open does it leave the screen.
        if (isMenuOpened()) {
            closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * On Play clicked - the method will generate a new battle to the certain user
     */
    private void onPlayClicked() {
        // A rematch first fetches the opponent's profile by oppid and then starts a battle with
        // the returned ProfileDetails.
        if (WOKUtils.isOnline(this)) {
            APIManager callAPI = APIManager.build(ApiURL.USER_PROFILE, APIVersion.API_2_7);
            Type profileDetailsType = new TypeToken<BaseHttpResponse<ProfileDetails, Void>>() {
            }.getType();
            callAPI.setGsonType(profileDetailsType);
            URLUtil.setUrlParam(callAPI, "me", oppid);
            // An unfinished profile request is cancelled before the new one is started.
            if (profileDetailsTask != null && profileDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
                profileDetailsTask.cancelRequest();
            }
            // The progress dialog stays up until the request reports a result or an error.
            final ProgressDialog progressDialog = QKDialogs.showProgressDialog(this);

            profileDetailsTask = executeAPI(callAPI, new SimpleRequestResult<ProfileDetails, Void>() {
                @Override
                public void onResult(BaseHttpResponse<ProfileDetails, Void> response) {
                    // The finally block closes the dialog even if isDoneData is false or
                    // startBattle throws.
                    try {
                        if (response.isDoneData()) {
                            BattleManager.startBattle(BattleGraphActivity.this, response.getData());
                        }
                    } finally {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onError(String message) {
                    // A failed, refused or cancelled request closes the dialog too.
                    progressDialog.dismiss();
                }
            });
        }else{
            // Offline, no dialog is shown and no request is made; only the error toast appears.
            UIUtil.showToast(this,R.string.connection_error);
        }
    }

    /**
     * The method will open the chat activity when the user
     * click on the chat button
     */
    private void onChatClick() {
        // copyFromRealm gives chat an unmanaged in-memory copy of the opponent, detached from the
        // battle's Realm instance.
        ChatManager.openChat(this, battle.getRealm().copyFromRealm(battle.getOpponent()));
    }

    /**
     * Shares a snapshot of the score on Facebook
     */
    private void shareScoreOnFacebook() {
        // The loading state covers the share, and both the success and error callbacks turn it
        // off.
        showLoading(true);
        // The shared photo is a bitmap snapshot of sharedLayout as it currently looks on screen.
        Bitmap image = ViewUtils.viewToBitmap(sharedLayout);

        SharePhotoContent content = new SharePhotoContent.Builder()
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#quizking #wikipedia").build())
                .addPhoto(new SharePhoto.Builder().setBitmap(image).build())
                .build();

        // Only success shows a toast; errors just end the loading state, without a message.
        FacebookManager.getInstance().share(this, content, new SimpleTaskCallback<Sharer.Result>(){
            @Override
            public void onSuccess(Sharer.Result result) {
                UIUtil.showToast(BattleGraphActivity.this, R.string.published_successfuly);
                showLoading(false);
            }

            @Override
            public void onError(String message) {
                showLoading(false);
            }
        });
    }

    /**
     * Generate a name for the shared battle
     * @return - Custom string
     */
    private String getSharableName() {
        // With an opponent, the name is the opponent's first name, then "_vs_", then the user's
        // first name, so first names A and B give "A_vs_B"; otherwise the head-to-head string
        // resource is used.
        if (battle !=null && battle.getOpponent()!=null) {
            return battle.getOpponent().getFirstName() + "_vs_" + UserManager.getUser().getFirstName();
        } else {
            return getResources().getString(R.string.battle_h2h);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending requests are cancelled when the screen stops, so their results do not start a
        // battle or update the chart afterwards; a cancelled profile request only closes its
        // dialog. onResume restarts the chart request if it never completed.
        if (profileDetailsTask != null && profileDetailsTask.getStatus() != AsyncTask.Status.FINISHED) {
            profileDetailsTask.cancelRequest();
        }
        if (battleReviewTask != null && battleReviewTask.getStatus() != AsyncTask.Status.FINISHED) {
            battleReviewTask.cancelRequest();
        }
        // The chat message task is stopped while the screen is not visible; onResume shows the
        // message count again.
        ChatManager.getInstance().killChatMsgTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached statistics are redrawn without a network call; without them, the chart request
        // starts.
        if (chartInfo != null) {
            drawChart(chartInfo);
        } else {
            loadChartInfo();
        }
        // The unread chat count for the opponent is refreshed on every resume.
        ChatManager.getInstance().showChatMsgNum(this, battle.getOpponent().getId());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result reaches FacebookManager before super, including results for
        // request code 303.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getScreenName() {
        return "battle_graph";
    }
}
