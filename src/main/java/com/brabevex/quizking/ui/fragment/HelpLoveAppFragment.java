/*
 * Offers three buttons that each promote the app outside it: one opens the store listing through a
 * view intent, one hands a fixed message and the same listing address to SharingManager for
 * Twitter, and one builds a Facebook link share. Clicks from all three buttons reach the single
 * onClick, which routes them by view id. A right swipe goes back through the hosting activity.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.brabevex.connectionlayer.controller.FacebookManager;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.corelibrary.controller.SharingManager;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.util.UIUtil;

public class HelpLoveAppFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Button btnRate, btnShareOnFacebook, btnShareOnTwitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help_love_app, container, false);
        init();
        return rootView;
    }

    @Override
    public void onSwipeRight() {
        baseActivity.onBackPressed();
    }

    /**
     * Runs from onCreateView after rootView is inflated, so the three ids must exist in that
     * layout for findViewById to return the buttons that get this fragment as their listener.
     */
    private void init() {
        btnRate = rootView.findViewById(R.id.rate_btn);
        btnRate.setOnClickListener(this);
        btnShareOnFacebook = rootView.findViewById(R.id.fb_share_btn);
        btnShareOnFacebook.setOnClickListener(this);
        btnShareOnTwitter = rootView.findViewById(R.id.twitter_share_btn);
        btnShareOnTwitter.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id that matches none of the cases falls through with no action.
        switch (view.getId()) {
            case R.id.fb_share_btn:
                onShareOnFacebook();
                break;
            case R.id.rate_btn:
                rateApp();
                break;
            case R.id.twitter_share_btn:
                onShareOnTwitter();
                break;
        }
    }

    private void rateApp() {
        // Any installed app that handles ACTION_VIEW for an https address can take this intent, so
        // the chooser depends on what the device has.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.brabevex.quizking")));
    }

    private void onShareOnTwitter() {
        SharingManager.shareOnTwitter(baseActivity, "Quiz King is a great competition App",
                "https://play.google.com/store/apps/details?id=com.brabevex.quizking");
    }

    private void onShareOnFacebook() {
        // Title and description come from string resources, so they follow the device locale,
        // while the link is the same store listing used by the other two buttons.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentDescription(getString(R.string.facebook_share_description))
                .setContentTitle(getString(R.string.facebook_share_caption))
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.brabevex.quizking"))
                .build();
        // Only a successful share gives feedback, a toast; an error passed to onError shows
        // nothing to the user.
        FacebookManager.getInstance().share(baseActivity, content, new SimpleTaskCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                UIUtil.showToast(baseActivity, R.string.published_successfuly);
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
    }
}
