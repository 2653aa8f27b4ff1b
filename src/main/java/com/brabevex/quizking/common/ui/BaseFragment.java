package com.brabevex.quizking.common.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brabevex.quizking.R;

/**
 * This class handles notifying BaseActivity from Fragments.
 *
 */

public abstract class BaseFragment extends Fragment {


    protected BaseActivity baseActivity;
    private static Bundle extras;


    protected Bundle getBundle() {
        return extras;
    }

    protected void setBundle(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity) getActivity();
        onLogScreenEvent(getScreenName());
    }

    private String getScreenName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Default screen event processor
     *
     * @param eventName the name of the screen
     *                  <p/>
     *                  Override it to change how the screen event is logged.
     */
    protected void onLogScreenEvent(String eventName) {
        baseActivity.onLogScreenEvent(eventName);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        baseActivity.setupSwipeAction();
    }

    /**
     * Uses the push-right animations while a fragment is being popped from the back stack.
     *
     * @param transit
     * @param enter
     * @param nextAnim
     * @return
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation a = null;
        if (enter) {
            a = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_right_in);

        } else {
            a = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.push_right_out);

        }
        if (baseActivity.isPopFragment())
            return a;
        else
            return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (baseActivity instanceof MainActivitySubHeader && baseActivity.getFragmentType() != null) {
            ((MainActivitySubHeader) baseActivity).setHeaderTitle(baseActivity.getFragmentType().getTitle(baseActivity));
        }
    }

    public void onSwipeRight() {
        baseActivity.onBackPressed();
    }

    protected boolean isActivityDestroyed() {
        return baseActivity == null || baseActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && baseActivity.isDestroyed();
    }

    public void onSwipeLeft() {

    }

    public void popup() {
        if (baseActivity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
            baseActivity.popFragmentType();
            baseActivity.setPopFragment(true);
            baseActivity.getSupportFragmentManager().popBackStackImmediate();
            baseActivity.setPopFragment(false);
        }
    }

    public void onBackFragment() {

    }

    public boolean onBackPressed() {
        return false;
    }

    public void showPageLoading(boolean isShow) {
        if (baseActivity instanceof BaseNavDrawer) {
            ((BaseNavDrawer) baseActivity).showLoading(isShow);
        }
    }

    public void onSoftKeyOpened() {
    }

    public void onSoftKeyClosed() {
    }

    public static class AdFragment extends Fragment {
        private AdView mAdView;

        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);

            // Gets the ad view from the fragment's layout.
            mAdView = (AdView) getView().findViewById(R.id.adView);

            // Create an ad request with a test device registered.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for the fragment that shows an ad.
            return inflater.inflate(R.layout.fragment_ad, container, false);
        }

        /**
         * Called when leaving the activity
         */
        @Override
        public void onPause() {
            if (mAdView != null) {
                mAdView.pause();
            }
            super.onPause();
        }

        /**
         * Called when returning to the activity
         */
        @Override
        public void onResume() {
            super.onResume();
            if (mAdView != null) {
                mAdView.resume();
            }
        }

        /**
         * Called before the activity is destroyed
         */
        @Override
        public void onDestroy() {
            if (mAdView != null) {
                mAdView.destroy();
            }
            super.onDestroy();
        }

    }
}
