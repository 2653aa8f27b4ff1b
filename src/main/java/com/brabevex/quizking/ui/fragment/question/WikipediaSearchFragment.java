/*
 * Lets the user search Wikipedia and turn chosen results into tags for a question being created.
 * Typing schedules a delayed search, and results fill a RecyclerView adapter page by page: a pull
 * from the top restarts at the first page, and a pull from the bottom appends the next one.
 * Picking a result rejects a name already present, otherwise posts an add-tag request; on success
 * the tag gets its server id, joins tags and addedTag, and appears as a chip in the flow layout.
 * Tapping a removable chip deletes it through the API, and a back press hands tags and the added
 * count back as the activity result.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.WikipediaSearchItem;
import com.brabevex.connectionlayer.task.SearchWikipediaAsyncTask;
import com.brabevex.connectionlayer.util.Constants;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.listener.OnItemClickListener;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.FlowLayout;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.WikipediaSearchAdapter;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.model.QKTag;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Fragment for Wikipedia Search
 */
public class WikipediaSearchFragment extends BaseFragment implements TextWatcher, View.OnClickListener, OnItemClickListener<WikipediaSearchItem> {

    /**
     * The handler and runnable debounce typing: each text change removes the pending runnable and
     * posts it again, so a search runs only after input pauses for SEARCH_LAZY_DELAY.
     */
    final Handler handler = new Handler();
    final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            makeInstanceSearch();
        }
    };
    private RecyclerView mRecyclerView;
    private View rootView;
    private FlowLayout tagsLayout;
    private AutoCompleteTextView etWikipediaSearch;
    private ImageButton stopSearchBtn;
    private ProgressBar searchPb;
    private WikipediaSearchAdapter wikipediaSearchAdapter;
    private SearchWikipediaAsyncTask searchWikipediaAsyncTask;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * Page index sent with the next request. At 0 the results replace the list, and it rises by
     * one after each non-empty page: a first search loads page 0 and sets 1, then a bottom pull
     * asks for page 1 and appends it.
     */
    private final int DEFAULT_PAGE = 0;
    private int wikiSearchPage = DEFAULT_PAGE;
    private CreateQuestionParams createQuestionParams;
    /**
     * tags is every tag of the question, both shown and returned. addedTag keeps only tags added
     * successfully here, and its size is returned as added_tag_count.
     */
    private List<QKTag> tags;
    private Set<QKTag> addedTag;
    /**
     * Read from "add_flag". When true, each submitted tag also sends a question update carrying
     * its name as extra_url.
     */
    private boolean wikiLinkAdd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing FLAG_FULLSCREEN lets the status bar show while this screen is open.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addedTag = new HashSet<>();

        Bundle bundle;
        // Activity extras take precedence whenever they hold CreateQuestionParams, and the tags
        // and flag are then read from that same bundle.
        if (baseActivity.getIntent().getExtras() != null && baseActivity.getIntent().getExtras().containsKey("CreateQuestionParams")) {
            bundle = baseActivity.getIntent().getExtras();
        } else {
            bundle = getArguments();
        }
        if (bundle != null) {
            if (bundle.containsKey("CreateQuestionParams"))
                createQuestionParams = (CreateQuestionParams) bundle.getSerializable("CreateQuestionParams"); // nullable
            // A question without tags hands over a null list; it starts empty here.
            if (bundle.getSerializable("tags_object") != null)
                tags = (List<QKTag>) bundle.getSerializable("tags_object");
            else
                tags = new ArrayList<>();
            // getBoolean yields false when the key is absent.
            wikiLinkAdd = bundle.getBoolean("add_flag");
        }
    }

    /**
     * Writes the result intent on every back press. The finish button also goes through the
     * activity's back handling.
     */
    @Override
    public boolean onBackPressed() {
        onDoneClicked();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run after inflation because it looks views up in rootView. displayTags must
        // come after init because addTag needs tagsLayout.
        rootView = inflater.inflate(R.layout.fragment_search_wikipedia, container, false);
        init();
        CoreUtil.toggleKeyboard(getActivity());
        // tags stays null only when neither extras nor arguments were present.
        if (tags != null && !tags.isEmpty()) {
            displayTags();
        }
        return rootView;
    }

    /**
     * Binds views and listeners. The language flag at the end reads createQuestionParams, so
     * onCreate must have set it first.
     */
    private void init() {

        tagsLayout = (FlowLayout) rootView.findViewById(R.id.tagsLayout);

        stopSearchBtn = (ImageButton) rootView.findViewById(R.id.search_stop_btn);
        stopSearchBtn.setOnClickListener(this);
        rootView.findViewById(R.id.finish_btn).setOnClickListener(this);
        rootView.findViewById(R.id.search_Btn).setOnClickListener(this);

        etWikipediaSearch = (AutoCompleteTextView) rootView.findViewById(R.id.searchET);
        etWikipediaSearch.requestFocus();
        etWikipediaSearch.setHint(R.string.please_add_tags_from_wikipedia);
        etWikipediaSearch.addTextChangedListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        wikipediaSearchAdapter = new WikipediaSearchAdapter(baseActivity, this);
        mRecyclerView.setAdapter(wikipediaSearchAdapter);

        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        // BOTH enables a top pull, which restarts from page 0, and a bottom pull, which fetches
        // the current page index. An empty page narrows this to TOP.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    makeInstanceSearch();
                } else {
                    searchWiki();
                }
            }
        });

        // search progress
        searchPb = (ProgressBar) rootView.findViewById(R.id.search_progress);
        // MULTIPLY tints the indeterminate spinner purple.
        searchPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple), PorterDuff.Mode.MULTIPLY);

        // Language flag
        ImageButton languageFlag = (ImageButton) rootView.findViewById(R.id.globeBtn);
        languageFlag.setImageResource(CoreUtil.getLanguageFlagResource(WOKLanguages.getWokLanguage(createQuestionParams.getLngAbbreviation()).getId(), R.drawable.globe_white_icon));
    }

    /**
     * Searches the trimmed field text at the current page without resetting, which is how a bottom
     * pull loads more. Blank text sends nothing.
     */
    private void searchWiki() {

        String text = etWikipediaSearch.getText().toString().trim();
        if (!text.isEmpty()) {
            wikiSearch(text);
        }
    }

    /**
     * Returns paging to the first page and cancels a request still in flight, so a fresh search
     * starts alone.
     */
    private void resetSearch() {

        wikiSearchPage = DEFAULT_PAGE;
        // A new search may page from the bottom again, whatever an empty page of the last one set.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        if (searchWikipediaAsyncTask != null && searchWikipediaAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchWikipediaAsyncTask.cancelRequest();
        }
    }

    private void displayTags() {
        for (QKTag qkTag : tags) {
            addTag(qkTag, false);
        }
    }

    /**
     * Builds a chip for one tag. newTag is true for tags added in this fragment, which are always
     * removable; preloaded tags get a click handler only if the user canRemoveTag.
     */
    private void addTag(final QKTag tag, boolean newTag) {

        SpannableString string = new SpannableString(tag.getName());
        final TextView tvTag = new TextView(baseActivity);
        tvTag.setTag(tag);
        final int padding = (int) baseActivity.getResources().getDimension(R.dimen.RQ_tags_padding);
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(padding, padding);
        tvTag.setLayoutParams(lp);
        tvTag.setPadding(padding, padding, padding, padding);
        tvTag.setText(string);
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_add_tag_size));
        tvTag.setTextColor(baseActivity.getResources().getColor(R.color.white));
        tvTag.setBackgroundResource(R.drawable.bg_purple_5dp_padding);
        if (newTag || UserManager.getUser().canRemoveTag()) {
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeTag(tag, tvTag);
                }
            });
        }
        tvTag.setGravity(Gravity.CENTER);
        tvTag.setSingleLine();
        // This replaces the QKTag set earlier, so the view's tag ends up as the name string.
        tvTag.setTag(tag.getName());
        tagsLayout.addView(tvTag);
    }

    /**
     * Sends REMOVE_QUESTION_TAG with the tag id and question id. Only a successful response drops
     * the chip and the tag from both collections, so a failure leaves everything as it was.
     */
    private void removeTag(final QKTag tag, final TextView tvTag) {
        APIManager api = APIManager.build(CommonAPI.REMOVE_QUESTION_TAG, APIVersion.API_2_7);
        api.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
        }.getType());
        URLUtil.setUrlParam(api, tag.getId(), createQuestionParams.getQid());
        baseActivity.executeAPI(api, new SimpleRequestResult<Void, Void>() {
            @Override
            public void onResult(BaseHttpResponse<Void, Void> response) {
                if (response.isSuccess()) {
                    tagsLayout.removeView(tvTag);
                    tags.remove(tag);
                    addedTag.remove(tag);
                }
            }
        });
    }

    /**
     * Only sets the result and closes the keyboard; it does not finish the activity.
     */
    private void onDoneClicked() {
        Intent intent = new Intent();
        // The list is cast to Serializable for the extra, which the caller reads under the same
        // "tags_object" key.
        intent.putExtra("tags_object", (Serializable) tags);
        intent.putExtra("added_tag_count", addedTag.size());
        CoreUtil.closeKeyboard(baseActivity);
        baseActivity.setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Compares names case-insensitively, trimming only the candidate: "Paris " matches a stored
     * "paris".
     */
    private boolean isTagExists(String tag) {
        for (QKTag qkTag : tags) {
            if (qkTag.getName().equalsIgnoreCase(tag.trim()))
                return true;
        }
        return false;
    }

    /**
     * Shows loading and sends the request. The callback adds the tag only when this request was
     * ADD_TAG and returned data, so any other call just toggles loading. Exceptions are logged,
     * and the finally block always hides the indicator.
     */
    private void submitTags(final APIManager api, final QKTag tag) {
        showPageLoading(true);
        api.setGsonType(new TypeToken<BaseHttpResponse<QKTag, Void>>() {
        }.getType());
        baseActivity.executeAPI(api, new SimpleRequestResult<QKTag, Void>() {
            @Override
            public void onResult(BaseHttpResponse<QKTag, Void> response) {
                try {
                    if (api.getApiURL() == ApiURL.ADD_TAG) {
                        if (response != null && response.getData() != null) {
                            tag.setId(response.getData().getId());
                            tags.add(tag);
                            addTag(tag, true);
                            addedTag.add(tag);
                        }
                    }
                } catch (Exception e) {
                    Timber.d("Can't add TAG%s", e.getMessage());
                } finally {
                    showPageLoading(false);
                }
            }
        });
    }

    /**
     * With wikiLinkAdd set, an UPDATE_QUESTION request carrying extra_url is sent first, and
     * ADD_TAG follows either way. Both use the same QKTag, but only the ADD_TAG reply sets its id
     * and adds it.
     */
    private void submitTag(QKTag tag) throws Exception {

        if (wikiLinkAdd) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("qid", createQuestionParams.getQid());
            jsonObject.put("extra_url", tag.getName());

            APIManager api = APIManager.build(ApiURL.UPDATE_QUESTION);
            api.setBodyJson(jsonObject.toString());
            URLUtil.setUrlParam(api, "me");
            submitTags(api, tag);

            Timber.d(jsonObject.toString());
        }
        APIManager api = APIManager.build(ApiURL.ADD_TAG, APIVersion.API_2_7);
        URLUtil.setUrlParam(api, "me");
        api.addNamedPair("tag_name", tag.getName());
        api.addNamedPair("qid", createQuestionParams.getQid());
        // lngid comes from the question's language abbreviation, the same lookup addTag used.
        api.addNamedPair("lngid", WOKLanguages.getWokLanguage(createQuestionParams.getLngAbbreviation()).getId());

        submitTags(api, tag);
    }

    /**
     * A new search: reset to page 0, then query the current text.
     */
    private void makeInstanceSearch() {
        resetSearch();
        searchWiki();
    }

    /**
     * When offline it shows a toast and returns before any request is made.
     */
    private void wikiSearch(String searchQuery) {
        if (!WOKUtils.isOnline(baseActivity)) {
            UIUtil.showToast(baseActivity, R.string.connection_error);
            return;
        }
        String url = searchQuery;
        try {
            // URLEncoder uses form encoding, turning spaces into "+", so they are swapped for
            // "%20": "new york" becomes "new%20york". A literal plus is already "%2B" and stays
            // unaffected.
            url = URLEncoder.encode(searchQuery, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }

        // The page value is captured when the request is made, while the callbacks read the field
        // when the reply arrives.
        searchWikipediaAsyncTask = baseActivity.searchWiki(new SimpleTaskCallback<List<WikipediaSearchItem>>() {
            @Override
            public void onSuccess(List<WikipediaSearchItem> result) {
                try {
                    if (result != null) {
                        if (!result.isEmpty()) {
                            // Page 0 replaces the adapter contents; later pages append.
                            if (wikiSearchPage == DEFAULT_PAGE) {
                                wikipediaSearchAdapter.setAll(result);
                            } else {
                                wikipediaSearchAdapter.addAll(result);
                            }
                            wikiSearchPage++;
                        } else {
                            // An empty page means no more results, so bottom paging stops until
                            // resetSearch restores BOTH.
                            mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                    } else {
                        // A null result is handled as a failure, which resets paging and, on the
                        // first page, empties the list.
                        onError("No result");
                    }
                } finally {
                    showPageLoading(false);
                    // The swipe spinner is stopped in every outcome of a reply, including
                    // exceptions from the adapter.
                    mSwipyRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(String message) {
                showPageLoading(false);
                // Only a failed first page empties the list; the page is read before resetSearch
                // sets it back to the first one.
                if (wikiSearchPage == DEFAULT_PAGE) {
                    wikipediaSearchAdapter.clear();
                }
                // After the error, paging restarts at page 0 and any running task is cancelled.
                resetSearch();
                mSwipyRefreshLayout.setRefreshing(false);
            }
        }, createQuestionParams.getLngAbbreviation(), url, wikiSearchPage);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Reposting delays the search until typing has paused for the full delay.
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, Constants.SEARCH_LAZY_DELAY);
        stopSearchBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Turns a clicked result into a new tag. Clearing the field fires onTextChanged, and its
     * delayed search resets paging but sends nothing, since the text is empty.
     */
    private void addTag(WikipediaSearchItem wikiObject) {
        String tag = wikiObject.getName();
        // The result's icon is stored as the tag's icon.
        final String extraUrl = wikiObject.getIcon();
        etWikipediaSearch.setText("");
        if (isTagExists(tag)) {
            UIUtil.showToast(baseActivity, R.string.tag_already_exists);
            return;
        }
        QKTag mQuestionTag = new QKTag();
        mQuestionTag.setName(tag);
        mQuestionTag.setIcon(extraUrl);
        mQuestionTag.setLngid(WOKLanguages.getWokLanguage(createQuestionParams.getLngAbbreviation()).getId());
        try {
            submitTag(mQuestionTag);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop() {
        // Stops a search still running, so its reply does not arrive after the fragment is
        // stopped.
        if (searchWikipediaAsyncTask != null)
            searchWikipediaAsyncTask.cancel(true);
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Cancels the search, clears the text, hides the stop button and spinner, and closes
            // the keyboard.
            case R.id.search_stop_btn:
                if (searchWikipediaAsyncTask != null)
                    searchWikipediaAsyncTask.cancel(true);
                etWikipediaSearch.setText("");
                stopSearchBtn.setVisibility(View.GONE);
                searchPb.setVisibility(View.INVISIBLE);
                CoreUtil.closeKeyboard(baseActivity);
                break;

            case R.id.finish_btn:
                baseActivity.onBackPressed();
                break;

            case R.id.search_Btn:
                makeInstanceSearch();
                break;
        }
    }

    /**
     * Besides the base loading state, it toggles the small search spinner, keeping its layout
     * space with INVISIBLE.
     */
    @Override
    public void showPageLoading(boolean value) {
        super.showPageLoading(value);
        searchPb.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The adapter calls this when a result row is tapped.
     */
    @Override
    public void onItemClick(WikipediaSearchItem data) {
        addTag(data);
    }
}
