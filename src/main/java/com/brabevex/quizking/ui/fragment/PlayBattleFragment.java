/*
 * Shows one battle round's question and up to four answers, and wires answer taps and multiplier
 * buttons to the hosting BattleActivity. onCreateView fills a QuestionViewHolder, enables
 * multiplier buttons from the user's stored XFactor, reads the question and language id from the
 * arguments, then calls displayData. When the question has an icon, answers wait for the image
 * load callback, success or error; otherwise they appear after a fixed delay. displayAnswers fills
 * the answer views, hands the holder and answers to the activity, starts its timer and only then
 * makes the answers clickable.
 */
package com.brabevex.quizking.ui.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevex.connectionlayer.controller.QuestionManager;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.corelibrary.controller.WikiCommonManager;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.model.BattleQuestion;
import com.brabevex.quizking.model.XFactor;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.ui.activity.BattleActivity;

public class PlayBattleFragment extends Fragment {
    /**
     * Read from the "round_info" argument; every display step dereferences it, so it must be set
     * before displayData runs.
     */
    private BattleQuestion roundQuestion;
    /**
     * Milliseconds displayData waits before showing answers when the question has no icon.
     */
    private final int SHOW_ANSWERS_DELAY = 500;
    /**
     * Cast from getActivity() in onCreateView, so the host must be a BattleActivity or the cast
     * throws; it is the click listener for answers and multiplier buttons.
     */
    private BattleActivity battleActivity;
    /**
     * Language id passed to QuestionManager.beautifyAnswers; English id when the argument is
     * absent.
     */
    private int lngid;

    /**
     * Holds the round's views; the same instance is handed to the activity through
     * setQuestionViewHolder so it can reach them later.
     */
    public static class QuestionViewHolder {
        public TextView tvRoundQuestion;
        public TextView tvRoundAnswerText1;
        public TextView tvRoundAnswerText2;
        public TextView tvRoundAnswerText3;
        public TextView tvRoundAnswerText4;
        public FrameLayout questionImageContainer;
        public ImageView questionImage;
        public ProgressBar progressWheel;
        public ImageButton x2Factor;
        public ImageButton x3Factor;
        public ImageButton x4Factor;
    }

    public PlayBattleFragment() {
    }

    /**
     * Expects setArguments to have been called; a null bundle throws here, outside displayData's
     * try block, so nothing catches it.
     */
    private void getRoundDetailsArguments() {
        Bundle args = getArguments();
        roundQuestion = (BattleQuestion) args.getSerializable("round_info");
        lngid = args.getInt("lngid", WOKLanguages.EN.getId());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View v = inflater.inflate(R.layout.fragment_battle_round, null);
        final QuestionViewHolder viewHolder = new QuestionViewHolder();
        battleActivity = (BattleActivity) getActivity();
        viewHolder.tvRoundQuestion = (TextView) v.findViewById(R.id.tvRoundQuestion);
        viewHolder.tvRoundAnswerText1 = (TextView) v.findViewById(R.id.tvRoundAnswerText1);
        viewHolder.tvRoundAnswerText2 = (TextView) v.findViewById(R.id.tvRoundAnswerText2);
        viewHolder.tvRoundAnswerText3 = (TextView) v.findViewById(R.id.tvRoundAnswerText3);
        viewHolder.tvRoundAnswerText4 = (TextView) v.findViewById(R.id.tvRoundAnswerText4);
        viewHolder.questionImageContainer = (FrameLayout) v.findViewById(R.id.question_Image_container);
        viewHolder.questionImage = (ImageView) v.findViewById(R.id.question_Image);
        viewHolder.progressWheel = (ProgressBar) v.findViewById(R.id.progress_wheel);
        viewHolder.x2Factor = (ImageButton) v.findViewById(R.id.battle_x2_btn);
        viewHolder.x3Factor = (ImageButton)v.findViewById(R.id.battle_x3_btn);
        viewHolder.x4Factor = (ImageButton)v.findViewById(R.id.battle_x4_btn);
        // A null XFactor leaves all three buttons as the layout defines them, with no tag and no
        // listener.
        XFactor xFactor = XFactor.valueOf(WOKerDataRealmHelper.getInstance().getUserExtra().getXfactor().floatValue());
        if (xFactor != null) {
            // Higher factors unlock lower ones: X3 enables x2 and x3, X4 enables all three.
            // Enabled buttons get full alpha, tag true and the activity as listener; buttons a
            // case skips keep a null tag, e.g. X2 leaves x3 and x4 untagged.
            switch (xFactor) {
                case X2:
                    viewHolder.x2Factor.setAlpha(1);
                    viewHolder.x2Factor.setTag(true);
                    viewHolder.x2Factor.setOnClickListener(battleActivity);
                    break;

                case X3:
                    viewHolder.x2Factor.setAlpha(1);
                    viewHolder.x3Factor.setAlpha(1);
                    viewHolder.x3Factor.setTag(true);
                    viewHolder.x2Factor.setTag(true);
                    viewHolder.x3Factor.setOnClickListener(battleActivity);
                    viewHolder.x2Factor.setOnClickListener(battleActivity);
                    break;

                case X4:
                    viewHolder.x4Factor.setAlpha(1);
                    viewHolder.x2Factor.setAlpha(1);
                    viewHolder.x3Factor.setAlpha(1);
                    viewHolder.x3Factor.setTag(true);
                    viewHolder.x4Factor.setTag(true);
                    viewHolder.x2Factor.setTag(true);
                    viewHolder.x4Factor.setOnClickListener(battleActivity);
                    viewHolder.x2Factor.setOnClickListener(battleActivity);
                    viewHolder.x3Factor.setOnClickListener(battleActivity);
                    break;
                default:
                    viewHolder.x2Factor.setTag(false);
                    viewHolder.x3Factor.setTag(false);
                    viewHolder.x4Factor.setTag(false);
                    break;
            }
        }

        // Must come before displayData, which reads roundQuestion and lngid.
        getRoundDetailsArguments();
        displayData(viewHolder);
        return v;
    }

    private void displayData(final QuestionViewHolder viewHolder) {
        // Catches only exceptions thrown synchronously here, such as a null roundQuestion;
        // failures inside the delayed runnable or the load callbacks happen later and are not
        // caught.
        try {
            viewHolder.tvRoundQuestion.setText(roundQuestion.getName());

            if (roundQuestion.getIcon() != null) {
                viewHolder.questionImageContainer.setVisibility(View.VISIBLE);

                // A tap opens the info popup with whatever drawable the image view currently
                // holds.
                viewHolder.questionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WikiCommonManager mWikiCommonManager = WikiCommonManager.getInstance(battleActivity);
                        mWikiCommonManager.showWikiCommonInfoPopup(viewHolder.questionImage.getDrawable(), roundQuestion);
                    }
                });

                // Stays visible until one of the load callbacks hides it.
                viewHolder.progressWheel.setVisibility(View.VISIBLE);
                int imageSize = getResources().getDimensionPixelSize(R.dimen.battle_image_size);

                // Both outcomes call displayAnswers, so the round continues even when the image
                // fails; on error the whole image container is hidden.
                ImageLoader.OnLoadCallback mOnLoadCallback = new ImageLoader.OnLoadCallback() {
                    @Override
                    public void onSuccess() {
                        displayAnswers(viewHolder);
                        viewHolder.progressWheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        displayAnswers(viewHolder);
                        viewHolder.questionImageContainer.setVisibility(View.GONE);
                        viewHolder.progressWheel.setVisibility(View.GONE);
                    }
                };

                ImageLoader.displayCachedImage(battleActivity, viewHolder.questionImage, roundQuestion, imageSize, mOnLoadCallback);
            } else {

                // Created on the thread running onCreateView, so the runnable runs on that
                // thread's looper after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayAnswers(viewHolder);
                    }
                }, SHOW_ANSWERS_DELAY);
            }
        } catch (Exception exp) {
            // Any caught exception shows an alert whose OK button returns to the main screen.
            QKDialogs.showAlertDialog(battleActivity, R.string.Oops_msg, R.string.something_goes_wrong, R.string.ok_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppManager.openMainScreen(battleActivity, true);
                }
            });
        }
    }

    private void displayAnswers(QuestionViewHolder viewHolder) {
        // Runs before the answer texts are read, with the question, a string-array resource and
        // the language id.
        QuestionManager.beautifyAnswers(battleActivity, roundQuestion, R.array.LAST_ANSWER_KEY_WORDS,lngid);

        // Position maps to view: answer 0 goes to the first text view, 3 to the fourth; a fifth or
        // later answer matches no case and is not shown, though it is still passed to the
        // activity. Each view's tag holds its Answer object for the activity's click handling.
        int i = 0;
        for (BattleQuestion.Answer a : roundQuestion.getAnswers()) {
            switch (i) {
                case 0:
                    viewHolder.tvRoundAnswerText1.setText(a.getAnswerText());
                    viewHolder.tvRoundAnswerText1.setVisibility(View.VISIBLE);
                    viewHolder.tvRoundAnswerText1.setTag(a);
                    break;

                case 1:
                    viewHolder.tvRoundAnswerText2.setText(a.getAnswerText());
                    viewHolder.tvRoundAnswerText2.setVisibility(View.VISIBLE);
                    viewHolder.tvRoundAnswerText2.setTag(a);

                    break;

                case 2:
                    viewHolder.tvRoundAnswerText3.setText(a.getAnswerText());
                    viewHolder.tvRoundAnswerText3.setVisibility(View.VISIBLE);
                    viewHolder.tvRoundAnswerText3.setTag(a);
                    break;

                case 3:
                    viewHolder.tvRoundAnswerText4.setText(a.getAnswerText());
                    viewHolder.tvRoundAnswerText4.setVisibility(View.VISIBLE);
                    viewHolder.tvRoundAnswerText4.setTag(a);
                    break;
            }
            i++;
        }


        // Holder and answers reach the activity before its timer starts, and listeners are
        // attached last, so no answer can be tapped before the timer runs.
        battleActivity.setQuestionViewHolder(viewHolder);
        battleActivity.setAnswers(roundQuestion.getAnswers());
        battleActivity.startTimer();

        setOnclickListener(viewHolder.tvRoundAnswerText1, viewHolder.tvRoundAnswerText2,
                viewHolder.tvRoundAnswerText3, viewHolder.tvRoundAnswerText4);
    }

    /**
     * Only visible views get the listener, so views with no answer set here stay unclickable
     * unless the layout already shows them.
     */
    private void setOnclickListener(TextView... answerViews) {
        for (TextView v : answerViews)
            if (v.getVisibility() == View.VISIBLE)
                v.setOnClickListener(battleActivity);
    }
}
