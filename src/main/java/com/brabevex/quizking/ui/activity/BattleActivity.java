/*
 * Runs a four-question quiz battle screen. Each question is shown in a card-flipped fragment with
 * a countdown, the player's answer or a timeout is recorded, and each result is sent to the
 * server. The intent supplies the start parameters and the question list, and the stored battle is
 * looked up from them before any view is filled. Every answer, whether clicked or timed out,
 * passes through submitQuestion. That method stops the timer, marks the views, queues a
 * SubmitAnswer and shows the next question a second later. One background request at a time drains
 * the queue in order; after four answers are accepted or dropped, a Realm transaction on the
 * battle runs and the rounds screen opens.
 */
package com.brabevex.quizking.ui.activity;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.common.ui.widget.ViewManager;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.BattleQuestion;
import com.brabevex.quizking.model.BattleQuestion.Answer;
import com.brabevex.quizking.model.RoundSubmit.RoundSubmitInfo;
import com.brabevex.quizking.model.StartBattleParams;
import com.brabevex.quizking.model.SubmitAnswer;
import com.brabevex.quizking.model.XFactor;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.ui.fragment.PlayBattleFragment;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import io.realm.Realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Manages displaying questions and answers
 */
public class BattleActivity extends BaseActivity implements View.OnClickListener {

    private static final int NON_ID = -1;
    private static final int MISSED_ANSWER = -1;
    /**
     * Number of questions in a battle. It matches the four answer bullets and the four answer
     * views handled by the index switches below, and submittedAnswerNum reaching it ends the
     * battle.
     */
    private static final int ROUNDS_COUNT = 4;
    /**
     * Base step in milliseconds for the retry delay, multiplied by totalTryNum in
     * onCheckNextSubmission.
     */
    private static final int SUBMIT_ANSWER_DELAY = 500;
    private final int WOKBITS_POINT = 10;
    /**
     * Highest value totalTryNum may reach while the same queued answer is still resent; past it
     * the answer is dropped.
     */
    private final int MAX_TRY_NUM = 3;
    /**
     * Index into rounds of the question being shown. submitQuestion advances it right after
     * marking the bullet, so it already points at the next question while that answer is being
     * sent.
     */
    private int currentFragmentIndex = 0;
    /**
     * Whole seconds elapsed on the current question, from 0 up to ROUND_TIME; the countdown text
     * shows ROUND_TIME minus this value.
     */
    private int currentTick = 0;
    /**
     * Counts answers that are finished with, both those the server accepted and those dropped
     * after too many tries. It ends the battle when it equals ROUNDS_COUNT.
     */
    private int submittedAnswerNum;
    /**
     * Tries made for the answer at the head of answerQueue. It starts at 1, so the first failure
     * of the first answer waits 500 ms before its retry.
     */
    private int totalTryNum = 1;
    /**
     * Correct answers given in this battle; all four correct triggers the badge animation in
     * finishBattle.
     */
    private int rightAnswerNum;
    /**
     * Nanoseconds per second, used to turn the measured answer time into seconds.
     */
    private double DIV_FRACTION = 1000000000d;

    /**
     * Views of the question fragment, handed in through setQuestionViewHolder. It stays null until
     * then, which focusRightAns, focusUserAns and setAnswerClickListener check for.
     */
    private PlayBattleFragment.QuestionViewHolder viewHolder;
    /**
     * The request currently in flight, if any. submitAnswerToServer starts a new one only when
     * this is null or has finished, so answers are sent one at a time.
     */
    private WOKAsyncTask submitAnswerTask;
    /**
     * FIFO of answers still to be sent; the head stays in place until the server accepts it or it
     * is dropped.
     */
    private Queue<SubmitAnswer> answerQueue;
    private Timer timer;
    private Battle mBattle;
    private ProgressBar progressBar;
    /**
     * Multiplier chosen for the current question. It is copied into the queued answer and reset to
     * NONE whenever a new question is shown.
     */
    private XFactor xFactor = XFactor.NONE;
    private TextView tvRoundTime;
    private TextView userName;
    private TextView oppName;
    private DonutProgress pbRoundTimer;
    private CircularImageView userAvatarPic;
    private CircularImageView oppAvatarPic;
    /**
     * Toggle state of each multiplier button. Only one can be true after updateXFactor, because
     * selecting one clears the other two.
     */
    private boolean x2FactorWasSelected = false;
    private boolean x3FactorWasSelected = false;
    private boolean x4FactorWasSelected = false;
    private ArrayList<BattleQuestion> rounds;
    private long startNanoSec;
    private Handler mHandler;
    private StartBattleParams startBattleParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the intent is read first because init uses mBattle for the opponent
        // avatar, init creates the views that showHeaderData fills, and the first question is
        // shown last.
        super.onCreate(savedInstanceState);
        // Created on the main thread, so runnables posted here from the timer thread and from
        // callbacks run on the UI thread.
        mHandler = new Handler();
        getStartBattleParams();
        init();
        showHeaderData();
        startBattle();
    }

    /**
     * Starts battle
     */
    private void startBattle() {
        // Without a question list the battle cannot run, so a toast is shown and the main screen
        // is opened instead.
        if (rounds != null) {
            updateQuestionFragment();
            progressBar = (ProgressBar) findViewById(R.id.battle_progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple),
                    PorterDuff.Mode.MULTIPLY);
        } else {
            UIUtil.showToast(this, R.string.cannot_start_battle);
            AppManager.openMainScreen(this, true);
        }
    }

    /**
     * Gets {@link StartBattleParams} from {@link android.content.Intent}
     */
    private void getStartBattleParams() {
        // Reads the extras stored under "StartBattleParams" and "round_question_list", then loads
        // the stored battle by the id from the params.
        startBattleParams = (StartBattleParams) getIntent().getSerializableExtra("StartBattleParams");
        mBattle = QKRealmHelper.findBattleById(startBattleParams.getBattleId());
        rounds = (ArrayList<BattleQuestion>) getIntent().getSerializableExtra("round_question_list");
    }

    /**
     * Initializes ui related content
     */
    private void init() {
        setContentView(R.layout.activity_battle);
        userName = (TextView) findViewById(R.id.round_user_name);
        oppName = (TextView) findViewById(R.id.round_opp_name);
        tvRoundTime = (TextView) findViewById(R.id.tvRoundTime);
        pbRoundTimer = (DonutProgress) findViewById(R.id.pbRoundTimer);
        // Pending answers stay in this queue across retries until each is sent or dropped.
        answerQueue = new ArrayDeque<>();
        progressBar = (ProgressBar) findViewById(R.id.battle_progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple),
                PorterDuff.Mode.MULTIPLY);

        // The player's avatar view sits inside the avatar_frame layout, while the opponent's is
        // looked up directly.
        userAvatarPic = (CircularImageView) findViewById(R.id.avatar_frame).findViewById(R.id.avatarPic);
        oppAvatarPic = (CircularImageView) findViewById(R.id.avatarPic_opp);

        final int size = getResources().getDimensionPixelSize(R.dimen.avatar_size_large);

        AvatarManager.loadAvatar(this, UserManager.getUser(), userAvatarPic, null, size);
        AvatarManager.loadAvatar(this, mBattle.getOpponent(), oppAvatarPic, null, size);
    }

    /**
     * Rounds time
     */
    private final int ROUND_TIME = 15;
    /**
     * One tick per second drives the countdown toward ROUND_TIME of 15.
     */
    private final int ROUND_TICK_MILLIS = 1000;
    /**
     * The first tick fires one second after scheduling and then every second. Ticks 1 to 15 raise
     * currentTick and redraw the countdown, and the tick after currentTick reaches 15 submits a
     * missed answer, about 16 seconds after the start.
     */
    public void startTimer() {
        timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the state change and view updates
                // are posted to the main-thread handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentTick < ROUND_TIME) {
                            currentTick++;
                            //then update UI
                            updateRoundTimeUI();
                        } else {
                            submitQuestion(null);
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, ROUND_TICK_MILLIS, ROUND_TICK_MILLIS);
        // Reference point for the answer time that submitQuestion measures.
        startNanoSec = System.nanoTime();
    }

    /**
     * Cancels the timer
     */
    private void stopTimer() {
        // cancel stops further ticks; purge removes the cancelled task from the Timer's queue.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Inflates header with {@link User} data
     */
    private void showHeaderData() {
        userName.setText(UserManager.getUser().getFirstName());
        oppName.setText(mBattle.getOpponent().getFirstName());
    }

    /**
     * Updates round time ui and round time progress bar
     */
    public void updateRoundTimeUI() {
        // The donut shows elapsed seconds and the text shows seconds left; for example, a
        // currentTick of 4 gives a progress of 4 and the text "11".
        pbRoundTimer.setProgress(currentTick);
        tvRoundTime.setText(String.valueOf(ROUND_TIME - currentTick));
    }

    /**
     * Returns battle rounds list
     *
     * @return - rounds
     */
    public ArrayList<BattleQuestion> getRounds() {
        return rounds;
    }

    /**
     * Sets round info list
     *
     * @param rounds - rounds
     */
    public void setRounds(ArrayList<BattleQuestion> rounds) {
        this.rounds = rounds;
    }

    /**
     * Submits user answer with retry logic
     */
    private void submitAnswerToServer() {
        final SubmitAnswer data = answerQueue.peek();
        // Sends only when something is queued and no earlier request is still running. Otherwise
        // the answer waits in the queue for the retry chain driven by onCheckNextSubmission to
        // pick it up.
        if (data != null && (submitAnswerTask == null || submitAnswerTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            if (WOKUtils.isOnline(this)) {
                // The body is the head answer serialized to JSON, and the reply is parsed as a
                // Battle.
                APIManager request = APIManager.build(ApiURL.SUBMIT_ANSWER);
                request.setGsonType(new TypeToken<BaseHttpResponse<Battle, Void>>(){}.getType());
                request.setBodyJson(new Gson().toJson(data));
                submitAnswerTask = executeOnBackground(request, new SimpleRequestResult<Battle, Void>() {
                    @Override
                    public void onResult(BaseHttpResponse<Battle, Void> response) {
                        // Only a status of 1 with battle data counts as accepted. Any other reply
                        // leaves the answer at the head so the next check sends it again.
                        if (response != null && response.getHead().getStatus() == 1 && response.getData() != null) {
                            Battle battle = response.getData();
                            // Answers built after this point through getAnswerInstance carry the
                            // battle id returned by the server.
                            startBattleParams.setBattleId(battle.getId());
                            submittedAnswerNum++;
                            Timber.d("Number: %s", submittedAnswerNum);
                            // The next queued answer starts its own tries, as after a drop.
                            totalTryNum = 0;
                            answerQueue.poll();
                            // Reaching four finished answers ends the battle, even while the view
                            // for the last question is still waiting.
                            if (submittedAnswerNum == ROUNDS_COUNT) {
                                finishBattle();
                            }
                        }
                        // Called after both accepted and rejected replies. It keeps the chain
                        // going, so an answer queued while this request ran is sent next.
                        onCheckNextSubmission();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        onCheckNextSubmission();
                    }
                });
            } else {
                // With no connection nothing is sent and no retry is scheduled; confirming the
                // dialog leaves through the base back handling rather than the give-up dialog
                // below.
                QKDialogs.showConnectionError(this, R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BattleActivity.super.onBackPressed();
                    }
                });
            }
        }
    }

    /**
     * Retries the queued answer after a delay, or drops it once the try limit is exceeded
     */
    private void onCheckNextSubmission() {
        // Runs after every submit attempt, whether it succeeded or failed. The delay grows with
        // the try counter: SUBMIT_ANSWER_DELAY of 500 ms times totalTryNum gives 500, 1000 and
        // 1500 ms for tries 1 to 3, and 0 ms right after a success or a drop resets it to 0.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The counter rises whenever anything is still queued when this runs; after a
                // success or a drop it rises from 0, so the next answer gets its full tries.
                if (answerQueue.size() > 0) {
                    totalTryNum++;
                }

                // Worked trace of three failures: the counter goes 1, 2, 3 with resends after 500,
                // 1000 and 1500 ms; the fourth check raises it to 4, which is over MAX_TRY_NUM, so
                // the answer is dropped.
                if (totalTryNum <= MAX_TRY_NUM) {
                    submitAnswerToServer();
                } else {
                    // A dropped answer still counts toward the four, so the battle can finish even
                    // if some answers never reached the server.
                    submittedAnswerNum++;
                    totalTryNum = 0;
                    answerQueue.poll();

                    if (submittedAnswerNum == ROUNDS_COUNT) {
                        finishBattle();
                    } else {
                        // With the counter back at 0 this check runs without delay and goes
                        // straight on to the next queued answer, if any.
                        onCheckNextSubmission();
                    }
                }
            }
        }, SUBMIT_ANSWER_DELAY * totalTryNum);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. The player must confirm giving up, and cancel does nothing
        // because its listener is null.
        QKDialogs.showAlertDialog(this, R.string.Oops_msg, R.string.want_to_giveup, R.string.cancel_btn,
                R.string.giveup_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel current round timer
                        stopTimer();
                        BattleManager.getInstance().giveupBattle(BattleActivity.this, mBattle);
                    }
                }, null);
    }

    /**
     * Shows the current question in a new fragment, passing the round under "round_info" and the
     * battle language under "lngid". It resets the tick count and multiplier so the countdown
     * shows the full ROUND_TIME again.
     */
    private void updateQuestionFragment() {
        PlayBattleFragment fragment = new PlayBattleFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("round_info", getCurrentRoundDetails());
        bundle.putSerializable("lngid", mBattle.getLanguageId());
        fragment.setArguments(bundle);

        ViewManager.cardFlipFragment(this, R.id.battle_frame_container, fragment);
        currentTick = 0;
        this.xFactor = XFactor.NONE;
        updateRoundTimeUI();
    }

    /**
     * @return current question data
     */
    public BattleQuestion getCurrentRoundDetails() {
        // Uses currentFragmentIndex, so after submitQuestion advances it this returns the next
        // question, not the one just answered.
        return rounds.get(currentFragmentIndex);
    }

    public BattleQuestion getCurrentRoundDetails(int index) {
        return rounds.get(index);
    }

    /**
     * Increments question index
     */
    private void incrementFragmentIndex() {
        currentFragmentIndex++;
    }

    /**
     * Manages question view
     * adds data which will be submitted to the server
     * updates question status
     */
    public void submitQuestion(Answer ans) {

        // Elapsed time runs from startTimer to this call and is taken before the timer stops. For
        // example, 4,200,000,000 ns divided by DIV_FRACTION gives 4.2 seconds.
        final long submitNanoSec = System.nanoTime();
        final long nanosDiff = submitNanoSec - startNanoSec;
        stopTimer();

        final float secDiff = (float) (nanosDiff / DIV_FRACTION);

        RoundSubmitInfo roundInfo = new RoundSubmitInfo();
        roundInfo.setTime(secDiff);

        // The right flag is 1 for a correct answer, 0 for a wrong one and -1 for a timeout. For a
        // timeout the answer id is MISSED_ANSWER and the time is set to the full ROUND_TIME of 15
        // rather than the measured time.
        if (ans != null) {
            roundInfo.setAnswerID(ans.getAnswerId());
            // Correctness is decided by comparing ids with getCorrectAnswer, which falls back to
            // the first answer when none is marked correct.
            if (ans.getAnswerId() == getCorrectAnswer().getAnswerId()) {
                roundInfo.setRight(1);
                rightAnswerNum++;
                BattleManager.getInstance().playSound(BattleActivity.this, R.raw.correct_answer);

                focusRightAns(true);
            } else {
                focusRightAns(false);
                focusUserAns(ans);
                roundInfo.setRight(0);
                BattleManager.getInstance().playSound(BattleActivity.this, R.raw.incorrect_answer);
            }
        } else {
            focusRightAns(false);

            roundInfo.setRight(-1);
            roundInfo.setAnswerID(MISSED_ANSWER);
            roundInfo.setTime(ROUND_TIME);
        }

        // Still the answered question, because the index is advanced only below.
        roundInfo.setQID(getCurrentRoundDetails().getId());

        // disable answer clicks for this question
        setAnswerClickListener(null);
        // Must run before the index is incremented, since the bullet is chosen by the current
        // index.
        updateAnswerBullet(roundInfo);
        // increment index
        incrementFragmentIndex();

        // The multiplier in effect now is captured here, before the next question resets it.
        SubmitAnswer data = getAnswerInstance();
        data.setAid(roundInfo.getAnswerID());
        data.setStatus(roundInfo.getRight());
        data.setQid(roundInfo.getQID());
        data.setTime(roundInfo.getTime());
        answerQueue.add(data);

        // Sends at once if the line is idle; otherwise the answer waits in the queue behind the
        // running request.
        submitAnswerToServer();

        // One-second pause so the highlighted answers stay visible. After the fourth question
        // there is no next fragment, so the progress bar is shown until the last submission
        // finishes the battle.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentFragmentIndex < ROUNDS_COUNT) {
                    updateQuestionFragment();
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Picks one of the four round bullets by the index of the question just answered; any other
     * index changes nothing.
     */
    private void updateAnswerBullet(RoundSubmitInfo roundSubmitInfo) {
        switch (currentFragmentIndex) {
            case 0:
                updateAnswerBullet(findViewById(R.id.ivRoundAnswer1), roundSubmitInfo);
                break;
            case 1:
                updateAnswerBullet(findViewById(R.id.ivRoundAnswer2), roundSubmitInfo);
                break;
            case 2:
                updateAnswerBullet(findViewById(R.id.ivRoundAnswer3), roundSubmitInfo);
                break;
            case 3:
                updateAnswerBullet(findViewById(R.id.ivRoundAnswer4), roundSubmitInfo);
                break;
            default:
                break;
        }
    }

    private void updateAnswerBullet(View view, RoundSubmitInfo roundSubmitInfo) {
        int bgResourceId;
        // Green marks correct, golden marks wrong, and grey covers missed or any other value.
        if (roundSubmitInfo.getRight() == 1) {
            bgResourceId = R.drawable.bg_circle_green;
        } else if (roundSubmitInfo.getRight() == 0) {
            bgResourceId = R.drawable.bg_circle_golden;
        } else {
            bgResourceId = R.drawable.bg_circle_grey;
        }
        view.setBackgroundResource(bgResourceId);
    }

    /**
     * Finishes the battle
     */
    private void finishBattle() {
        // Hides the waiting indicator shown after the last question.
        progressBar.setVisibility(View.GONE);
        // A perfect four out of four first plays the badge animation and opens the rounds screen
        // only when it reports success.
        if (rightAnswerNum == ROUNDS_COUNT) {
            UIUtil.animateRoundAllCorrectBadge(this, new SimpleTaskCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    openBattleRounds();
                }
            });
        } else {
            openBattleRounds();
        }
    }

    /**
     * Updates battle and opens rounds screen
     */
    private void openBattleRounds() {
        try {
            // The update callback is empty, so the transaction changes nothing on the battle. Its
            // completion callback passes the battle id under "battle_obj" to the rounds screen and
            // closes this one.
            WOKerDataRealmHelper.getInstance().executeTransaction(mBattle, new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<Battle>() {

                @Override
                public void update(Realm realm, Battle battle) {

                }

                @Override
                public void onFinished() {
                    Bundle bundle = new Bundle();
                    bundle.putLong("battle_obj", mBattle.getId());
                    startActivity(BattleRoundsActivity.class, bundle, true);
                    finish();
                }
            });
        } catch (Exception e) {
            QKDialogs.showConnectionError(this, R.string.ok_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BattleActivity.super.onBackPressed();
                }
            });
        }
    }

    /**
     * Creates new {@link SubmitAnswer} instance and sets current {@link com.brabevex.quizking.realm.Battle} data
     *
     * @return - new instance
     */
    private SubmitAnswer getAnswerInstance() {
        // Fills the ids from the start params and the stored battle; the answer-specific fields
        // are set by submitQuestion.
        final SubmitAnswer data = new SubmitAnswer();
        data.setUid(startBattleParams.getUserId()); //user_id
        data.setOppid(mBattle.getOpponent().getId()); //opponent_id
        data.setBid(startBattleParams.getBattleId()); //battle_id
        data.setRid(startBattleParams.getRoundId()); //round_id
        data.setCid(startBattleParams.getCategoryId()); //category_id
        data.setLngid(mBattle.getLanguageId()); //lang_id
        // With no multiplier the field is null rather than a number.
        data.setxFactor(xFactor != XFactor.NONE ? Float.valueOf(xFactor.getValue()) : null); //xfactor
        return data;
    }

    /**
     * Changes the score based on user answer time
     *
     * @param roundSubmitInfo - user answer data
     */
    private void calculateWokbits(RoundSubmitInfo roundSubmitInfo) {
        float userTime = roundSubmitInfo.getTime();
        final int STABLE_TIME = ROUND_TIME;
        if (roundSubmitInfo.getRight() == 1) {
            roundSubmitInfo.setWokbits((int) (STABLE_TIME / userTime * WOKBITS_POINT * xFactor.getValue()));
        } else if (roundSubmitInfo.getRight() == 0) {
            if (xFactor == XFactor.NONE) {
                roundSubmitInfo.setWokbits(0);
            } else {
                roundSubmitInfo.setWokbits((int) (STABLE_TIME / userTime * WOKBITS_POINT * -xFactor.getValue()));
            }
        } else if (roundSubmitInfo.getRight() == -1) {
            roundSubmitInfo.setWokbits(0);
        }
    }

    /**
     * Highlights the correct answer view
     *
     * @param answerStatus - if answer was right
     */
    private void focusRightAns(boolean answerStatus) {
        // Does nothing until the fragment has handed in its views.
        final PlayBattleFragment.QuestionViewHolder view = getQuestionViewHolder();
        if (view == null) {
            return;
        }
        TextView textView = null;
        int backgroundRes = 0;
        int correctAnswerIndex = getCorrectAnswerIndex();
        // Even answer indexes use the right-arrow drawable and odd ones the left-arrow drawable,
        // matching the pairs used in focusUserAns.
        switch (correctAnswerIndex) {
            case 0:
                textView = view.tvRoundAnswerText1;
                backgroundRes = R.drawable.answer_correct_green_right_arrow;
                break;
            case 1:
                textView = view.tvRoundAnswerText2;
                backgroundRes = R.drawable.answer_correct_green_left_arrow;
                break;
            case 2:
                textView = view.tvRoundAnswerText3;
                backgroundRes = R.drawable.answer_correct_green_right_arrow;
                break;
            case 3:
                textView = view.tvRoundAnswerText4;
                backgroundRes = R.drawable.answer_correct_green_left_arrow;
                break;
        }
        // A correct pick gets the green arrow drawable; a wrong or missed pick gets the plain
        // green drawable on the correct answer.
        changeRoundAnswerTextBackground(textView, answerStatus ? backgroundRes : R.drawable.answer_correct_green);
    }

    /**
     * Changes answer view background resource
     *
     * @param textView     - answer view
     * @param backgroundId - bg resource id
     */
    private void changeRoundAnswerTextBackground(TextView textView, int backgroundId) {
        textView.setBackgroundResource(backgroundId);
        // Padding is set again after the background change, keeping the text inset the same on all
        // four answer views.
        final int padding = getResources().getDimensionPixelSize(R.dimen.between_margin);
        textView.setPadding(padding, padding, padding, padding);
    }

    /**
     * Highlights the wrong answer picked by the user
     *
     * @param ans - {@link BattleQuestion.Answer}
     */
    private void focusUserAns(final Answer ans) {
        final PlayBattleFragment.QuestionViewHolder view = getQuestionViewHolder();
        if (view == null) {
            return;
        }

        // Finds the picked answer in the current question's list with equals, then gives it the
        // purple drawable for its position.
        int indexOfPickedAns = getAnswerIndex(ans);
        switch (indexOfPickedAns) {
            case 0:
                changeRoundAnswerTextBackground(view.tvRoundAnswerText1, R.drawable.answer_correct_purple_right_arrow);
                break;
            case 1:
                changeRoundAnswerTextBackground(view.tvRoundAnswerText2, R.drawable.answer_correct_purple_left_arrow);
                break;
            case 2:
                changeRoundAnswerTextBackground(view.tvRoundAnswerText3, R.drawable.answer_correct_purple_right_arrow);
                break;
            case 3:
                changeRoundAnswerTextBackground(view.tvRoundAnswerText4, R.drawable.answer_correct_purple_left_arrow);
                break;
        }
    }

    /**
     * Passing null turns off clicks on all four answers so one question cannot be submitted twice.
     */
    private void setAnswerClickListener(View.OnClickListener onClickListener) {
        final PlayBattleFragment.QuestionViewHolder view = getQuestionViewHolder();
        if (view != null) {
            view.tvRoundAnswerText1.setOnClickListener(onClickListener);
            view.tvRoundAnswerText2.setOnClickListener(onClickListener);
            view.tvRoundAnswerText3.setOnClickListener(onClickListener);
            view.tvRoundAnswerText4.setOnClickListener(onClickListener);
        }
    }

    private PlayBattleFragment.QuestionViewHolder getQuestionViewHolder() {
        return viewHolder;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battle_x2_btn:
                // A multiplier button acts only when its tag is Boolean true; any other tag,
                // including null, ignores the click.
                final Object tag = getQuestionViewHolder().x2Factor.getTag();
                if (tag instanceof Boolean && (Boolean) tag) {
                    updateXFactor(XFactor.X2);
                }
                break;
            case R.id.battle_x3_btn:
                final Object tagX3 = getQuestionViewHolder().x3Factor.getTag();
                if (tagX3 instanceof Boolean && (Boolean) tagX3) {
                    updateXFactor(XFactor.X3);
                }
                break;
            case R.id.battle_x4_btn:
                final Object tagX4 = getQuestionViewHolder().x4Factor.getTag();
                if (tagX4 instanceof Boolean && (Boolean) tagX4) {
                    updateXFactor(XFactor.X4);
                }
                break;
            case R.id.tvRoundAnswerText1:
            case R.id.tvRoundAnswerText2:
            case R.id.tvRoundAnswerText3:
            case R.id.tvRoundAnswerText4:
                // Each answer view carries its Answer object as its tag, which becomes the
                // submitted answer.
                submitQuestion((Answer) v.getTag());
                break;
        }
    }

    /**
     * Changes the game data based on {@link XFactor}
     */
    private void updateXFactor(XFactor factor) {
        // Pressing the active multiplier again turns it off and sets NONE. Pressing a different
        // one moves the selection, so for example X2 then X3 leaves only X3 active and resets the
        // X2 and X4 backgrounds.
        xFactor = factor;
        switch (factor) {
            case X2:
                x2FactorWasSelected = !x2FactorWasSelected;
                x3FactorWasSelected = false;
                x4FactorWasSelected = false;
                if (x2FactorWasSelected) {
                    getQuestionViewHolder().x2Factor.setBackgroundResource(R.drawable.x2_factor_active);
                    getQuestionViewHolder().x3Factor.setBackgroundResource(R.drawable.x3_factor);
                    getQuestionViewHolder().x4Factor.setBackgroundResource(R.drawable.x4_factor);
                    getQuestionViewHolder().x2Factor.setAlpha(1);
                } else {
                    getQuestionViewHolder().x2Factor.setBackgroundResource(R.drawable.x2_factor);
                    xFactor = XFactor.NONE;
                }
                break;
            case X3:
                x3FactorWasSelected = !x3FactorWasSelected;
                x2FactorWasSelected = false;
                x4FactorWasSelected = false;
                if (x3FactorWasSelected) {
                    getQuestionViewHolder().x3Factor.setBackgroundResource(R.drawable.x3_factor_active);
                    getQuestionViewHolder().x2Factor.setBackgroundResource(R.drawable.x2_factor);
                    getQuestionViewHolder().x4Factor.setBackgroundResource(R.drawable.x4_factor);
                    getQuestionViewHolder().x3Factor.setAlpha(1);
                } else {
                    getQuestionViewHolder().x3Factor.setBackgroundResource(R.drawable.x3_factor);
                    xFactor = XFactor.NONE;
                }
                break;
            case X4:
                x4FactorWasSelected = !x4FactorWasSelected;
                x2FactorWasSelected = false;
                x3FactorWasSelected = false;
                if (x4FactorWasSelected) {
                    getQuestionViewHolder().x4Factor.setBackgroundResource(R.drawable.x4_factor_active);
                    getQuestionViewHolder().x3Factor.setBackgroundResource(R.drawable.x3_factor);
                    getQuestionViewHolder().x2Factor.setBackgroundResource(R.drawable.x2_factor);
                    getQuestionViewHolder().x4Factor.setAlpha(1);
                } else {
                    getQuestionViewHolder().x4Factor.setBackgroundResource(R.drawable.x4_factor);
                    xFactor = XFactor.NONE;
                }
                break;
        }
    }

    @Override
    public String getScreenName() {
        // Name by which the base activity identifies this screen.
        return "play_battle";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so its thread stops posting ticks after the activity is gone.
        stopTimer();
        Timber.d("ON destroy execuited!!");
    }

    /**
     * Sets ui views to {@code viewHolder}
     *
     * @param viewHolder - view holder
     */
    public void setQuestionViewHolder(PlayBattleFragment.QuestionViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Sets answers to {@link BattleQuestion} object
     *
     * @param answers - answers
     */
    public void setAnswers(List<Answer> answers) {
        // Replaces the answers of the question at currentFragmentIndex.
        getCurrentRoundDetails().setAnswers(answers);
    }

    /**
     * @return correct {@link Answer} object
     */
    public Answer getCorrectAnswer() {
        // Returns the first answer marked correct. If none is marked, it shows a toast and returns
        // the first answer, so the caller always gets an answer.
        for (Answer answer : getCurrentRoundDetails().getAnswers()) {
            if (answer.isCorrect()) {
                return answer;
            }
        }
        UIUtil.showToast(this, R.string.connection_error);
        return getCurrentRoundDetails().getAnswers().get(0);
    }

    /**
     * Returns index of correct answer
     *
     * @return - index
     */
    public int getCorrectAnswerIndex() {
        // Returns the position of the first correct answer, or -1 when none is marked.
        for (int i = 0; i < getCurrentRoundDetails().getAnswers().size(); i++) {
            if (getCurrentRoundDetails().getAnswers().get(i).isCorrect()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the given answer in the current question by equals, or -1 when it is not in the
     * list.
     */
    public int getAnswerIndex(final Answer ans) {
        for (int i = 0; i < getCurrentRoundDetails().getAnswers().size(); i++) {
            if (getCurrentRoundDetails().getAnswers().get(i).equals(ans)) {
                return i;
            }
        }
        return -1;
    }
}
