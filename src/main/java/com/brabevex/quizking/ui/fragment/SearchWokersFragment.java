/*
 * Runs a user search that sends a request on every text change, with no delay and no paging, and
 * lists the results in a ListView. The fragment is its own TextWatcher: onTextChanged trims
 * non-empty text and passes it to searchWoker, which cancels an unfinished request, URL-encodes
 * the filter and sends it as the "me" parameter. Each result is stored in wokers and shown through
 * a new adapter, and onItemClick indexes that list to open the tapped user's profile. The stop
 * button cancels the request and clears the field.
 */
package com.brabevex.quizking.ui.fragment;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.SearchWokersAdapter;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchWokersFragment extends BaseFragment implements View.OnClickListener, TextWatcher, ListView.OnItemClickListener {
    private EditText etFriendName;
    private ListView lvWokers;
    private WOKAsyncTask searchWokersAsyncTask;
    private ProgressBar searchPb;
    private ImageButton stopSearchBtn;
    private View rootView = null;
    private String wokerName = null;

    /**
     * Users from the last successful result; ListView positions index directly into it, and it
     * stays null until the first result arrives.
     */
    private List<UserBase> wokers;

    public SearchWokersFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search_friends, null);

        etFriendName = (EditText) rootView.findViewById(R.id.searchWOKersBtn);
        etFriendName.addTextChangedListener(this);

        lvWokers = (ListView) rootView.findViewById(R.id.main_header_last_fight_date_TV);
        lvWokers.setOnItemClickListener(this);

        searchPb = (ProgressBar) rootView.findViewById(R.id.search_src_text);
        searchPb.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple), android.graphics.PorterDuff.Mode.MULTIPLY);
        etFriendName.requestFocus();

        stopSearchBtn = (ImageButton) rootView.findViewById(R.id.search_voice_btn);
        stopSearchBtn.setOnClickListener(this);

        CoreUtil.toggleKeyboard(this.getActivity());
        // Runs after the text listener is attached, so a preset name fires a search at once
        // through onTextChanged.
        initArguments();
        return rootView;
    }

    @Override
    public void onSwipeRight() {
        CoreUtil.closeKeyboard(baseActivity, etFriendName.getApplicationWindowToken());
        baseActivity.onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        if (searchWokersAsyncTask != null && searchWokersAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
            searchWokersAsyncTask.cancel(true);
        return false;
    }

    private void initArguments() {
        String name;
        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("menu_woker_name");
        } else {
            name = baseActivity.getIntent().getStringExtra("menu_woker_name");
        }
        if (name != null) {
            etFriendName.setText(name);
        }
    }


    private void searchWoker(String filterTxt) throws UnsupportedEncodingException {
        if (WOKUtils.isOnline(baseActivity)) {
            if (searchWokersAsyncTask != null && searchWokersAsyncTask.getStatus() != AsyncTask.Status.FINISHED)
                searchWokersAsyncTask.cancelRequest();

            searchPb.setVisibility(View.VISIBLE);
            stopSearchBtn.setVisibility(View.VISIBLE);

            // Encoding happens after the caller trims the text; spaces become "%20", so "ann lee"
            // is sent as "ann%20lee".
            try {
                filterTxt = URLEncoder.encode(filterTxt, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
            }

            APIManager apiManager = APIManager.build(ApiURL.SEARCH_FRIENDS, APIVersion.API_2_7);
            // The extra response part is Void because this search reads no paging data.
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<ArrayList<UserBase>, Void>>() {
            }.getType());
            URLUtil.setUrlParam(apiManager, "me", filterTxt);

            searchWokersAsyncTask = baseActivity.executeAPI(apiManager, new SimpleRequestResult<List<UserBase>, Void>() {
                @Override
                public void onResult(BaseHttpResponse<List<UserBase>, Void> data) {

                    // A new adapter is built for each non-empty result; a missing body leaves the
                    // previous list and wokers in place, while the spinner is hidden in both
                    // cases.
                    if (data != null && data.getData() != null) {
                        wokers = data.getData();
                        SearchWokersAdapter adapter = new SearchWokersAdapter(SearchWokersFragment.this, data.getData());
                        lvWokers.setAdapter(adapter);
                    }
                    searchPb.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(String error) {
                    searchPb.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Offline, only a toast is shown; the spinner and stop button are not touched here.
            UIUtil.showToast(baseActivity, R.string.connection_error);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_voice_btn) {
            if (searchWokersAsyncTask != null)
                searchWokersAsyncTask.cancel(true);
            // The empty text that follows reaches onTextChanged and is skipped there, so clearing
            // does not start a new search.
            etFriendName.setText("");
            stopSearchBtn.setVisibility(View.GONE);
            searchPb.setVisibility(View.INVISIBLE);
            CoreUtil.closeKeyboard(baseActivity);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check runs before trimming, so text of only spaces passes and is searched as an
        // empty filter, while truly empty text starts nothing.
        if (s != null && !s.toString().equals(""))
            try {
                searchWoker(s.toString().trim());
            } catch (Exception e) {
                // Any failure from searchWoker is printed and swallowed, so a single keystroke
                // never throws out of the watcher.
                e.printStackTrace();
            }
    }


    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into wokers, which holds the same list that was given to the
        // current adapter, so the order matches what is shown.
        UserBase user = wokers.get(position);
        UserManager.showUserProfile(getActivity(), user.getId());
        CoreUtil.closeKeyboard(getActivity());
    }
}
