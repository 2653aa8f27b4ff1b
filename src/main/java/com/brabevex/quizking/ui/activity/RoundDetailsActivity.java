/*
 * Shows a review of one battle round: a swipeable pager of its questions, with a header holding
 * four answer-status circles and the round's category icon. init reads the battle id, the
 * serialized round and a start page from the intent, colours the circles from the round's per-user
 * statuses and loads the category icon. It then requests the round's questions and fills the pager
 * once they arrive. Tapping a circle jumps to that page, and swiping past either end leaves the
 * screen. onNewIntent stores the new intent and runs init again, reusing the views built the first
 * time.
 */
package com.brabevex.quizking.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.RoundDetailsFragmentAdapter;
import com.brabevex.quizking.common.ui.BaseNavDrawer;
import com.brabevex.quizking.common.ui.CustomViewPager;
import com.brabevex.quizking.controller.QKRealmHelper;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.RoundQuestion;
import com.brabevex.quizking.model.RoundReview;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.lang.reflect.Type;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Round details activity
 * <p>
 * The activity contains view pager that displays question and answers details
 */
public class RoundDetailsActivity extends BaseNavDrawer {

    /**
     * Header circles; circle i shows the status of the i-th user entry and jumps to pager page i
     * when tapped.
     */
    ImageView[] ivRoundAnswers;
    private ImageView categoryImg;
    private CustomViewPager viewPager;

    private Battle battle;
    private RoundReview.Round round;
    /**
     * Page shown first once the questions load, taken from the "pos" extra with 0 as the default.
     */
    private int startPosition;
    /**
     * Root of the inflated round layout; it stays null only until the first init, so init uses it
     * to tell whether the views already exist.
     */
    private View rlRoundDetailsRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Runs after init has started the category and question requests; each of their success
        // and result callbacks calls showLoading(false).
        showLoading(true);
    }

    private void init() {
        // The header and pager are built once; a new intent reuses them for its round.
        if (rlRoundDetailsRoot == null) {
            getHeaderView().setLayoutResource(R.layout.header_round_questions);
            getHeaderView().inflate();
            FrameLayout parent = (FrameLayout) findViewById(R.id.nav_drawer_frame_container);

            rlRoundDetailsRoot = this.getLayoutInflater().inflate(R.layout.activity_round_details, null);
            viewPager = (CustomViewPager) rlRoundDetailsRoot.findViewById(R.id.viewPager);
            parent.addView(rlRoundDetailsRoot);
        }

        // Set again on every init; swiping back past the first page acts like Back, and swiping
        // past the last page finishes with the push-left animation.
        viewPager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {
                onBackPressed();
            }

            @Override
            public void onSwipeOutAtEnd() {
                finish();
                overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
            }
        });

        // Looked up through the activity rather than rlRoundDetailsRoot, because the circles
        // belong to the header inflated into the activity's own view.
        ivRoundAnswers = new ImageView[4];
        ivRoundAnswers[0] = (ImageView) findViewById(R.id.ivRoundAnswer1);
        ivRoundAnswers[0].setOnClickListener(this);
        ivRoundAnswers[1] = (ImageView) findViewById(R.id.ivRoundAnswer2);
        ivRoundAnswers[1].setOnClickListener(this);
        ivRoundAnswers[2] = (ImageView) findViewById(R.id.ivRoundAnswer3);
        ivRoundAnswers[2].setOnClickListener(this);
        ivRoundAnswers[3] = (ImageView) findViewById(R.id.ivRoundAnswer4);
        ivRoundAnswers[3].setOnClickListener(this);

        categoryImg = (ImageView) findViewById(R.id.ivRoundCategory);
        // A missing extra passes -1 to the lookup.
        battle = QKRealmHelper.findBattleById(getIntent().getLongExtra("battle_obj", -1));
        // The round supplies the scores for the circles, the category id matched in
        // displayCategoryIcon and the id sent with the review request.
        round = (RoundReview.Round) getIntent().getSerializableExtra("round_scores");
        startPosition = getIntent().getIntExtra("pos", 0);

        displayRoundScoreIndicator();
        displayCategoryIcon();

        // The Gson type makes the response's data parse as a list of RoundQuestion, and the round
        // id is sent as the "me" URL parameter.
        APIManager api = APIManager.build(ApiURL.ROUND_REVIEW, APIVersion.API_2_7);
        Type type = new TypeToken<BaseHttpResponse<List<RoundQuestion>, Void>>() {}.getType();
        api.setGsonType(type);
        URLUtil.setUrlParam(api, "me", round.getId());

        executeAPI(api, new SimpleRequestResult<List<RoundQuestion>, Void>() {
            @Override
            public void onResult(BaseHttpResponse<List<RoundQuestion>, Void> response) {
                List<RoundQuestion> data = response.getData();

                // A status of -1 or missing data counts as failure: a toast is shown and the pager
                // gets no adapter. Loading is hidden on both paths.
                if (response.getHead().getStatus() != -1 && data != null) {
                    RoundDetailsActivity.this.setViewPagerData(data);
                } else {
                    UIUtil.showToast(RoundDetailsActivity.this, R.string.connection_error);
                }
                RoundDetailsActivity.this.showLoading(false);
            }

            @Override
            public void onError(String message) {
                UIUtil.showToast(RoundDetailsActivity.this, R.string.connection_error);
                RoundDetailsActivity.this.showLoading(false);
            }
        });
    }

    private void setViewPagerData(List<RoundQuestion> roundQuestions) {
        // Set view pager adapter and move to the start position
        viewPager.setAdapter(new RoundDetailsFragmentAdapter(getSupportFragmentManager(), roundQuestions, battle, round));
        // Bound after setAdapter, so the indicator sees the pages it draws dots for.
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // ViewPager clamps a start position past the end to the last page, so "pos" 7 with four
        // questions opens page 3.
        viewPager.setCurrentItem(startPosition);
    }

    /**
     * Finds the category whose id equals the round's getMc value and loads its icon into the
     * header; with no match the image is left as it was.
     */
    private void displayCategoryIcon() {
        int langId = UserManager.getUser().getLangId();
        showLoading(true);
        CategoryManager.getCategories(this, langId, new SimpleTaskCallback<List<Category>>() {
            @Override
            public void onSuccess(List<Category> result) {
                for (Category category : result) {
                    if (category.getId() == round.getMc()) {
                        ImageLoader.loadImage(RoundDetailsActivity.this, category.getIcon(), categoryImg);
                        break;
                    }
                }
                RoundDetailsActivity.this.showLoading(false);
            }
        });
    }

    /**
     * User entries map to circles in order: the first entry colours the first circle, the second
     * the second, and so on.
     */
    private void displayRoundScoreIndicator() {
        if (round != null) {
            RoundReview.RScore scores = round.getScores();
            if (scores != null && scores.getUser() != null) {
                int i = 0;
                for (RoundReview.RUser user : scores.getUser()) {
                    setScoreViewColor(ivRoundAnswers[i], user.getStatus());
                    i++;
                }
            }
        }
    }

    /**
     * Status 1 gives green, 0 gives yellow, and -1 or any other value gives gray; for example,
     * status 2 falls to the default and shows gray.
     */
    private void setScoreViewColor(ImageView scoreImg, int scoreStatus) {
        switch (scoreStatus) {
            case -1:
                scoreImg.setBackgroundResource(R.drawable.circle_gray_nonborder);
                break;
            case 0:
                scoreImg.setBackgroundResource(R.drawable.circle_yellow_nonborder);
                break;
            case 1:
                scoreImg.setBackgroundResource(R.drawable.circle_green_nonborder);
                break;
            default:
                scoreImg.setBackgroundResource(R.drawable.circle_gray_nonborder);
                break;

        }
    }

    /**
     * Circles one to four scroll smoothly to pages 0 to 3; the header back button behaves like the
     * system Back.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ivRoundAnswer1:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.ivRoundAnswer2:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.ivRoundAnswer3:
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.ivRoundAnswer4:
                viewPager.setCurrentItem(3, true);
                break;
            case R.id.sHeader_backBtn:
                onBackPressed();
                break;

        }
    }

    /**
     * setIntent must come before init, since init reads its extras from getIntent; without it the
     * previous round would be loaded again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        init();
    }

    /**
     * Returns the fixed screen name this activity reports to its base class.
     */
    @Override
    public String getScreenName() {
        return "round_questions";
    }
}
