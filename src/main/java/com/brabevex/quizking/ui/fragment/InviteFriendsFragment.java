/*
 * Lists the user's Facebook contacts in a searchable grid, fetched page by page from the Graph API
 * through FacebookManager. Loading runs in phases: first the friends list, then invitable friends
 * once friends paging is over, each followed by further pages through nextRequest. Each parsed
 * user goes into allFacebookFriends, the full cache, while facebookFriends, the list the adapter
 * shows, is filled from it in runs of PAGE_ITEMS or replaced by search matches. Pulling from the
 * bottom asks loadFriends for more; tapping a user with a Facebook id opens their profile, and any
 * other tap opens the app invite dialog.
 */
package com.brabevex.quizking.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.widget.AppInviteDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.brabevex.connectionlayer.controller.FacebookManager;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.corelibrary.listener.SimpleTextWatcher;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.FriendsAdapter;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class InviteFriendsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "Facebook Friends";
    private View rootView = null;
    /**
     * Graph request for the next page of whichever list is being read; null when that list has no
     * more pages, which is what moves loading on to the next phase.
     */
    private GraphRequest nextRequest;
    /**
     * Number of cached users revealed into the grid by one call to displayFacebookUsers.
     */
    private final int PAGE_ITEMS = 20;
    /**
     * Set when the first friends page arrives; from then on loadFacebookFriends never asks for the
     * friends list again.
     */
    private boolean isFriendsLoaded = false;
    /**
     * Set when the first invitable page arrives; together with a null nextRequest it means nothing
     * is left to fetch.
     */
    private boolean isInvitableLoaded = false;
    private EditText etSearchFacebookFriends;
    /**
     * The adapter holds this exact list, so it is changed with clear and addAll rather than
     * replaced.
     */
    private ArrayList<UserBase> facebookFriends;
    /**
     * Every user parsed so far from both phases, in arrival order; page reveals and search filters
     * both read from here.
     */
    private ArrayList<UserBase> allFacebookFriends;
    private GridView gvFriends;
    private FriendsAdapter friendsAdapter;
    private SwipyRefreshLayout mSwipyRefreshLayout;

    public InviteFriendsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invite_friends, null);

        etSearchFacebookFriends = rootView.findViewById(R.id.searchET);
        mSwipyRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only pulls at the bottom edge load more; a pull at the top does nothing.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadFriends();
                }
            }
        });

        etSearchFacebookFriends.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // An empty query restores the whole cache at once, not only the pages revealed
                // before the search.
                if (s == null || s.toString().isEmpty() || facebookFriends == null) {
                    facebookFriends.clear();
                    facebookFriends.addAll(allFacebookFriends);
                    friendsAdapter.notifyDataSetChanged();
                } else {
                    // Matching is a case-insensitive substring test on getName; for example the
                    // query "ann" matches a user named "Joanna".
                    List<UserBase> filteredList = new ArrayList<>();
                    for (UserBase user : allFacebookFriends) {
                        if (user.getName().toLowerCase().contains(s.toString()
                                .toLowerCase())) {
                            filteredList.add(user);
                        }
                    }
                    facebookFriends.clear();
                    facebookFriends.addAll(filteredList);
                    friendsAdapter.notifyDataSetChanged();
                }
            }
        });
        showPageLoading(true);
        etSearchFacebookFriends.requestFocus();
        gvFriends = rootView.findViewById(R.id.gvFriends);
        facebookFriends = new ArrayList<>();
        allFacebookFriends = new ArrayList<>();
        friendsAdapter = new FriendsAdapter(baseActivity, facebookFriends, InviteFriendsFragment.this);
        gvFriends.setAdapter(friendsAdapter);

        // The first load is posted to run 500 ms later through the grid's message queue instead of
        // starting inside onCreateView.
        gvFriends.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPageLoading(true);
                loadFriends();
            }
        }, 500);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Clears the page loading state before returning false to the caller.
        showPageLoading(false);
        return false;
    }

    @Override
    public void onClick(View view) {
        // Grid cells carry their UserBase as the view tag; a null tag or a user without a Facebook
        // id, as every invitable friend is, leads to the invite dialog.
        UserBase user = (UserBase) view.getTag();
        if (user != null && user.getFacebookID() != null) {
            // The stored id is parsed with Long.valueOf, so it must be a plain decimal number.
            UserManager.showFBProfile(getActivity(), Long.valueOf(user.getFacebookID()));
        } else {
            FacebookManager.getInstance().inviteFriends(baseActivity, baseActivity.getString(R.string.invite_friend),
                    baseActivity.getString(R.string.fb_invitation_msg),
                    new SimpleTaskCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            // The success toast reuses the invitation message string.
                            UIUtil.showToast(baseActivity, R.string.fb_invitation_msg);
                        }

                        @Override
                        public void onError(String errorMsg) {
                            UIUtil.showToast(baseActivity, errorMsg);
                        }
                    });
        }
    }

    public void loadFriends() {

        // Both outcomes end alike: the pull spinner and the page loading state are cleared, so a
        // failed fetch does not leave the screen loading.
        loadFacebookFriends(new SimpleTaskCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mSwipyRefreshLayout.setRefreshing(false);
                showPageLoading(false);
            }

            @Override
            public void onError(String errorMessage) {
                mSwipyRefreshLayout.setRefreshing(false);
                showPageLoading(false);
            }
        });
    }

    public void loadFacebookFriends(final SimpleTaskCallback<Void> taskCallback) {

        if (facebookFriends == null) {
            facebookFriends = new ArrayList<>();
        }

        // Each call takes exactly one step, in this order: the first friends page; once friends
        // paging is over, the first invitable page; then the remaining pages of the current list;
        // and finally, with nothing left to fetch, only a reveal of cached users.
        if (!isFriendsLoaded) {

            final SimpleTaskCallback<GraphResponse> friendsLoaded = new SimpleTaskCallback<GraphResponse>() {
                @Override
                public void onSuccess(GraphResponse response) {
                    isFriendsLoaded = true;
                    // nextRequest is replaced before parsing so that displayFacebookUsers, called
                    // from parseFBFriends, sees whether more pages exist.
                    nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    parseFBFriends(response, true);
                    taskCallback.onSuccess(null);
                }

                @Override
                public void onError(String errorMsg) {
                    UIUtil.showToast(baseActivity, errorMsg);
                    taskCallback.onError(errorMsg);
                }
            };

            FacebookManager.getInstance().getFriends(baseActivity, friendsLoaded);
        } else if (!isInvitableLoaded && nextRequest == null) {

            final SimpleTaskCallback<GraphResponse> invitableLoaded = new SimpleTaskCallback<GraphResponse>() {
                @Override
                public void onSuccess(GraphResponse response) {
                    isInvitableLoaded = true;
                    nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    parseFBFriends(response, false);
                    taskCallback.onSuccess(null);
                }

                @Override
                public void onError(String errorMsg) {
                    UIUtil.showToast(baseActivity, errorMsg);
                    taskCallback.onError(errorMsg);
                }
            };

            FacebookManager.getInstance().getInvitableFriends(baseActivity, invitableLoaded);
        } else if (nextRequest != null) {

            final SimpleTaskCallback<GraphResponse> nextLoaded = new SimpleTaskCallback<GraphResponse>() {
                @Override

                public void onSuccess(GraphResponse response) {
                    nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                    // Until invitable friends have started loading, further pages belong to the
                    // friends list, so their users keep their Facebook ids.
                    parseFBFriends(response, !isInvitableLoaded);
                    taskCallback.onSuccess(null);
                }

                @Override
                public void onError(String errorMsg) {
                    UIUtil.showToast(baseActivity, errorMsg);
                    taskCallback.onError(errorMsg);
                }
            };
            FacebookManager.getInstance().getFriendsList(nextRequest, nextLoaded);
        } else {
            // No fetch is made; another run of cached users is shown, or pulls are switched off
            // when none remain.
            displayFacebookUsers();
            taskCallback.onSuccess(null);
        }
    }

    public void parseFBFriends(GraphResponse response, boolean isFriends) {
        try {
            // Expects a "data" array whose entries carry first_name and last_name; a missing key
            // throws into the catch below, so users already added from this page stay cached but
            // displayFacebookUsers is not reached for it.
            JSONObject object = response.getJSONObject();

            JSONArray array = object.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {

                JSONObject friend = array.getJSONObject(i);

                Timber.d(friend.toString());
                UserBase user = new UserBase();
                // Invitable friends' ids are invite tokens, not Facebook ids: tapping them invites.
                user.setFacebookID(isFriends ? friend.getString("id") : null);
                user.setFirstName(friend.getString("first_name"));
                user.setLastName(friend.getString("last_name"));
                // Every user is given the current session's token string.
                user.setAccessToken(AccessToken.getCurrentAccessToken().getToken());

                // The avatar is set only when picture.data.url is present and not null; otherwise
                // the user keeps no avatar.
                if (!friend.isNull("picture")) {
                    if (!friend.getJSONObject("picture").isNull("data")) {
                        if (!friend.getJSONObject("picture").getJSONObject("data").isNull("url")) {
                            String avatar = friend.getJSONObject("picture").getJSONObject("data").getString("url");
                            user.setAvatar(avatar);
                        }
                    }
                }
                allFacebookFriends.add(user);
            }

            displayFacebookUsers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayFacebookUsers() {

        // While a search is shown, the list holds its matches, not a run of the cache: the search
        // is run again over every cached user instead.
        if (etSearchFacebookFriends.length() > 0) {
            // Setting the text to itself fires afterTextChanged, which filters the now larger
            // cache again; the cursor is then put back at the end.
            etSearchFacebookFriends.setText(etSearchFacebookFriends.getText().toString());
            etSearchFacebookFriends.setSelection(etSearchFacebookFriends.length());
            return;
        }

        int facebookListSize = facebookFriends.size();
        int allFacebookListSize = allFacebookFriends.size();

        // Worked example: with 20 shown and 25 cached the difference 5 is under PAGE_ITEMS, so
        // lastIndex is 25 and the last 5 are added; with 20 shown and 60 cached, lastIndex is 40.
        if (allFacebookListSize > facebookListSize) {
            int difference = allFacebookListSize - facebookListSize;

            int lastIndex = PAGE_ITEMS > difference ? facebookListSize + difference : facebookListSize + PAGE_ITEMS;

            facebookFriends.addAll(allFacebookFriends.subList(facebookListSize, lastIndex));
            friendsAdapter.notifyDataSetChanged();
        } else if (isInvitableLoaded && nextRequest == null) {
            // Nothing is left to reveal or fetch, so bottom pulls are switched off for good.
            mSwipyRefreshLayout.setRefreshing(false);
            mSwipyRefreshLayout.setEnabled(false);
        }
    }
}
