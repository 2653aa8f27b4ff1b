/*
 * Shows a quiz player's profile, either another player's or the signed-in user's own. onCreate
 * reads the intent extras, inflates the profile layout into the drawer frame and fills placeholder
 * labels. It then loads ProfileDetails through the APIManager passed in the "api_url" extra. The
 * response callback stores profileDetails and oppObj, fills the statistics, badge, flag and
 * avatar, and compares the profile uid with the logged-in user to decide which controls show.
 * Click handlers read that shared state and do nothing, or show a toast, until it is loaded; the
 * top-battles and category-wokbits buttons make further API calls that open dialogs.
 */
package com.brabevex.quizking.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.CategoryWokbitsAdapter;
import com.brabevex.quizking.adapter.TopBattlesAdapter;
import com.brabevex.quizking.common.ui.BaseNavDrawer;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.ChatManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.ProfileDetails;
import com.brabevex.quizking.model.TopBattleModel;
import com.brabevex.quizking.model.XFactor;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;
import com.brabevex.quizking.util.WordsCapitalizer;

import java.util.List;

/**
 * Clicks on the profile's buttons arrive in onClick below, and any id it does not handle is passed
 * to BaseNavDrawer.
 */
public class ProfileActivity extends BaseNavDrawer {
	private TextView userName;
	private ImageView fbCover, xFactorImg;
	private FrameLayout avatarLayout;
	private TextView wokbitsTV, questionStaticsTV, battleStaticsTV, placeTV,
			challengesTV;
	public ImageView flagImg;
	private View buttonsLayout;
	private TextView tvHeadToHeadResult, h2hTitle;
	private RelativeLayout rlProfileCircleGreen, containerLayout;

	private ProgressBar headerProgress;

	/**
	 * Built from profileDetails after a successful load; chat and head-to-head need it, and it
	 * stays null until then.
	 */
	private WOKerInfo oppObj;
	private Battle mBattle;

	/**
	 * Read from the "is_user_profile" extra and false when absent; it only sets the first
	 * visibility of the controls, and the loaded uid overrides it later.
	 */
	private boolean isUserProfile;
	private boolean isWoker;

	/**
	 * Cancelled together with profileAsyncTask in cancelProfileAsyncTask if it is still running.
	 */
	private AsyncTask<APIManager, Void, String> addWokerTask;
	/**
	 * Handle returned by executeAPI for the profile load, kept so that a reload or onDestroy can
	 * cancel it.
	 */
	private WOKAsyncTask profileAsyncTask;

	/**
	 * Assigned from the response before its status is checked, so a failed response with no data
	 * leaves it null and the click guards stay closed.
	 */
	private ProfileDetails profileDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras are read before initValues because initValues picks visibility from
		// isUserProfile.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("is_user_profile"))
				isUserProfile = bundle.getBoolean("is_user_profile");
		}
		// Views must be looked up before initValues writes to them and before the load callback
		// fills them.
		initLayout();
		initValues();
		// The "api_url" extra carries a prepared APIManager rather than a plain URL string.
		loadUserProfileData((APIManager) getIntent().getExtras()
				.get("api_url"));
		setupSwipeAction();
	}

	private void initLayout() {
		// The header stub is inflated first because sHeader_title and sub_header_progress, looked
		// up below, live in it.
		getHeaderView().setLayoutResource(R.layout.header_sub);
		getHeaderView().inflate();

		((FrameLayout) findViewById(R.id.nav_drawer_frame_container))
				.addView(getLayoutInflater().inflate(
						R.layout.fragment_profile_details, null));

		userName = (TextView) findViewById(R.id.sHeader_title);
		avatarLayout = (FrameLayout) findViewById(R.id.avatar_layout);
		fbCover = (ImageView) findViewById(R.id.profile_detail_cover);

		wokbitsTV = (TextView) findViewById(R.id.profile_detail_wokbits);
		questionStaticsTV = (TextView) findViewById(R.id.profile_detail_question_statics);
		battleStaticsTV = (TextView) findViewById(R.id.profile_detail_battle_statics);
		placeTV = (TextView) findViewById(R.id.profile_detail_place);
		challengesTV = (TextView) findViewById(R.id.challenges_tv);
		challengesTV.setOnClickListener(this);
		xFactorImg = (ImageView) findViewById(R.id.profile_detail_xfactor);

		buttonsLayout = findViewById(R.id.profile_detail_buttons_layout);
		tvHeadToHeadResult = (TextView) findViewById(R.id.tvHeadToHeadResult);
		h2hTitle = (TextView) findViewById(R.id.tvHeadToHead);

		rlProfileCircleGreen = (RelativeLayout) findViewById(R.id.rlProfileCircleGreen);

		containerLayout = (RelativeLayout) findViewById(R.id.profile_details_container_lout);

		headerProgress = (ProgressBar) findViewById(R.id.sub_header_progress);

		// Tints the loading spinner gold; onDestroy sets the tint to purple again.
		headerProgress.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.Gold_Yellow),
				android.graphics.PorterDuff.Mode.MULTIPLY);

		flagImg = (ImageView) findViewById(R.id.flag_IV);
	}

	@Override
	public void onSwipeRight() {
		onBackPressed();
	}

	private void initValues() {
		// Only the labels are shown, one per line; the load callback rebuilds this text with the
		// counts added.
		String questionStaticsString = getString(R.string.profile_detail_correct_answered);
		questionStaticsString += "\n";
		questionStaticsString += getString(R.string.profile_detail_createdQ);
		questionStaticsString += "\n";
		questionStaticsString += getString(R.string.profile_detail_tags);

		questionStaticsTV.setText(questionStaticsString);

		// Empty strings fill both format placeholders, so the challenge counts appear blank until
		// data arrives.
		String challStr = String.format(
				ProfileActivity.this.getString(R.string.profile_challenges),
				"", "");

		challengesTV.setText(challStr);

		wokbitsTV.setText(String.format(
				getString(R.string.profile_detail_wokbits), ""));

		xFactorImg.setVisibility(View.GONE);

		fbCover.setImageResource(R.drawable.user_profile_cover);

		userName.setText("");

		// INVISIBLE rather than GONE keeps the space of the hidden views, so the layout does not
		// shift.
		if (!isUserProfile) {
			buttonsLayout.setVisibility(View.VISIBLE);
			tvHeadToHeadResult.setVisibility(View.VISIBLE);
			h2hTitle.setVisibility(View.VISIBLE);

		} else {
			buttonsLayout.setVisibility(View.INVISIBLE);
			tvHeadToHeadResult.setVisibility(View.INVISIBLE);
			h2hTitle.setVisibility(View.INVISIBLE);
		}
	}

	private void loadUserProfileData(final APIManager apiManager) {
		// Any earlier load is cancelled so that only the latest callback writes the fields; the
		// chat message count task is stopped too.
		cancelProfileAsyncTask();
		headerProgress.setVisibility(View.VISIBLE);

		// The anonymous TypeToken subclass keeps the generic type at runtime, so Gson parses the
		// body as BaseHttpResponse with ProfileDetails data.
		apiManager.setGsonType(new TypeToken<BaseHttpResponse<ProfileDetails, Void>>() {
		}.getType());

		this.profileAsyncTask = executeAPI(apiManager,
				new SimpleRequestResult<ProfileDetails, Void>() {
					@Override
					public void onResult(BaseHttpResponse<ProfileDetails, Void> result) {
						BaseHttpResponse.Head head = result.getHead();
						profileDetails = result.getData();
						// Failure is a status of -1 or missing data. When head.isPrint() is set,
						// the server message is shown as a capitalized toast; otherwise a dialog
						// offers to try again, which reruns this load with the same APIManager.
						if (head.getStatus() == -1
								|| profileDetails == null) {
							headerProgress.setVisibility(View.GONE);
							if (head.isPrint())
								UIUtil.showToast(
										ProfileActivity.this,
										WordsCapitalizer
												.capitalizeEveryWord(head
														.getMessage()));
							else {
								QKDialogs
										.showAlertDialog(
												ProfileActivity.this,
												R.string.Oops_msg,
												R.string.connection_error,
												R.string.cancel_btn,
												R.string.try_again_btn,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialogInterface,
															int id) {
														loadUserProfileData(apiManager);
													}
												}, null);
							}
							return;
						}

						// oppObj is set only here, which makes chat and head-to-head available.
						oppObj = UserManager
								.buildWOKerInfo(profileDetails);

						displayImage(oppObj);
						userName.setText(profileDetails.getFullName());
						placeTV.setText(profileDetails.getAddress());

						String wokbitsStatics = String.format(getString(R.string.profile_detail_wokbits),
								String.valueOf(profileDetails.getWokbits()));

						String challengesStatics = String.format(getString(R.string.profile_challenges),
								String.valueOf(profileDetails.getChallengeWon()),
								String.valueOf(profileDetails.getChallengePlayed()));

						wokbitsTV.setText(wokbitsStatics);
						challengesTV.setText(challengesStatics);

						// With correct 12, total 20, created 3 and tags 5, this gives "<correct
						// label>12/20", then "<created label>", then "3" on its own line, then
						// "<tags label>5".
						String questionStatics = getString(R.string.profile_detail_correct_answered)
								+ profileDetails.getCorrectAnswer() + "/"
								+ profileDetails.getTotalAnswer() + "\n"
								+ getString(R.string.profile_detail_createdQ)
								+ "\n"
								+ profileDetails.getCreatedQuestion() + "\n"
								+ getString(R.string.profile_detail_tags)
								+ profileDetails.getCreatedTags();
						// Wins over finished battles, for example 7 and 10 give "7/10"; the
						// head-to-head text below joins its two counts the same way.
						String battleStatics = profileDetails.getBattlesWon()
								+ "/" + profileDetails.getFinishedBattles();

						String h2hString = profileDetails.getBattlesWonMe()
								+ "/" + profileDetails.getBattlesPlayedMe();
						questionStaticsTV.setText(questionStatics);
						battleStaticsTV.setText(battleStatics);
						tvHeadToHeadResult.setText(h2hString);

						XFactor xFactor = profileDetails.getxFactor();
						// A null or NONE factor leaves the badge GONE, as initValues set it; only
						// X2, X3 and X4 show a matching image.
						if (xFactor != null && XFactor.NONE != xFactor) {
							switch (xFactor) {
								case X2:
									xFactorImg.setVisibility(View.VISIBLE);
									xFactorImg
											.setBackgroundResource(R.drawable.x2_profile);
									break;
								case X3:
									xFactorImg.setVisibility(View.VISIBLE);
									xFactorImg
											.setBackgroundResource(R.drawable.x3_profile);
									break;
								case X4:
									xFactorImg.setVisibility(View.VISIBLE);
									xFactorImg
											.setBackgroundResource(R.drawable.x4_profile);
									break;
							}
						}

						// The uid comparison replaces the visibility chosen from the extra; for
						// another player it also asks ChatManager to show the count of chat
						// messages with that uid.
						if (profileDetails.getUid() != UserManager
								.getUser().getId()) {
							buttonsLayout.setVisibility(View.VISIBLE);
							tvHeadToHeadResult.setVisibility(View.VISIBLE);
							h2hTitle.setVisibility(View.VISIBLE);
							ChatManager.getInstance()
									.showChatMsgNum(
											ProfileActivity.this,
											profileDetails.getUid());
						} else {
							buttonsLayout.setVisibility(View.INVISIBLE);
							tvHeadToHeadResult
									.setVisibility(View.INVISIBLE);
							h2hTitle.setVisibility(View.INVISIBLE);
						}

						int countryId = profileDetails.getCountryId();
						// A country id of 0 skips the flag, leaving flagImg as the layout sets it.
						if (countryId != 0) {
							flagImg.setVisibility(View.VISIBLE);
							int resId = UIUtil.getFlagResource(
									ProfileActivity.this, countryId);
							flagImg.setImageResource(resId);
						}

						headerProgress.setVisibility(View.GONE);
					}

					@Override
					public void onError(String apiStatus) {
						// On error only the spinner is hidden; the labels keep their placeholders
						// and no message is shown.
						headerProgress.setVisibility(View.GONE);
					}
				});
	}

	private void displayImage(WOKerInfo info) {
		// Draws the avatar into avatarLayout at the header avatar width.
		AvatarManager.loadAvatar(this, info, avatarLayout, null,
				getResources()
						.getDimensionPixelSize(R.dimen.header_main_avatar_width));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.profile_detail_chat_btn:
				onChatClick();
				break;
			case R.id.profile_detail_play_wait_btn:
				onPlayClicked();
				break;
			case R.id.profile_detail_h2h:
				showH2H();
				break;
			case R.id.sHeader_menuBtn:
				openMenu();
				break;
			case R.id.sHeader_backBtn:
				onBackPressed();
				break;
			case R.id.show_top_battles_btn:
				// Both list buttons need the loaded uid, so they are ignored until profileDetails
				// exists.
				if (profileDetails == null)
					return;

				headerProgress.setVisibility(View.VISIBLE);

				APIManager apiManager = APIManager.build(ApiURL.USER_TOP_BATTLES);
				apiManager.setGsonType(new TypeToken<BaseHttpResponse<List<TopBattleModel>, Void>>() {
				}.getType());

				// The "me" parameter carries the profile's uid here.
				URLUtil.setUrlParam(apiManager, "me", profileDetails.getUid());

				executeAPI(apiManager, new SimpleRequestResult<List<TopBattleModel>, Void>() {
					@Override
					public void onResult(BaseHttpResponse<List<TopBattleModel>, Void> result) {
						if (result != null && result.getData() != null)
							showTopBattles(result.getData());
						// The spinner is hidden whether or not the response held data; with no
						// data no dialog opens.
						headerProgress.setVisibility(View.GONE);
					}
				});
				break;
			case R.id.show_category_Wokbits_btn:
				if (profileDetails == null)
					return;

				headerProgress.setVisibility(View.VISIBLE);

				APIManager apiManagerCat = APIManager.build(CommonAPI.USER_CATEGORY_WB, APIVersion.API_2_7);
				// The user's own profile passes the literal "me" parameter, and another player's
				// passes their uid.
				if (profileDetails.getUid() == UserManager.getUser().getId())
					URLUtil.setUrlParam(apiManagerCat, "me");
				else
					URLUtil.setUrlParam(apiManagerCat, profileDetails.getUid());

				apiManagerCat.setGsonType(new TypeToken<BaseHttpResponse<List<Category>, Void>>() {
				}.getType());

				executeAPI(apiManagerCat, new SimpleRequestResult<List<Category>, Void>() {
					@Override
					public void onResult(BaseHttpResponse<List<Category>, Void> result) {
						if (result != null && result.getData() != null)
							showCategoryWokbitsList(result.getData());
						headerProgress.setVisibility(View.GONE);
					}
				});
				break;
			case R.id.challenges_tv:
				if (profileDetails == null) {
					break;
				}

				WOKUtils.openWOKApp(this, new Uri.Builder()
						.scheme("wikimaster")
						.authority("profile")
						.appendQueryParameter("woker_id",
								String.valueOf(profileDetails.getUid()))
						.build());

				break;
			default:
				super.onClick(v);
		}
	}

	private void showH2H() {

		// Nothing happens before the profile loads or on the user's own profile; otherwise home
		// opens with the opponent under "opp_obj".
		if (profileDetails == null
				|| profileDetails.getUid() == UserManager.getUser()
				.getId()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("opp_obj", oppObj);
		AppManager.openHome(ProfileActivity.this, bundle);
	}

	private void showCategoryWokbitsList(List<Category> categoryList) {
		final Dialog dialog = new Dialog(ProfileActivity.this,
				R.style.dialog_dim) {
			// Any touch that reaches the dialog itself, rather than being consumed by its views,
			// dismisses it.
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				this.dismiss();
				return super.onTouchEvent(event);
			}
		};

		View view = getLayoutInflater().inflate(
				R.layout.dialog_category_wokbits, null);

		ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Sets the dialog's top margin at the vertical middle of the green circle; a top of 200
		// and a height of 80 give 240.
		param.topMargin = rlProfileCircleGreen.getTop()
				+ rlProfileCircleGreen.getHeight() / 2;
		view.setLayoutParams(param);

		dialog.setContentView(view);
		final ListView listView = (ListView) view.findViewById(R.id.list);

		final List<Category> finalCategoryList = categoryList;
		// The full category list is fetched so the adapter can pair it with the per-category
		// wokbits; the dialog shows only once that list arrives, and a null result shows nothing.
		CategoryManager.getCategories(ProfileActivity.this,
				new SimpleTaskCallback<List<Category>>() {

					@Override
					public void onSuccess(List<Category> result) {
						if (result == null)
							return;
						CategoryWokbitsAdapter adapter = new CategoryWokbitsAdapter(
								ProfileActivity.this, finalCategoryList, result);
						listView.setAdapter(adapter);
						dialog.show();
					}
				});
	}

	private void showTopBattles(List<TopBattleModel> topBattles) {
		final Dialog dialog = new Dialog(ProfileActivity.this,
				R.style.dialog_dim);

		View view = getLayoutInflater().inflate(
				R.layout.dialog_top_battle_wokbits, null);

		TextView wonPlayTV, h2hWonLostTV, gaveUpBattlesTV;

		wonPlayTV = (TextView) view.findViewById(R.id.won_play_TV);
		h2hWonLostTV = (TextView) view
				.findViewById(R.id.hth_won_lost_TV);
		gaveUpBattlesTV = (TextView) view
				.findViewById(R.id.gave_up_battles_TV);
		// profileDetails is read without a null check; the only caller, the top-battles click,
		// returns early when it is null.
		wonPlayTV.setText(profileDetails.getBattlesWon() + "/"
				+ profileDetails.getFinishedBattles());
		h2hWonLostTV.setText(profileDetails.getBattlesWonMe() + "/"
				+ profileDetails.getBattlesPlayedMe());
		gaveUpBattlesTV.setText(String.valueOf(profileDetails.getGaveupBattles()));

		dialog.setContentView(view);

		ListView listView = ((ListView) view.findViewById(R.id.list));
		listView.setAdapter(new TopBattlesAdapter(ProfileActivity.this,
				topBattles));

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// The window is anchored to the bottom with dimming removed; its height is the container
		// plus the buttons, so 600 and 120 px give 720.
		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		// The height comes from views already laid out on screen, so this must run after the
		// profile layout has been measured.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				containerLayout.getHeight() + buttonsLayout.getHeight());
		dialog.show();
	}

	private void onPlayClicked() {
		// Starting a battle needs the loaded details, so the user is asked to wait until then.
		if (profileDetails == null) {
			UIUtil.showToast(this, R.string.wait_until_user_profile_to_display);
			return;
		}

		BattleManager.startBattle(ProfileActivity.this, profileDetails);
	}

	private void onChatClick() {
		// Chat needs oppObj, which exists only after a successful load.
		if (oppObj == null) {
			UIUtil.showToast(this, R.string.wait_until_user_profile_to_display);
			return;
		}

		ChatManager.openChat(this, oppObj);
	}

	private void cancelProfileAsyncTask() {
		// Only tasks that have not finished are cancelled and cleared; finished handles are kept
		// as they are.
		if (profileAsyncTask != null
				&& profileAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			profileAsyncTask.cancel(true);
			profileAsyncTask = null;
		}

		if (addWokerTask != null
				&& addWokerTask.getStatus() != AsyncTask.Status.FINISHED) {
			addWokerTask.cancel(true);
			addWokerTask = null;
		}

		// Runs on every call, even when there was no task to cancel.
		ChatManager.getInstance().killChatMsgTask();
	}

	@Override
	protected void onDestroy() {
		// Restores the purple spinner tint before the pending tasks are cancelled.
		if (headerProgress != null)
			headerProgress.getIndeterminateDrawable().setColorFilter(
					getResources().getColor(R.color.Purple),
					android.graphics.PorterDuff.Mode.MULTIPLY);
		cancelProfileAsyncTask();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When the "back_home_flag" extra is true, back goes to the main screen instead of popping
		// this activity.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("back_home_flag") && getIntent().getExtras().getBoolean("back_home_flag"))
			AppManager.openMainScreen(this, true);
		else
			super.onBackPressed();
	}

	@Override
	public void avatarUploaded() {
		// The avatar is reloaded only when the displayed profile is the logged-in user's own; this
		// overload takes no WOKerInfo.
		if (profileDetails != null && profileDetails.getUid() == UserManager.getUser().getId()) {
			AvatarManager.loadAvatar(ProfileActivity.this,
					avatarLayout, null,
					getResources().getDimensionPixelSize(
							R.dimen.header_main_avatar_width));
		}

	}

	@Override
	public String getScreenName() {
		return "profile";
	}
}
