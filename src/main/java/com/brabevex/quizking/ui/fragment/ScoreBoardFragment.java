/*
 * Shows a leaderboard list filtered by four rows of buttons (leaderboard mode, place, time span,
 * category) plus a live name search. Each filter click changes the shared paramFilter and calls
 * requestScoreboardUsers, which builds the API call from that filter and, on result, refills
 * scoreboardUsers in place and reruns the search. performSearch gives the adapter either the full
 * list or a filtered copy, then updateScoreboaredUI scrolls to the current user or offers to
 * unhide them. Views are built in onCreateView before onResume starts the first request, and
 * onStop cancels the running request.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.model.Place;
import com.brabevex.connectionlayer.realm.Location;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.Constants;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.ScoreBoardAdapter;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.common.ui.widget.ButtonManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.ScoreBoardFilter;
import com.brabevex.quizking.model.ScoreBoardUser;
import com.brabevex.quizking.util.UIUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ScoreBoardFragment extends BaseFragment implements OnClickListener, OnItemClickListener,
		TextWatcher, OnFocusChangeListener, OnGlobalLayoutListener {

	/**
	 * Slot 0 is the untagged "all" button and later slots carry their Category as tag; stays null
	 * until categories arrive and are non-empty.
	 */
	private Button[] catBtns;
	private Button[] placeBtns;
	private Button[] timeBtns;
	private Button[] wokMasterBtns;
	private ListView listView;
	/**
	 * The full last-fetched list. It is cleared and refilled in place, never replaced, because the
	 * adapter was built on this same reference and updateScoreboaredUI compares against it by
	 * identity to tell the unsearched list from a search result.
	 */
	private List<ScoreBoardUser> scoreboardUsers;
	private ScoreBoardAdapter adapter;
	private EditText searchET;
	private LinearLayout mc_layout;
	private HorizontalScrollView mc_h_scroll_view;
	/**
	 * The latest scoreboard request; a newer request or onStop asks it to cancel.
	 */
	private WOKAsyncTask scoreBoardTask;
	/**
	 * Single filter state written by every button listener and read when a request is built.
	 */
	private ScoreBoardFilter paramFilter;
	private ProgressBar searchPb;
	private ScrollView svRootView;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clears the fullscreen window flag so the status bar is not hidden while this screen is
		// shown.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_scoreboard, container, false);
		svRootView = (ScrollView)rootView.findViewById(R.id.svRootView);
		listView = (ListView) rootView.findViewById(R.id.scoreboard_list);
		listView.setOnItemClickListener(this);
		// The adapter gets this same list object, so later clear/addAll calls on it change what
		// the adapter holds until a search swaps in another list.
		scoreboardUsers = new ArrayList<ScoreBoardUser>();
		adapter = new ScoreBoardAdapter(baseActivity, scoreboardUsers);
		listView.setAdapter(adapter);
		searchET = (EditText) rootView.findViewById(R.id.searchET);
		searchET.addTextChangedListener(this);
		// Layout changes are watched to detect the soft keyboard; see onGlobalLayout.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mc_layout = (LinearLayout) rootView
				.findViewById(R.id.scoreboard_mc_layout);
		mc_h_scroll_view = (HorizontalScrollView) rootView
				.findViewById(R.id.scoreboard_h_scroll_view);
		// Category buttons are filled in from a callback, so catBtns can still be null when the
		// other rows are already usable.
		initCategories();
		initWokMasterButttons(rootView);
		initPlaceButtons(rootView);
		initTimeButtons(rootView);
		// Created after the buttons are set up; listeners read it only when clicked, so the order
		// is safe at that point.
		paramFilter = new ScoreBoardFilter();
		paramFilter.setWokMaster(ScoreBoardFilter.WokMaster.ALL_WOK);
		searchPb = (ProgressBar) rootView.findViewById(R.id.search_progress);
		searchPb.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.Purple), PorterDuff.Mode.MULTIPLY);
		searchET.clearFocus();

		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the pending request when the screen leaves view; onResume decides whether to fetch
		// again.
		if (scoreBoardTask != null) {
			scoreBoardTask.cancelRequest();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty list, whether never loaded or returned empty by the server, triggers a new
		// fetch on every resume; a kept list is only redrawn.
		if (scoreboardUsers == null || scoreboardUsers.isEmpty()) {
			requestScoreboardUsers();
		} else {
			updateScoreboaredUI();
		}
	}

	private void initWokMasterButttons(View v) {
		// The order here must match the branches of WokmasterFilterlistener; slot 0 (ALL_WOK) is
		// highlighted to agree with the filter's initial value.
		wokMasterBtns = new Button[4];
		wokMasterBtns[0] = (Button) v.findViewById(R.id.wok_master_btn);
		wokMasterBtns[0].setOnClickListener(WokmasterFilterlistener);

		wokMasterBtns[0].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		wokMasterBtns[1] = (Button) v.findViewById(R.id.you_in_wok_btn);
		wokMasterBtns[1].setOnClickListener(WokmasterFilterlistener);

		wokMasterBtns[1].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		wokMasterBtns[2] = (Button) v.findViewById(R.id.wokers_btn);
		wokMasterBtns[2].setOnClickListener(WokmasterFilterlistener);

		wokMasterBtns[2].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);
		
		wokMasterBtns[3] = (Button) v.findViewById(R.id.btnBattles);
		wokMasterBtns[3].setOnClickListener(WokmasterFilterlistener);

		wokMasterBtns[3].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);
		
		CheckBtnBackGroud(wokMasterBtns, 0);
	}

	private void initTimeButtons(View v) {
		// Slot 0 gets no tag, so clicking it sets the time filter to null; slots 1 to 5 are tagged
		// with their TimeFilter value.
		timeBtns = new Button[6];
		timeBtns[0] = (Button) v.findViewById(R.id.all_time_btn);

		timeBtns[0].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);
		timeBtns[0].setOnClickListener(timeFilterlistener);

		timeBtns[1] = (Button) v.findViewById(R.id.last_12m_btn);
		timeBtns[1].setOnClickListener(timeFilterlistener);
		timeBtns[1].setTag(ScoreBoardFilter.TimeFilter.LAST_12M);

		timeBtns[1].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		timeBtns[2] = (Button) v.findViewById(R.id.last_6m_btn);
		timeBtns[2].setOnClickListener(timeFilterlistener);
		timeBtns[2].setTag(ScoreBoardFilter.TimeFilter.LAST_6M);

		timeBtns[2].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		timeBtns[3] = (Button) v.findViewById(R.id.last_30d_btn);
		timeBtns[3].setOnClickListener(timeFilterlistener);
		timeBtns[3].setTag(ScoreBoardFilter.TimeFilter.LAST_30D);

		timeBtns[3].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		timeBtns[4] = (Button) v.findViewById(R.id.last_7d_btn);
		timeBtns[4].setOnClickListener(timeFilterlistener);
		timeBtns[4].setTag(ScoreBoardFilter.TimeFilter.LAST_7D);

		timeBtns[4].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		timeBtns[5] = (Button) v.findViewById(R.id.last_24h_btn);
		timeBtns[5].setOnClickListener(timeFilterlistener);
		timeBtns[5].setTag(ScoreBoardFilter.TimeFilter.LAST_24H);

		timeBtns[5].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		CheckBtnBackGroud(timeBtns, 0);
	}

	private void initPlaceButtons(View v) {
		placeBtns = new Button[4];
		placeBtns[0] = (Button) v.findViewById(R.id.wok_world_btn);
		placeBtns[0].setOnClickListener(placeFilterlistener);

		placeBtns[0].setTextAppearance(getActivity(),
				R.style.scoreboarbuttonStyle);

		placeBtns[1] = (Button) v.findViewById(R.id.scoreboard_country_btn);
		placeBtns[2] = (Button) v.findViewById(R.id.scoreboard_state_btn);
		placeBtns[3] = (Button) v.findViewById(R.id.scoreboard_city_btn);

		placeBtns[1].setOnClickListener(placeFilterlistener);
		placeBtns[2].setOnClickListener(placeFilterlistener);
		placeBtns[3].setOnClickListener(placeFilterlistener);

		// A stored location fills the country, state and city buttons at once; otherwise a
		// location update is requested and the buttons are filled only if it succeeds.
		Location loc = UserRealmHelper.getInstance().getWOKerLocation();
		if (loc != null) {
			showLocationBtns(loc);
		} else {
			showLocationTask();
		}

		CheckBtnBackGroud(placeBtns, 0);

	}

	private void showLocationTask() {
		// When offline only a toast is shown, so the place buttons keep their layout labels and no
		// Place tags.
		if (WOKUtils.isOnline(baseActivity)) {
			UserManager.updateLocation(baseActivity, new SimpleTaskCallback<Location>() {
				@Override
				public void onSuccess(Location result) {
					showLocationBtns(result);
				}

			});
		} else {
			UIUtil.showToast(baseActivity, R.string.connection_error);
		}
	}

	/**
	 * An id of 0 means that level is unknown: the button keeps its layout label and no tag, which
	 * makes the place listener open the profile editor instead. Example: country known but not
	 * USA_COUNTRY and state id 0 hides the state button; an unknown country leaves the state
	 * button visible.
	 */
	private void showLocationBtns(Location loc) {
		Place country = new Place(loc.getCountryId(), loc.getCountryName(),
				Place.PlaceType.COUNTRY);
		if (country.getId() != 0) {
			placeBtns[1].setText(country.getName());
			placeBtns[1].setTag(country);
			placeBtns[1].setTextAppearance(getActivity(),
					R.style.scoreboarbuttonStyle);
			// Text colour is set after the text appearance because the style would otherwise
			// decide it.
			placeBtns[1].setTextColor(getResources().getColor(R.color.Purple));
		}

		Place state = new Place(loc.getStateId(), loc.getStateName(), loc.getAbbreviation(),
				Place.PlaceType.STATE);
		if (state.getId() != 0) {
			placeBtns[2].setText(state.getName());
			placeBtns[2].setTag(state);
			placeBtns[2].setTextAppearance(getActivity(),
					R.style.scoreboarbuttonStyle);
			placeBtns[2].setTextColor(getResources().getColor(R.color.Purple));
		} else {
			if (country.getId() != 0 && country.getId() != Constants.USA_COUNTRY) {
				placeBtns[2].setVisibility(View.GONE);
			}
		}

		Place city = new Place(loc.getCityId(), loc.getCityName(), Place.PlaceType.CITY);
		if (city.getId() != 0) {
			placeBtns[3].setText(city.getName());
			placeBtns[3].setTag(city);
			placeBtns[3].setTextAppearance(getActivity(),
					R.style.scoreboarbuttonStyle);
			placeBtns[3].setTextColor(getResources().getColor(R.color.Purple));
		}
	}

	public void initCategories() {
		CategoryManager.getCategories(baseActivity, new SimpleTaskCallback<List<Category>>() {
			@Override
			public void onSuccess(List<Category> result) {
				initCategoryLayout(result);
			}

		});
	}

	private void initCategoryLayout(List<Category> categories) {
		// Null or empty input leaves the layout as it is and catBtns unchanged.
		if (categories == null || categories.isEmpty()) {
			return;
		}
		mc_layout.removeAllViews();
		mc_layout.setVisibility(View.VISIBLE);
		// One extra slot for the "all" button; with 5 categories there are 6 buttons and
		// catBtns[3] holds categories.get(2).
		catBtns = new Button[categories.size() + 1];
		for (int i = 0; i < catBtns.length; i++) {
			if (i == 0) {
				catBtns[i] = ButtonManager.getButton(getActivity(), mc_layout,
						R.string.all_wok);
			} else {
				Category cat = categories.get(i - 1);
				catBtns[i] = ButtonManager.getButton(getActivity(), mc_layout,
						cat.getName(), cat);
			}

			int padding = getResources().getDimensionPixelSize(
					R.dimen.scoreboard_buttons_padding);
			catBtns[i].setPadding(padding, padding, padding, padding);
			// The loop index is copied into a final local so each click handler keeps its own
			// button position.
			final int currentIndex = i;
			catBtns[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBtnBackGroud(catBtns, currentIndex);
					// The "all" button has no Category tag, so it sets the category to null.
					paramFilter.setCategory(v.getTag() instanceof Category ? (Category)v.getTag() : null);
					requestScoreboardUsers();
				}
			});
		}

		CheckBtnBackGroud(catBtns, 0);
	}

	/**
	 * Highlights the button at selectedIndex (rounded purple background, gold text) and resets all
	 * others to a transparent background with purple text. An index outside the array leaves every
	 * button unhighlighted.
	 */
	private void CheckBtnBackGroud(Button[] array, int selectedIndex) {
		for (int i = 0; i < array.length; i++) {
			if (i == selectedIndex) {
				array[selectedIndex]
						.setBackgroundResource(R.drawable.button_purple_rounded);
				array[i].setTextColor(getResources().getColor(
						R.color.Gold_Yellow));
			} else {
				array[i].setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				array[i].setTextColor(getResources().getColor(R.color.Purple));
			}
		}
	}

	/**
	 * Choosing Battles disables the category row and clears the category (see setMCEnabled); every
	 * other choice enables it again. A request follows in every case.
	 */
	private OnClickListener WokmasterFilterlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == wokMasterBtns[0]) {
				CheckBtnBackGroud(wokMasterBtns, 0);
				paramFilter.setWokMaster(ScoreBoardFilter.WokMaster.ALL_WOK);
				setMCEnabled(true);
			} else if (v == wokMasterBtns[1]) {
				CheckBtnBackGroud(wokMasterBtns, 1);
				paramFilter.setWokMaster(ScoreBoardFilter.WokMaster.YOU_IN_WOK);
				setMCEnabled(true);
			} else if (v == wokMasterBtns[2]) {
				CheckBtnBackGroud(wokMasterBtns, 2);
				paramFilter.setWokMaster(ScoreBoardFilter.WokMaster.WOKERS);
				setMCEnabled(true);
			} else if (v == wokMasterBtns[3]) {
				CheckBtnBackGroud(wokMasterBtns, 3);
				paramFilter.setWokMaster(ScoreBoardFilter.WokMaster.BATTLES);
				setMCEnabled(false);
			} 
			requestScoreboardUsers();
		}
	};

	private OnClickListener placeFilterlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A button still showing its placeholder label means the location is unknown,
			// so the user is sent to the profile editor instead of reloading
			boolean reloadScores = true;
			// The world button has no Place tag, so choosing it sets the place to null below.
			if (v == placeBtns[0]) {
				CheckBtnBackGroud(placeBtns, 0);
			} else if (v == placeBtns[1]) {
				CheckBtnBackGroud(placeBtns, 1);
				if (placeBtns[1].getText().equals("Country")) {
					showEditProfile();
					reloadScores = false;
				}
			} else if (v == placeBtns[2]) {
				CheckBtnBackGroud(placeBtns, 2);
				if (placeBtns[2].getText().equals("State")) {
					showEditProfile();
					reloadScores = false;
				}
			} else if (v == placeBtns[3]) {
				CheckBtnBackGroud(placeBtns, 3);
				if (placeBtns[3].getText().equals("City")) {
					showEditProfile();
					reloadScores = false;
				}
			}
			
			// The place is written to the filter even when the profile editor opens, so a
			// placeholder button leaves the filter with no place for the next request.
			Place place = null;
			if (v.getTag() instanceof Place)  {
				place = (Place)v.getTag();
			}
			paramFilter.setPlace(place);
			
			if (reloadScores) {
				requestScoreboardUsers();
			}
		}
	};

	private OnClickListener timeFilterlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the highlight depends on which button was hit; the time value itself comes from
			// the tag below.
			if (v == timeBtns[0]) {
				CheckBtnBackGroud(timeBtns, 0);
			} else if (v == timeBtns[1]) {
				CheckBtnBackGroud(timeBtns, 1);
			} else if (v == timeBtns[2]) {
				CheckBtnBackGroud(timeBtns, 2);
			} else if (v == timeBtns[3]) {
				CheckBtnBackGroud(timeBtns, 3);
			} else if (v == timeBtns[4]) {
				CheckBtnBackGroud(timeBtns, 4);
			} else if (v == timeBtns[5]) {
				CheckBtnBackGroud(timeBtns, 5);
			}
			paramFilter.setTimeFilter(v.getTag() instanceof ScoreBoardFilter.TimeFilter ? 
					(ScoreBoardFilter.TimeFilter)v.getTag() : null);
			requestScoreboardUsers();
		}
	};

	private void requestScoreboardUsers() {
		// When offline the current list and filter stay as they are and only a toast is shown.
		if (!WOKUtils.isOnline(baseActivity)) {
			UIUtil.showToast(baseActivity, R.string.connection_error);
			return;
		}
		// Only an unfinished earlier request is asked to cancel, so a slower older result does not
		// overwrite a newer filter's list.
		if (scoreBoardTask != null && scoreBoardTask.getStatus() != AsyncTask.Status.FINISHED) {
			scoreBoardTask.cancelRequest();
		}
		if (baseActivity instanceof MainActivitySubHeader) {
			((MainActivitySubHeader) baseActivity).showLoading(true);
		}
		APIManager api = paramFilter.getAPIManager();
		URLUtil.setUrlParam(api, "me");
		// Gson needs the full generic type, which erasure would otherwise lose, to parse the data
		// as a list of ScoreBoardUser.
		Type t = new TypeToken<BaseHttpResponse<List<ScoreBoardUser>, Void>>() {}.getType();
		api.setGsonType(t);
		scoreBoardTask = baseActivity.executeAPI(api, 
				new SimpleRequestResult<List<ScoreBoardUser>, Void>() {
					@Override
					public void onResult(BaseHttpResponse<List<ScoreBoardUser>, Void> response) {
						try {
							// A status of -1, null data or an empty list leaves the list empty and
							// shows the server's message instead.
							scoreboardUsers.clear();
							if (response.getHead().getStatus() != -1 && response.getData() != null && !response.getData().isEmpty()) {
								scoreboardUsers.addAll(response.getData());
					   		} else {
					   			UIUtil.showToast(baseActivity, response.getHead().getMessage());
					   		}
							// The search text still typed is applied to the new list.
							performSearch(searchET.getText().toString());
						} finally {
							// Runs even if parsing or the search throws, so the loading indicator
							// is always hidden.
							if (baseActivity instanceof MainActivitySubHeader) {
								((MainActivitySubHeader) baseActivity).showLoading(false);
							}
						}
					}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The position refers to the list currently shown, which may be a search result, so the
		// item comes from the adapter and not from scoreboardUsers.
		ScoreBoardAdapter a = (ScoreBoardAdapter) listView.getAdapter();
		ScoreBoardUser su = a.getItem(position);
		// Only users with appear equal to 1 open a profile.
		if (su.getAppear() == 1) {
			UserManager.showUserProfile(baseActivity, su.getUid());
		}
	}
	

	/**
	 * Refreshes the list, then either centres the current user's row or, if they are absent, may
	 * offer to show them. An empty shown list ends here.
	 */
	private void updateScoreboaredUI() {
		try {
			adapter.notifyDataSetChanged();
			if (adapter.getUsers().isEmpty()) {
				return;
			}
			final int userIndex = adapter.getUserIndex(UserManager.getUser());
			if (userIndex != -1) {
				// Delayed by 300 ms so the list has laid out and has a real height; a 800 px tall
				// list puts the user's row top at 400 px, its middle.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						int listViewHeight = listView.getHeight();
						listView.smoothScrollToPositionFromTop(userIndex, listViewHeight / 2);
					}
				}, 300);
			} else {
				// In "you in WOK" mode, a current user missing from the whole list (not just from
				// search results) gets an offer to become visible. Choosing OK unhides them and
				// fetches the list again.
				if (paramFilter.getWokMaster() == ScoreBoardFilter.WokMaster.YOU_IN_WOK
						&& adapter.getUsers() == scoreboardUsers) {
					QKDialogs.showAlertDialog(baseActivity, R.string.show_on_scoreboard, R.string.show_on_scoreboard_msg,
							R.string.cancel_btn, R.string.ok_btn, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									baseActivity.hideOnScoreBoard(false, new BaseActivity.OnHideChangeListener() {
										@Override
										public void onScoreBoardChanged() {
											requestScoreboardUsers();
										}
										@Override public void onMapChanged() {}
									});
								}
							}, null);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps users whose name contains the text, ignoring case, and skips those with appear equal
	 * to 0; "an" keeps "Anna" and "Dan". Empty text shows the full list, which includes users with
	 * appear 0.
	 */
	public void performSearch(String text) {
		try {
			List<ScoreBoardUser> filterUsers = new ArrayList<ScoreBoardUser>();
			for (ScoreBoardUser scoreBoardUser : scoreboardUsers) {
				if (scoreBoardUser.getAppear() == 0) {
					continue;
				}
				if (scoreBoardUser.getName().toLowerCase()
					.contains(text.toLowerCase())) {
					filterUsers.add(scoreBoardUser);
				}
			}

			// The full list itself, not a copy, is handed over for empty text, which the identity
			// check in updateScoreboaredUI depends on.
			if (!text.isEmpty()) {
				adapter.setUsers(filterUsers);
			} else {
				adapter.setUsers(scoreboardUsers);
			}
			updateScoreboaredUI();
		} catch (Exception e) {
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The search runs synchronously on the UI thread, so the bar is hidden again within the
		// same call.
		searchPb.setVisibility(View.VISIBLE);
		performSearch(s.toString());
		searchPb.setVisibility(View.GONE);
	}

	/**
	 * While disabled, the touch listener returns true so touches on the category row are consumed
	 * and the row cannot be scrolled; each call replaces the previous listener.
	 */
	private void setMCEnabled(final boolean enable) {
		mc_h_scroll_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return !enable;
			}
		});
		if (!enable) {
			// Clearing the category makes the untagged "all" button match the null category in the
			// loop below.
			paramFilter.setCategory(null);
		}
		if (catBtns == null) {
			return;
		}
		// Highlights the button of the category the filter holds: the untagged "all" button when
		// it holds none, as after disabling.
		for (Button btn : catBtns) {
			btn.setEnabled(enable);
			// Compared by reference: a match needs the same Category object that a button carries
			// as its tag.
			if (btn.getTag() == paramFilter.getCategory()) {
				btn.setBackgroundResource(R.drawable.button_purple_rounded);
				btn.setTextColor(getResources().getColor(R.color.Gold_Yellow));
			} else {
				btn.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
				if(enable){
					btn.setTextColor(getResources().getColor(R.color.Purple));
					}else
				btn.setTextColor(getResources().getColor(R.color.Grey));
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Timber.v("");		
	}
	
	/**
	 * Opens the profile editor screen so the user can fill in a missing location.
	 */
	private void showEditProfile() {
		baseActivity.startActivity(MainActivitySubHeader.class,
				FragmentFactory.WOKFragment.EDIT_USER_PROFILE);
	}
	@Override
	public void onGlobalLayout() {
		// Compares the whole window's root height with this screen's height; with a 1920 px root
		// and a 1200 px fragment the 720 px gap counts as an open keyboard.
		int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
		if (heightDiff > 200){ //if more than 200 pixels, it's probably the keyboard
			if (searchET.isFocused()) {
				// Scrolls to the bottom so the search field stays above the keyboard; fullScroll
				// can move focus, so focus is handed back to the search field.
				svRootView.fullScroll(View.FOCUS_DOWN);
				searchET.requestFocus();
			}
		}
		
	}

	
}
