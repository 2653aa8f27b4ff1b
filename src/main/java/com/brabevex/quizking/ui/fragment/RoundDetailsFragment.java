/*
 * Shows the details of one played quiz round: the question text and image, the four answers with
 * their percentages, which answer the user and the opponent picked with their avatars and answer
 * times, the question's tags and dates, and a bar that splits the round's wokbits between the two
 * players. onCreateView reads the round, the battle and the wokbit counts from the arguments, and
 * then initAndDisplayData fills the views from the shared currentRound and rootView fields. Tag
 * and image edits open MainActivitySubHeader for a result, and onActivityResult writes the
 * returned category, image or tags back into currentRound and redraws only the views affected. The
 * abuse-report button goes through AlertManager, whose callbacks this class implements.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.controller.AlertManager;
import com.brabevex.corelibrary.controller.AlertManager.AlertCallback;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.corelibrary.controller.QuestionGraphManager;
import com.brabevex.corelibrary.controller.WikiCommonManager;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.corelibrary.widget.FlowLayout;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.model.QKTag;
import com.brabevex.quizking.model.RoundQuestion;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Acts as the click listener for its own abuse button and author label, and as the AlertCallback
 * that AlertManager reports back to after a question alert.
 */
public class RoundDetailsFragment extends BaseFragment implements OnClickListener, AlertCallback {

    /**
     * Inflated layout, kept so that the helper methods and later redraws from onActivityResult can
     * look up views by id.
     */
    View rootView = null;

    /**
     * Round shown on screen; onActivityResult changes its category, image and tags in place, so
     * the screen and this object stay in step.
     */
    private RoundQuestion currentRound;
    private Battle battle;
    private BarChart chart;
    private FlowLayout flQuestionTags;
    /**
     * Wokbit counts from the arguments, stored as float so that the share computed in
     * displayWokbitsAndPercentBar uses floating-point division instead of integer division.
     */
    private float usrWokbits, oppWokbits;
    // UI Elements
    private ProgressBar pbAnswerPercent;
    private TextView tvQuestionAuthor;
    private TextView tvUserRoundWokbits;
    private TextView tvOpponentRoundWokbits;
    private ImageButton btnInformAbuse;
    private AlertManager alertManager;

    public RoundDetailsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view must exist before the steps below, because each of them looks up child
        // views through rootView.
        rootView = inflater.inflate(R.layout.fragment_round_questions, null);

        // Arguments are read first because initAndDisplayData dereferences currentRound right
        // away.
        getRoundDetailsArguments();
        initAndDisplayData();
        alertManager = new AlertManager(this);

        // The chart starts uninitialised, is set up here, and is filled only when an avatar is
        // tapped, as described in displayAvatarAndTime.
        chart = (BarChart) rootView.findViewById(R.id.barchart);
        QuestionGraphManager.initChart(baseActivity, chart);
        return rootView;
    }

    private void getRoundDetailsArguments() {
        Bundle bundle = getArguments();
        currentRound = (RoundQuestion) bundle.getSerializable("CurrentRound");
        // The battle is looked up by id, with -1 passed as the default when no id was put in the
        // bundle; it is used later only for the opponent's avatar.
        battle = QKRealmHelper.findBattleById(bundle.getLong("battle_obj", -1));
        // The wokbit counts arrive as ints and are widened to float here.
        usrWokbits = (float) bundle.getInt("wokbits");
        oppWokbits = (float) bundle.getInt("opp_wokbits");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * initialize and display data in UI
     */
    private void initAndDisplayData() {
       /*
         * First init question text field
         */
        TextView tvQuestion = (TextView) rootView.findViewById(R.id.tvRoundQuestion);
        tvQuestion.setText(currentRound.getQuestionText());

        /*
        * set question picture
        */
        updateQuestionImage();

       /*
        * init information button
        */
        btnInformAbuse = (ImageButton) rootView.findViewById(R.id.btnInformAbuse);
        btnInformAbuse.setOnClickListener(this);

       /*
        * initialize wokbits views
        */
        tvUserRoundWokbits = (TextView) rootView.findViewById(R.id.tvUserRoundWokbits);
        tvOpponentRoundWokbits = (TextView) rootView.findViewById(R.id.tvOpponentRoundWokbits);
        pbAnswerPercent = (ProgressBar) rootView.findViewById(R.id.pbAnswerPercent);

      /*
       * Init flow layout and question tags
       */
        flQuestionTags = (FlowLayout) rootView.findViewById(R.id.flQuestionTags);
        // With no tag list at all only the add-tag button is shown; displayTags handles both a
        // present list and an empty list.
        if (currentRound.getTags() != null) {
            displayTags();
        } else {
            flQuestionTags.addView(getAddTagBtn());
        }

      /*
       * display all fields
       */
        initAndDisplayFirstAnswer();
        initAndDisplaySecondAnswer();
        initAndDisplayThirdAnswer();
        initAndDisplayFourthAnswer();
        initAndDisplayPhotos();
        initAndDisplayQuestionDetails();
        displayWokbitsAndPercentBar();
    }

    private void updateQuestionImage() {
        // Without an image URL the image container keeps the visibility set in the layout.
        if (currentRound.getImageUrl() == null) {
            return;

        }

        final FrameLayout questionImageContainer = (FrameLayout) rootView.findViewById(R.id.question_Image_container);
        final ProgressBar progressWheel = (ProgressBar) rootView.findViewById(R.id.progress_wheel);
        final ImageView tvRoundQuestionImage = (ImageView) rootView.findViewById(R.id.question_Image);

        // Container and spinner are shown before loading starts; the callback below hides the
        // spinner on success, or the whole container when loading fails.
        questionImageContainer.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.VISIBLE);
        // Tapping the image opens the wiki commons popup with whatever drawable the ImageView
        // holds at that moment, so it reflects the loaded picture once loading has finished.
        questionImageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WikiCommonManager.getInstance(baseActivity).showWikiCommonInfoPopup(tvRoundQuestionImage.getDrawable(), currentRound);
            }
        });

        int size = getResources().getDimensionPixelSize(R.dimen.battle_image_size);

        // The image is loaded at the battle image size from the dimension resources; this method
        // runs again from onActivityResult after the image URL changes.
        ImageLoader.displayCachedImage(baseActivity, tvRoundQuestionImage, currentRound, size, new ImageLoader.OnLoadCallback() {
            @Override
            public void onSuccess() {
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                questionImageContainer.setVisibility(View.GONE);
                progressWheel.setVisibility(View.GONE);
            }
        });
    }

    private void displayWokbitsAndPercentBar() {
        // avoid a zero divisor: 100% by default, 0% if only the user has no wokbits
        int userWBPercent;
        // format wokbits and display them
        tvUserRoundWokbits.setText(String.valueOf((int) usrWokbits));
        // An opponent count of -1 is shown as "0" instead of a negative number.
        tvOpponentRoundWokbits.setText(oppWokbits == -1 ? "0" : String.valueOf((int) oppWokbits));
        // user's share of the wokbits
        userWBPercent = usrWokbits != 0 && oppWokbits != 0 ? (int) ((usrWokbits / (usrWokbits + oppWokbits)) * 100) : (usrWokbits == 0 && oppWokbits != 0) ? 0 : 100;
        pbAnswerPercent.setProgress(userWBPercent);
    }

    private void displayTags() {
        // Every call rebuilds the whole tag row, so calling it again after the tags change leaves
        // no old labels behind.
        flQuestionTags.removeAllViews();
        // The add-tag button always comes first; the add-image button is added only when the round
        // has at least one tag.
        flQuestionTags.addView(getAddTagBtn());

        if (currentRound.getTags() != null && !currentRound.getTags().isEmpty()) {
            flQuestionTags.addView(getAddImageBtn());
            for (final QKTag tag : currentRound.getTags()) {
                TextView tv = new TextView(baseActivity);
                int defaultPadding = getResources().getDimensionPixelSize(R.dimen.between_margin);
                tv.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                // Each label uses the same padding, text size and layout parameters as the buttons
                // built in getActionBtn, but with purple text on a yellow background.
                tv.setLayoutParams(new FlowLayout.LayoutParams(defaultPadding, defaultPadding));
                tv.setTextColor(getResources().getColor(R.color.Purple));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.question_tag_bg_yellow);
                tv.setText(tag.getName());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_h5));
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tag builds a URI from the tag name and the abbreviation of the
                        // round's language and passes it to WOKUtils.openWOKApp.
                        WOKUtils.openWOKApp(baseActivity,
                                new Uri.Builder()
                                        .scheme("wikimaster")
                                        .authority("wiki")
                                        .appendQueryParameter("tagName", tag.getName())
                                        .appendQueryParameter("lngAbbreviation", WOKLanguages.getWokLanguage(currentRound.getLanguageId()).getAbbreviation())
                                        .build());
                    }
                });
                flQuestionTags.addView(tv);
            }
        }
    }

    /**
     * Builds the purple button that starts the wiki search, which returns with request code 17.
     */
    private TextView getAddTagBtn() {

        return getActionBtn(R.string.add_tag, R.drawable.question_tag_bg_purple, new OnClickListener() {
            @Override
            public void onClick(View v) {
                openWikiSearchFragment();
            }
        });
    }

    /**
     * Builds the purple button that opens the question update screen in image-only mode, which
     * returns with request code 16.
     */
    private TextView getAddImageBtn() {
        return getActionBtn(R.string.add_image, R.drawable.question_tag_bg_purple, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateCategoryFragment();
            }
        });
    }

    /**
     * Shared builder for the action buttons: white centred text on the given background, with the
     * padding and text size that the tag labels also use.
     */
    private TextView getActionBtn(@StringRes int textResId, @DrawableRes int backgroundResId, OnClickListener clickListener) {

        TextView tv = new TextView(baseActivity);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.between_margin);
        tv.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        tv.setLayoutParams(new FlowLayout.LayoutParams(defaultPadding, defaultPadding));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(backgroundResId);
        tv.setText(textResId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_h5));
        tv.setOnClickListener(clickListener);
        return tv;
    }

    private void initAndDisplayQuestionDetails() {

        tvQuestionAuthor = (TextView) rootView.findViewById(R.id.tvQuestionAuthor);
        // The author label takes clicks through this fragment's onClick, which opens the author's
        // profile.
        tvQuestionAuthor.setOnClickListener(this);
        TextView tvAnswers = (TextView) rootView.findViewById(R.id.tvQuestionAnswersCount);
        TextView tvCreated = (TextView) rootView.findViewById(R.id.tvQuestionCreateDate);
        TextView tvModified = (TextView) rootView.findViewById(R.id.tvQuestionModifyDate);
        TextView tvAnswered = (TextView) rootView.findViewById(R.id.tvQuestionAnsweredDate);

        RoundQuestion.UserAnswer userAnswer = currentRound.getUser();
        // The answered date shows "None" both when the user has no answer record and when DateUtil
        // returns an empty string.
        if (userAnswer == null) {
            tvAnswered.setText("None");
        } else {
            String answeredDate = DateUtil.getDateStr(userAnswer.getAnswer_date(), "MMM dd, yyyy");
            if (!answeredDate.isEmpty()) {
                // Only the first character is upper-cased, so a month name that the locale writes
                // in lower case starts with a capital.
                answeredDate = Character.toUpperCase(answeredDate.charAt(0)) + answeredDate.substring(1);
                tvAnswered.setText(answeredDate);
            } else {
                tvAnswered.setText("None");
            }
        }
        if (currentRound.getAuthor() != null) {
            tvQuestionAuthor.setText(currentRound.getAuthor().getFn() + " " + currentRound.getAuthor().getLn());
        }

        // set question details
        tvAnswers.setText(String.valueOf(currentRound.getTotalTaken()));
        // Create and update dates are parsed as yyyy-MM-dd and shown as month, day and year, taken
        // from parts 1, 2 and 5 of Date.toString(), whose output has the form "EEE MMM dd HH:mm:ss
        // zzz yyyy".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = dateFormat.parse(currentRound.getCreateDate());
            Date modifyDate = dateFormat.parse(currentRound.getUpdateDate());
            String[] dateParts = date.toString().split(" ");
            String[] modifyDateParts = modifyDate.toString().split(" ");
            // Both labels are set only after both dates have parsed, so a ParseException on either
            // date leaves both labels as they are in the layout.
            tvCreated.setText(dateParts[1] + " " + dateParts[2] + ", " + dateParts[5]);
            tvModified.setText(modifyDateParts[1] + " " + modifyDateParts[2] + ", " + modifyDateParts[5]);
        } catch (ParseException e) {
            Timber.v(e.getMessage());
        }
    }

    /**
     * Init and display photos of user, opponent, users answers and answering time
     */
    private void initAndDisplayPhotos() {
        // With no answer list, no avatars or answer times are shown.
        List<RoundQuestion.Answer> answers = currentRound.getAnswers();
        if (answers == null) return;

        // init photos of both users
        for (int i = 0; i < answers.size(); ++i) {
            // Each position of the answer list is checked against the answer ids of both players,
            // so the user and the opponent can both appear under the same answer when they picked
            // the same one.
            UserBase user = UserManager.getUser();

            // A missing answer record for either player falls back to an id of 0.
            long userAnswerId = currentRound.getUser() != null ? currentRound.getUser().getAid() : 0;
            long opponentAnswerId = currentRound.getOpp() != null ? currentRound.getOpp().getAid() : 0;

            // Only positions 0 to 3 have avatar slots in the layout; the switch skips any further
            // answers.
            switch (i) {
                case 0:
                    if (answers.get(i).getAnswerId() == userAnswerId) {
                        displayAvatarAndTime(R.id.llUserPhoto1, R.id.ivUserPhoto1, R.id.tvUserAnswerTime1, user);
                    }
                    if (answers.get(i).getAnswerId() == opponentAnswerId) {
                        // The opponent's avatar and details come from the battle that
                        // getRoundDetailsArguments looked up, not from the round itself.
                        displayAvatarAndTime(R.id.llOpponentPhoto1, R.id.ivOpponentPhoto1, R.id.tvOpponentAnswerTime1, battle.getOpponent());
                    }
                    break;
                case 1:
                    if (answers.get(i).getAnswerId() == userAnswerId) {
                        displayAvatarAndTime(R.id.llUserPhoto2, R.id.ivUserPhoto2, R.id.tvUserAnswerTime2, user);
                    }
                    if (answers.get(i).getAnswerId() == opponentAnswerId) {
                        displayAvatarAndTime(R.id.llOpponentPhoto2, R.id.ivOpponentPhoto2, R.id.tvOpponentAnswerTime2, battle.getOpponent());
                    }
                    break;
                case 2:
                    if (answers.get(i).getAnswerId() == userAnswerId) {
                        displayAvatarAndTime(R.id.llUserPhoto3, R.id.ivUserPhoto3, R.id.tvUserAnswerTime3, user);
                    }
                    if (answers.get(i).getAnswerId() == opponentAnswerId) {
                        displayAvatarAndTime(R.id.llOpponentPhoto3, R.id.ivOpponentPhoto3, R.id.tvOpponentAnswerTime3, battle.getOpponent());
                    }
                    break;
                case 3:
                    if (answers.get(i).getAnswerId() == userAnswerId) {
                        displayAvatarAndTime(R.id.llUserPhoto4, R.id.ivUserPhoto4, R.id.tvUserAnswerTime4, user);
                    }
                    if (answers.get(i).getAnswerId() == opponentAnswerId) {
                        displayAvatarAndTime(R.id.llOpponentPhoto4, R.id.ivOpponentPhoto4, R.id.tvOpponentAnswerTime4, battle.getOpponent());
                    }
                    break;
            }
        }
    }

    /**
     * Makes the slot container visible, loads the avatar, and fills the answer time of the player
     * passed in.
     */
    private void displayAvatarAndTime(int containerId, int avatarViewId, int timeViewId, WOKerBaseInterface woker) {

        LinearLayout container = (LinearLayout) rootView.findViewById(containerId);
        container.setVisibility(View.VISIBLE);

        CircularImageView avatar = (CircularImageView) rootView.findViewById(avatarViewId);
        TextView answerTime = (TextView) rootView.findViewById(timeViewId);

        // Tapping any avatar toggles the bar chart: a visible chart is hidden, otherwise
        // QuestionGraphManager fills it from currentRound and shows it.
        AvatarManager.loadAvatar(baseActivity, woker, avatar, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chart.getVisibility() == View.VISIBLE) {
                    chart.setVisibility(View.GONE);
                } else {
                    QuestionGraphManager.showChart(baseActivity, chart, currentRound);
                }
            }
        }, baseActivity.getResources().getDimensionPixelSize(R.dimen.avatar_size_large));

        // The player's time comes from the user's answer record when its id matches the signed-in
        // user's, and from the opponent's record otherwise.
        String time = UserManager.getUser().getId() == woker.getId() ? formatUserAnswerTime() : formatOpponentAnswerTime();

        answerTime.setText(time);
    }

    private String formatUserAnswerTime() {

        // The sec string resource is formatted with 0 seconds when the round has no answer record
        // for the user.
        String time = String.format(getString(R.string.sec), 0f);

        if (currentRound.getUser() != null) {
            time = String.format(getString(R.string.sec), currentRound.getUser().getTime());
        }

        return time;
    }

    private String formatOpponentAnswerTime() {

        // The opponent gets the same 0-second default when the round has no opponent record.
        String time = String.format(getString(R.string.sec), 0f);

        if (currentRound.getOpp() != null) {
            time = String.format(getString(R.string.sec), currentRound.getOpp().getTime());
        }

        return time;
    }

    private void initAndDisplayFourthAnswer() {
        TextView tvRoundAnswerText4 = (TextView) rootView.findViewById(R.id.tvRoundAnswerText4);
        TextView tvRoundAnswerPercentage4 = (TextView) rootView.findViewById(R.id.tvRoundAnswerPercentage4);
        // Answer text and percentage come from the fourth entry of the answer list, with a percent
        // sign added to the percentage.
        tvRoundAnswerText4.setText(currentRound.getAnswers().get(3).getAnswerText());
        tvRoundAnswerPercentage4.setText(currentRound.getAnswers().get(3).getPercentage() + "%");
    }

    private void initAndDisplayThirdAnswer() {
        TextView tvRoundAnswerText3 = (TextView) rootView.findViewById(R.id.tvRoundAnswerText3);
        TextView tvRoundAnswerPercentage3 = (TextView) rootView.findViewById(R.id.tvRoundAnswerPercentage3);
        tvRoundAnswerText3.setText(currentRound.getAnswers().get(2).getAnswerText());
        tvRoundAnswerPercentage3.setText(currentRound.getAnswers().get(2).getPercentage() + "%");
    }

    private void initAndDisplaySecondAnswer() {
        TextView tvRoundAnswerText2 = (TextView) rootView.findViewById(R.id.tvRoundAnswerText2);
        TextView tvRoundAnswerPercentage2 = (TextView) rootView.findViewById(R.id.tvRoundAnswerPercentage2);
        tvRoundAnswerText2.setText(currentRound.getAnswers().get(1).getAnswerText());
        tvRoundAnswerPercentage2.setText(currentRound.getAnswers().get(1).getPercentage() + "%");
    }

    private void initAndDisplayFirstAnswer() {
        TextView tvRoundAnswerText1 = (TextView) rootView.findViewById(R.id.tvRoundAnswerText1);
        TextView tvRoundAnswerPercentage1 = (TextView) rootView.findViewById(R.id.tvRoundAnswerPercentage1);
        tvRoundAnswerText1.setText(currentRound.getAnswers().get(0).getAnswerText());
        tvRoundAnswerPercentage1.setText(currentRound.getAnswers().get(0).getPercentage() + "%");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnInformAbuse:
                // The alert manager is rebuilt if it is missing; it is normally created in
                // onCreateView.
                if (alertManager == null) {
                    alertManager = new AlertManager(this);
                }
                // Opens the question alert for this round's question id; on success AlertManager
                // calls onSuccess below, which shows a toast.
                alertManager.showQuestionAlert(currentRound.getQid());
                break;
            case R.id.tvQuestionAuthor:
                // The profile opens only for a known author whose id is not 0.
                if (currentRound != null && currentRound.getAuthor() != null && currentRound.getAuthor().getId() != 0)
                    UserManager.showUserProfile(baseActivity, APIManager.build(ApiURL.USER_PROFILE, APIVersion.API_2_7), currentRound.getAuthor().getId(), false);
                break;
        }
    }

    /**
     * Opens MainActivitySubHeader on the question update screen in image-only mode, passing the
     * round's id, language abbreviation and category, and the tags when the list is not empty.
     */
    public void showUpdateCategoryFragment() {
        Intent intent = new Intent(baseActivity, MainActivitySubHeader.class);
        intent.putExtra("wok_fragment_type", FragmentFactory.WOKFragment.UPDATE_QUESTION);
        intent.putExtra("qid", currentRound.getId());
        intent.putExtra("lang_abbr", WOKLanguages.getWokLanguage(currentRound.getLanguageId()).getAbbreviation());
        intent.putExtra("cid", currentRound.getCategoryId());
        intent.putExtra("update_question_image_only", true);
        if (currentRound.getTags() != null && !currentRound.getTags().isEmpty())
            intent.putExtra("added_tags", (Serializable) currentRound.getTags());


        // Request code 16 routes the result to the category and image branch of onActivityResult.
        startActivityForResult(intent, 16);
    }

    /**
     * Opens MainActivitySubHeader on the Wikipedia search screen, handing over the round's tags
     * and a CreateQuestionParams that carries the language abbreviation and the question id.
     */
    private void openWikiSearchFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("wok_fragment_type", FragmentFactory.WOKFragment.WIKIPEDIA_SEARCH);
        CreateQuestionParams params = new CreateQuestionParams();
        params.setLngAbbreviation(WOKLanguages.getWokLanguage(currentRound.getLanguageId()).getAbbreviation());
        bundle.putSerializable("tags_object", (Serializable) currentRound.getTags());
        params.setQid(currentRound.getQid());
        bundle.putSerializable("CreateQuestionParams", params);

        Intent i = new Intent(baseActivity, MainActivitySubHeader.class);
        i.putExtras(bundle);
        // Request code 17 routes the result to the tag branch of onActivityResult.
        startActivityForResult(i, 17);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // The keyboard is closed on every return, before the data is checked, because a result
            // with no extras also returns here.
            CoreUtil.closeKeyboard(baseActivity);
            if (data == null || data.getExtras() == null) return;

            int cid;
            switch (requestCode) {
                case 16:
                    // A value of -1 means that no category was returned, and the category is then
                    // left unchanged.
                    cid = data.getIntExtra("cid", -1);
                    if (cid != -1)
                        currentRound.setCategoryId(cid);

                    // A returned image URL replaces the old one and clears the old image info, and
                    // the image view is then reloaded with updateQuestionImage.
                    if (data.getExtras().containsKey("img_url")) {
                        String imagePath = data.getStringExtra("img_url");
                        currentRound.setImageUrl(imagePath);
                        currentRound.setImageInfo(null);
                        updateQuestionImage();
                    }

                    break;
                case 17:
                    List<QKTag> wikiTags = (List<QKTag>) data.getSerializableExtra("tags_object");
                    if (wikiTags != null) {
                        int addedTagCount;
                        // The badge animation runs only when the result reports at least one newly
                        // added tag.
                        if ((addedTagCount = data.getIntExtra("added_tag_count", 0)) > 0) {
                            UIUtil.animateAddTagBadge(baseActivity, addedTagCount);
                        }
                        // The tag list is replaced in place, so the list object that currentRound
                        // holds stays the same and is filled with the returned tags. A round that
                        // came without a tag list gets one first.
                        if (currentRound.getTags() == null)
                            currentRound.setTags(new ArrayList<QKTag>());
                        currentRound.getTags().clear();
                        currentRound.getTags().addAll(wikiTags);
                        displayTags();
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onSuccess() {
        // Called by AlertManager after the question alert succeeds; it confirms with a long toast.
        CoreUtil.makeToast(baseActivity, R.string.alert_done_msg, Toast.LENGTH_LONG);
    }

    @Override
    public void onError(String errorMessage) {
    }

    @Override
    public CoreInterface getCoreInterface() {
        // Gives AlertManager the hosting activity as its core interface.
        return baseActivity;
    }
}
