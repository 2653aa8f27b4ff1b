/*
 * Runs a user search by name with a debounced text field and paged results in a RecyclerView. Each
 * edit restarts a timer, and when it fires makeInstanceSearch URL-encodes the query, resets
 * nextPage and calls searchWoker, which replaces the list on a first page and appends on later
 * ones. Pulling the SwipyRefreshLayout loads the page named by nextPage, which responses update
 * from their More block; once no page is left, the pull gesture is disabled until the next typed
 * search. The stop button and back navigation cancel the running request, and stopRefreshing ends
 * the spinner and pull animation after a result, an error or an offline attempt.
 */
package com.brabevex.quizking.ui.fragment;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.More;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.Constants;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.listener.SimpleTextWatcher;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.SearchWOKerAdapter;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchWOKerFragment extends BaseFragment implements View.OnClickListener {
    private EditText etFriendName;
    private ProgressBar searchPb;
    private ImageButton stopSearchBtn;
    private View rootView;
    private SearchWOKerAdapter searchWOKerAdapter;
    private RecyclerView mRecyclerView;
    private SwipyRefreshLayout mSwipyRefreshLayout;
    /**
     * The most recently started request, kept so a newer search, the stop button or back
     * navigation can cancel it while it is unfinished.
     */
    private WOKAsyncTask searchWokersAsyncTask;
    /**
     * Next-page address from the last response; null means the next result is a fresh first page
     * (setAll instead of addAll) and that a pull has nothing more to load.
     */
    private String nextPage;

    public SearchWOKerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_friends, null);

        etFriendName = (EditText) rootView.findViewById(R.id.searchET);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mSwipyRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);

        searchPb = (ProgressBar) rootView.findViewById(R.id.search_progress);
        // Tints the indeterminate spinner purple by multiplying the colour into its drawable.
        searchPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple), android.graphics.PorterDuff.Mode.MULTIPLY);
        etFriendName.requestFocus();

        stopSearchBtn = (ImageButton) rootView.findViewById(R.id.search_stop_btn);
        stopSearchBtn.setOnClickListener(this);

        // Created once per view; every later result from searchWoker is pushed into this same
        // adapter.
        searchWOKerAdapter = new SearchWOKerAdapter(this.baseActivity);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        mRecyclerView.setAdapter(searchWOKerAdapter);
        // A pull with a pending page calls searchWoker(null), so the request relies on the
        // next-page address alone and adds no "me" parameter; with nothing pending it ends the
        // animation and disables the gesture, which only makeInstanceSearch turns back on.
        mSwipyRefreshLayout.setOnRefreshListener(direction -> {
            if (nextPage != null) {
                searchWoker(null);
            } else {
                mSwipyRefreshLayout.setRefreshing(false);
                mSwipyRefreshLayout.setEnabled(false);
            }
        });

        // Wait until typing pauses before starting a new search
        final Handler handler = new Handler();
        // Kept in one final variable so removeCallbacks can match the exact Runnable that was
        // posted; a new method reference per keystroke would not be removed.
        final Runnable searchRunnable = this::makeInstanceSearch;
        etFriendName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Empty text schedules nothing and drops a pending search, so clearing the field
                // with the stop button does not start a search.
                handler.removeCallbacks(searchRunnable);
                if (s.length() > 0) {
                    // Every edit restarts the wait, so typing "ann" quickly posts three times but
                    // only the last post survives, giving one search SEARCH_LAZY_DELAY
                    // milliseconds after the final key.
                    handler.postDelayed(searchRunnable, Constants.SEARCH_LAZY_DELAY);
                }
            }
        });
        CoreUtil.toggleKeyboard(getActivity());
        // Runs after the watcher is attached, so a name passed in by arguments or intent triggers
        // the same delayed search as typing.
        initArguments();
        return rootView;
    }

    private void makeInstanceSearch() {
        String text = etFriendName.getText().toString();
        try {
            // URLEncoder writes spaces as "+", which is turned into "%20" here, so "ann lee" is
            // sent as "ann%20lee".
            text = URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }
        // Re-enables the pull gesture, which the end of an earlier result set may have switched
        // off.
        mSwipyRefreshLayout.setEnabled(true);
        // Clearing nextPage before the call makes the response replace the list rather than append
        // to the previous query's results.
        nextPage = null;
        searchWoker(text);
    }

    @Override
    public void onSwipeRight() {
        CoreUtil.closeKeyboard(baseActivity, etFriendName.getApplicationWindowToken());
        baseActivity.onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Cancels an unfinished request and returns false in every case.
        if (searchWokersAsyncTask != null && searchWokersAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
            searchWokersAsyncTask.cancel(true);
        return false;
    }

    /**
     * Looks for the preset name first in the fragment arguments and only then in the host
     * activity's intent, under the same key; if neither holds one, the field is left as it is.
     */
    private void initArguments() {
        String wokerName;
        Bundle bundle = getArguments();
        if (bundle != null) {
            wokerName = bundle.getString("menu_woker_name");
        } else {
            wokerName = baseActivity.getIntent().getStringExtra("menu_woker_name");
        }
        if (wokerName != null) {
            etFriendName.setText(wokerName);
        }
    }

    private void searchWoker(String filterTxt) {
        // Offline, no request is made: the spinner and pull animation are stopped and a connection
        // error toast is shown.
        if (WOKUtils.isOnline(baseActivity)) {
            if (searchWokersAsyncTask != null && searchWokersAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
                searchWokersAsyncTask.cancelRequest();

            searchPb.setVisibility(View.VISIBLE);
            stopSearchBtn.setVisibility(View.VISIBLE);

            APIManager apiManager = APIManager.build(ApiURL.SEARCH_FRIENDS, APIVersion.API_2_7);
            // The response is parsed as a list of UserBase plus a More block that carries the
            // paging information.
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<ArrayList<UserBase>, More>>() {
            }.getType());
            apiManager.setNextPageUrl(nextPage);
            // Only fresh searches add the filter; page loads pass null and reuse the next-page
            // address.
            if (filterTxt != null) {
                URLUtil.setUrlParam(apiManager, "me", filterTxt);
            }
            searchWokersAsyncTask = baseActivity.executeAPI(apiManager, new SimpleRequestResult<List<UserBase>, More>() {
                @Override
                public void onResult(BaseHttpResponse<List<UserBase>, More> result) {

                    // nextPage is read here before the update below, so it still tells whether
                    // this response was a first page (setAll) or a following page (addAll).
                    if (result.isDoneData()) {
                        if (nextPage == null)
                            searchWOKerAdapter.setAll(result.getData());
                        else
                            searchWOKerAdapter.addAll(result.getData());
                    }
                    if (result.getMore() != null && result.getMore().getPage() != null) {
                        // Overwritten only when the response has page data; a null next value
                        // marks the last page, and the following pull then disables the gesture.
                        nextPage = result.getMore().getPage().getNext();
                    }
                    // A response without a body ends paging; on a first page it also clears the
                    // list so results of the previous query do not remain on screen.
                    if (result.isDoneNoBody()) {
                        mSwipyRefreshLayout.setEnabled(false);
                        if (nextPage == null)
                            searchWOKerAdapter.clear();
                    }
                    stopRefreshing();
                }

                @Override
                public void onError(String error) {
                    stopRefreshing();
                }
            });
        } else {
            stopRefreshing();
            UIUtil.showToast(baseActivity, R.string.connection_error);
        }
    }

    /**
     * Hides the spinner with INVISIBLE, so it keeps its space, and ends the pull animation; the
     * stop button is left as it is.
     */
    private void stopRefreshing() {
        searchPb.setVisibility(View.INVISIBLE);
        mSwipyRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        // Clearing the text reaches the watcher with an empty field, which drops any pending
        // search and schedules none, so nothing restarts after the cancel.
        if (v.getId() == R.id.search_stop_btn) {
            if (searchWokersAsyncTask != null)
                searchWokersAsyncTask.cancel(true);
            etFriendName.setText("");
            stopSearchBtn.setVisibility(View.GONE);
            searchPb.setVisibility(View.INVISIBLE);
            CoreUtil.closeKeyboard(baseActivity);
        }
    }
}
