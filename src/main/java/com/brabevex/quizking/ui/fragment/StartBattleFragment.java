/*
 * Shows a screen for finding a quiz opponent. Four buttons lead to a random profile, a search, a
 * nearby map or friend invites, and shaking the device fetches a random opponent and starts a
 * battle at once. The accelerometer listener is created in onCreateView, registered in onResume
 * and removed in onPause, so shakes are detected only while the fragment is in the foreground. One
 * shared progress dialog covers the shake request and is closed on both result and error.
 */
package com.brabevex.quizking.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.corelibrary.listener.ShakeDetector;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.ProfileDetails;
import com.brabevex.quizking.util.ApiURL;

public class StartBattleFragment extends BaseFragment implements View.OnClickListener, ShakeDetector.OnShakeListener {


	private Button randWOKBtn;
	private Button searchWOKBtn;
	private Button fbWOKBtn;
	private Button nearbyMapBtn;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	/**
	 * Built once in onCreateView and reused for every shake; it is not cancelable, so only the
	 * request callbacks close it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_start_battle, container, false);
		searchWOKBtn = ((Button) rootView.findViewById(R.id.searchWOKersBtn));
		randWOKBtn = (Button) rootView.findViewById(R.id.randWOKersBtn);
		fbWOKBtn = (Button) rootView.findViewById(R.id.fb_friends_Btn);
		nearbyMapBtn = (Button) rootView.findViewById(R.id.nearby_btn);


		// Assign listeners
		searchWOKBtn.setOnClickListener(this);
		randWOKBtn.setOnClickListener(this);
		nearbyMapBtn.setOnClickListener(this);
		fbWOKBtn.setOnClickListener(this);

		progressDialog = new ProgressDialog(baseActivity);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// ShakeDetector initialization
		mSensorManager = (SensorManager) baseActivity.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The detector reports shakes back to this fragment, and it receives sensor events only
		// between onResume and onPause.
		mShakeDetector = new ShakeDetector(this);

		return rootView;
	}

    @Override
    public void onSwipeRight() {
        // A right swipe returns to the main screen with the right-push animation.
        baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.MAIN_SCREEN, R.animator.push_right_in, R.animator.push_right_out);
    }

    @Override
	public void onShake() {
		onShakeLoading();
		final APIManager apiManager = APIManager.build(ApiURL.USER_PROFILE_RAND, APIVersion.API_2_7);
		// The type token tells Gson to parse the reply as a BaseHttpResponse holding
		// ProfileDetails, with no second payload.
		TypeToken<BaseHttpResponse<ProfileDetails, Void>> typeToken = new TypeToken<BaseHttpResponse<ProfileDetails, Void>>() {};
		apiManager.setGsonType(typeToken.getType());
		// The random button sends the same request with the "me" parameter but shows the profile
		// instead of starting a battle.
		URLUtil.setUrlParam(apiManager, "me");
		baseActivity.executeAPI(apiManager, new SimpleRequestResult<ProfileDetails, Void>() {

			@Override
			public void onResult(BaseHttpResponse<ProfileDetails, Void> result) {
				try {
					// A battle starts only when the response reports data; the finally block
					// closes the dialog even if that check or the battle start throws.
					if (result.isDoneData()) {
						BattleManager.startBattle(baseActivity, result.getData());
					}
				}
				finally {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(String errorMsg) {
				progressDialog.dismiss();
			}
		});
	}

	private void onShakeLoading() {
		// show runs first so the dialog builds its standard layout, which setContentView then
		// replaces with a bare purple-tinted spinner on a transparent window; content set before
		// show would be replaced when the dialog creates that layout.
		progressDialog.show();
		ProgressBar bar = new ProgressBar(baseActivity);
		bar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple), PorterDuff.Mode.MULTIPLY);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.setContentView(bar);
	}

	@Override
	public void onClick(View view) {
		// Ids not listed here are ignored; the nearby map opens in a separate activity, while
		// search and invites replace this fragment with a left-push animation.
		switch (view.getId()) {
			case R.id.randWOKersBtn:
				APIManager apiManager = APIManager.build(ApiURL.USER_PROFILE_RAND, APIVersion.API_2_7);
				URLUtil.setUrlParam(apiManager, "me");
				UserManager.showUserProfile(baseActivity, apiManager);
				break;
			case R.id.searchWOKersBtn:
				baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.SEARCH_WOKERS, R.animator.push_left_in, R.animator.push_left_out);
				break;
			case R.id.nearby_btn:
				baseActivity.startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.NEARBY_WOKERS);
				break;
			case R.id.fb_friends_Btn:
				baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.INVITE_FRIENDS, R.animator.push_left_in, R.animator.push_left_out);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// SENSOR_DELAY_UI sets the sampling rate; unregistering in onPause stops sensor delivery
		// while the screen is hidden.
		mSensorManager.registerListener(mShakeDetector, mAccelerometer,  SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		mSensorManager.unregisterListener(mShakeDetector);
		super.onPause();
	}
}
