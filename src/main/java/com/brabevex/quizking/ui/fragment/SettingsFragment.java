/*
 * Builds the main settings screen: six buttons, three text views with links and an app version
 * label. onClick sends profile editing and question creation to a new MainActivitySubHeader
 * activity with a fragment id, swaps the current fragment in place with slide-left animations for
 * password, language and help, and passes logout to UserManager. Accounts that carry a Facebook ID
 * do not see the change-password button. newInstance returns a plain instance with no arguments.
 */
package com.brabevex.quizking.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.controller.UserManager;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        Button editProfileBtn = (Button) rootView.findViewById(R.id.edit_profile_btn);
        editProfileBtn.setOnClickListener(this);

        Button changePasswordBtn = (Button) rootView.findViewById(R.id.change_password_btn);
        changePasswordBtn.setOnClickListener(this);

        Button lng_settingBtn = (Button) rootView.findViewById(R.id.lang_setting_btn);
        lng_settingBtn.setOnClickListener(this);

        Button logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
        logoutBtn.setOnClickListener(this);

        Button createQuestionBtn = (Button) rootView.findViewById(R.id.create_question_btn);
        createQuestionBtn.setOnClickListener(this);

        Button helpBtn = (Button) rootView.findViewById(R.id.help_btn);
        helpBtn.setOnClickListener(this);

        // Reads the current user while the view is built; any non-null Facebook ID hides the
        // change-password button, so onClick cannot receive its id.
        if (UserManager.getUser().getFacebookID() != null) {
            changePasswordBtn.setVisibility(View.GONE);
        }

        TextView tvTermsAndPrivacy = (TextView) rootView.findViewById(R.id.tvTermsAndPrivacy);

        // String.format puts the two page addresses into the placeholders of the string resource,
        // Html.fromHtml turns the markup into link spans, and LinkMovementMethod makes those spans
        // respond to taps.
        String termsAndPrivacy = String.format(getResources().getString(R.string.wok_terms_privacy_settings),
                "http://quizapp.example/terms-of-service", "http://quizapp.example/privacy-policy");
        tvTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsAndPrivacy.setText(Html.fromHtml(termsAndPrivacy));

        TextView tvContentLicense = (TextView) rootView.findViewById(R.id.wikipedia_content_License_tv);

        // Uses the same format, parse and link steps as the terms text, with a single address for
        // the content licence.
        String contentLicense = String.format(getResources().getString(R.string.wikipedia_content_License), "https://en.m.wikipedia.org/wiki/Wikipedia:Text_of_Creative_Commons_Attribution-ShareAlike_3.0_Unported_License");
        tvContentLicense.setMovementMethod(LinkMovementMethod.getInstance());
        tvContentLicense.setText(Html.fromHtml(contentLicense));


        TextView tvImageLicense = (TextView) rootView.findViewById(R.id.wikipedia_image_License_tv);

        // Uses the same steps again, with one address for the image licence.
        String imageLicense = String.format(getResources().getString(R.string.wikipedia_License), "https://creativecommons.org/licenses/by-sa/3.0");
        tvImageLicense.setMovementMethod(LinkMovementMethod.getInstance());
        tvImageLicense.setText(Html.fromHtml(imageLicense));


        TextView tvWOKVersion = (TextView) rootView.findViewById(R.id.setting_app_version_tv);
        // The version text comes from WOKUtils here.
        tvWOKVersion.setText(WOKUtils.getAppVersion(baseActivity));
        return rootView;
    }


    @Override
    public void onClick(View v) {
        // A null view is ignored before its id is read.
        if (v == null)
            return;

        switch (v.getId()) {
            case R.id.edit_profile_btn:
                // Opens a separate MainActivitySubHeader activity that shows the fragment for the
                // given id, rather than replacing this screen in place.
                baseActivity.startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.EDIT_USER_PROFILE);
                break;

            case R.id.change_password_btn:
                // Replaces the current fragment with slide-left animations; the language and help
                // cases below work the same way.
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.CHANGE_PASSWORD, R.animator.push_left_in, R.animator.push_left_out);
                break;

            case R.id.lang_setting_btn:
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.LANGUAGE, R.animator.push_left_in, R.animator.push_left_out);
                break;

            case R.id.logout_btn:
                logout();
                break;
            case R.id.create_question_btn:
                baseActivity.startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.CREATE_QUESTION);
                break;
            case R.id.help_btn:
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.SETTINGS_HELP, R.animator.push_left_in, R.animator.push_left_out);
                break;
        }
    }

    /**
     * Hands logout to UserManager together with the host activity.
     */
    private void logout() {
        UserManager.logout(baseActivity);
    }

    /**
     * Returns a new instance with no arguments set.
     */
    public static Fragment newInstance() {
        return new SettingsFragment();
    }
}
