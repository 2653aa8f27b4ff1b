/*
 * Runs the first step of writing a question from a Wikipedia article. A WebView opens a random
 * article in the question's language, and each page loaded after the first sets the tag title and
 * URL. A three-page pager of child fragments holds the question text, the right answer with the
 * first wrong answer, and two more wrong answers. When a drag starts or back is pressed,
 * getQuestionData copies the page being left into the shared CreateQuestionParams. Swiping past
 * the last page checks that every field is filled and, if so, opens the confirmation step with
 * those params. While this fragment lives, the soft keyboard does not resize the window.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.CustomViewPager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.util.UIUtil;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import timber.log.Timber;

public class WikiCreateQuestionStep_1_Fragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Path of the random-article page, appended to the mobile site's base URL.
     */
    private static final String WIKIPEDIA_URL = "/wiki/Special:Random";

    private CustomViewPager createQuestionViewPager;
    private CircleIndicator indicator;
    private WebView wvWikipedia;
    /**
     * Pages indexed by pager position; the adapter fills each slot as pages are created or
     * restored.
     */
    public WikiQuestionStep_1_0_Fragment[] wikiQuestionFragments;
    /**
     * Shared with every page and filled by getQuestionData; it comes from the
     * "CreateQuestionParams" argument.
     */
    private CreateQuestionParams cq1Param;
    /**
     * Page that getQuestionData reads; onPageSelected keeps it current.
     */
    private int selectedPagePosition = 0;
    /**
     * Number of wrong answers the next step requires.
     */
    private final int WRONG_ANSWER_NUM = 3;

    private String tag;
    private String tagUrl;
    /**
     * False until the first page finishes loading, so that first load does not set the tag; later
     * loads do.
     */
    private boolean tagSearch;

    /**
     * Zero means no language was given; onCreateView then falls back to a stored choice or the
     * user's language.
     */
    private int questionLangId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the window from resizing or panning under the keyboard; onDestroy sets pan back.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onDestroy() {
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_wiki_create_questions, container, false);

        createQuestionViewPager = (CustomViewPager) view.findViewById(R.id.createQuestionViewPager);

        // The pages are this fragment's own children, so they come back into the new pager
        // whenever its view is created again.
        if (createQuestionViewPager.getAdapter() == null) {
            createQuestionViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        }

        // With three pages, a limit of two keeps all of them created from any position, so the
        // view in each slot stays available.
        createQuestionViewPager.setOffscreenPageLimit(2);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(createQuestionViewPager);

        // Swiping past the end moves on only when every field is filled; swiping past the start
        // does nothing.
        createQuestionViewPager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {
            }

            @Override
            public void onSwipeOutAtEnd() {
                if (isQuestionDataNotEmpty()) {
                    openCreateQuestionFragment();
                } else {
                    UIUtil.showToast(getActivity(), R.string.please_complete_all_question_data);
                }
            }
        });

        // Page events reach onPageSelected and onPageScrollStateChanged through the indicator.
        indicator.setOnPageChangeListener(this);

        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("CreateQuestionParams")) {
            cq1Param = (CreateQuestionParams) arguments.get("CreateQuestionParams");
            questionLangId = cq1Param.getLanguageId();
        }

        wvWikipedia = (WebView) view.findViewById(R.id.wvWikipedia);
        wvWikipedia.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showPageLoading(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The last path segment names the article, so a URL ending in
                // /wiki/Albert_Einstein gives the tag "Albert Einstein" and the decoded URL. A
                // search results page, whose last segment is "search", keeps the previous tag.
                if (tagSearch) {
                    String[] urlParts;
                    urlParts = url.split("/");
                    String tagName = urlParts[urlParts.length - 1];
                    if (!tagName.equals("search")) {
                        tagName = tagName.replaceAll("_", " ");
                        tag = Uri.decode(tagName);
                        tagUrl = Uri.decode(url);
                    }
                } else {
                    tagSearch = true;
                }
                showPageLoading(false);
            }
        });


        wvWikipedia.getSettings().setJavaScriptEnabled(true);
        // Zero means the params gave no language, so the saved "create_question_lng_id" is used,
        // or else the user's own language.
        if (questionLangId == 0) {
            questionLangId = UIUtil.getSharedInt(baseActivity, "create_question_lng_id", UserManager.getUser().getLangId());
        }

        // A system property may replace the base URL. The language abbreviation fills its %s, so
        // for "en" the default becomes the English mobile site's random-article page.
        String url = String.format(System.getProperty("quizking.wikipedia.mobile.url", "https://%s.m.wikipedia.org") + WIKIPEDIA_URL, WOKLanguages.getWokLanguage(questionLangId).getAbbreviation());
        Timber.d(url);
        wvWikipedia.loadUrl(url);

        return view;
    }

    /**
     * Reads the current page into cq1Param before the arguments are handed on and the fragment is
     * popped. Returning true consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        getQuestionData();

        setBundle(getArguments());
        popup();
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag starts before onPageSelected changes selectedPagePosition, so the page being left
        // is the one that gets read.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                getQuestionData();
                break;
        }
    }

    /**
     * Reads only the page at selectedPagePosition. Page 0 is a bare EditText holding the question.
     * Pages 1 and 2 are LinearLayouts whose first two children are EditTexts: page 1 gives the
     * right answer and wrong answer 0, page 2 gives wrong answers 1 and 2. Empty wrong answers are
     * stored as null so that isAnswersValid rejects them. set needs the answers list to hold at
     * least three entries already. The tag and its URL are copied on every call.
     */
    private void getQuestionData() {
        if (selectedPagePosition == 0) {
            EditText questionEditText = (EditText) wikiQuestionFragments[0].getView();
            questionEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            cq1Param.setText(questionEditText.getText() != null ? questionEditText.getText().toString() : "");
        }

        if (selectedPagePosition == 1) {
            LinearLayout addOneRightLayout = (LinearLayout) wikiQuestionFragments[1].getView();
            EditText pictOrTextRightAnswerEditText = (EditText) addOneRightLayout.getChildAt(0);
            pictOrTextRightAnswerEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            EditText pictOrTextWrongAnswerEditText = (EditText) addOneRightLayout.getChildAt(1);
            pictOrTextWrongAnswerEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            cq1Param.setRightAnswer(pictOrTextRightAnswerEditText.getText() != null ? pictOrTextRightAnswerEditText.getText().toString() : "");

            if ((pictOrTextWrongAnswerEditText.getText() != null) && (!pictOrTextWrongAnswerEditText.getText().toString().isEmpty())) {
                cq1Param.getAnswers().set(0, pictOrTextWrongAnswerEditText.getText().toString());
            } else {
                cq1Param.getAnswers().set(0, null);
            }
        }

        if (selectedPagePosition == 2) {
            LinearLayout addTwoWrong3Layout = (LinearLayout) wikiQuestionFragments[2].getView();
            EditText pictOrTextWrongAnswer2EditText = (EditText) addTwoWrong3Layout.getChildAt(0);
            pictOrTextWrongAnswer2EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            EditText pictOrTextWrongAnswer3EditText = (EditText) addTwoWrong3Layout.getChildAt(1);
            pictOrTextWrongAnswer3EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            if ((pictOrTextWrongAnswer2EditText.getText() != null) && (!pictOrTextWrongAnswer2EditText.getText().toString().isEmpty())) {
                cq1Param.getAnswers().set(1, pictOrTextWrongAnswer2EditText.getText().toString());
            } else {
                cq1Param.getAnswers().set(1, null);
            }
            if ((pictOrTextWrongAnswer3EditText.getText() != null) && (!pictOrTextWrongAnswer3EditText.getText().toString().isEmpty())) {
                cq1Param.getAnswers().set(2, pictOrTextWrongAnswer3EditText.getText().toString());
            } else {
                cq1Param.getAnswers().set(2, null);
            }
        }
        Timber.v("");

        cq1Param.setExtraTitle(tag);
        cq1Param.setExtraUrl(tagUrl);
    }

    @Override
    public void onPageSelected(int position) {

        selectedPagePosition = position;

    }

    /**
     * Three fixed pages, each built from its position and the shared cq1Param.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private static final int CREATE_QUESTION_PAGES_COUNT = 3;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // The array is recreated with each adapter. instantiateItem fills a slot as each page is
            // created or restored.
            wikiQuestionFragments = new WikiQuestionStep_1_0_Fragment[CREATE_QUESTION_PAGES_COUNT];
        }

        @Override
        public Fragment getItem(int position) {
            // Creating page 0 resets the read position to it.
            if (position == 0) {
                selectedPagePosition = 0;
            }
            wikiQuestionFragments[position] = WikiQuestionStep_1_0_Fragment.newInstance(position, cq1Param);
            return wikiQuestionFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages the pager restored from its saved state skip getItem, so each page is kept
            // here.
            wikiQuestionFragments[position] = (WikiQuestionStep_1_0_Fragment) super.instantiateItem(container, position);
            return wikiQuestionFragments[position];
        }

        /**
         * A null observer is ignored rather than passed to the base adapter.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public int getCount() {
            return CREATE_QUESTION_PAGES_COUNT;
        }
    }

    /**
     * Copies the latest tag into the params, closes the keyboard and replaces this step with the
     * confirmation fragment, sliding it in from the left.
     */
    private void openCreateQuestionFragment() {
        Bundle bundle = new Bundle();
        cq1Param.setExtraTitle(tag);
        cq1Param.setExtraUrl(tagUrl);
        bundle.putSerializable("CreateQuestionParams", cq1Param);
        ConfirmQuestionStep_2_Fragment fragment = new ConfirmQuestionStep_2_Fragment();
        fragment.setArguments(bundle);

        CoreUtil.closeKeyboard(getActivity());
        baseActivity.updateCurrentFragment(fragment, R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * Requires non-empty question text and right answer, plus exactly three wrong answers with
     * none null or empty. Answers ["a", null, "c"] fail.
     */
    private boolean isQuestionDataNotEmpty() {
        return (!cq1Param.getText().isEmpty()) && (!cq1Param.getRightAnswer().isEmpty())
                && (cq1Param.getAnswers() != null) && (cq1Param.getAnswers().size() == WRONG_ANSWER_NUM)
                && isAnswersValid(cq1Param.getAnswers());
    }

    private boolean isAnswersValid(List<String> answers) {
        for (String answer : answers) {
            if (answer == null || answer.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
