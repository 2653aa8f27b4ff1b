/*
 * Shows the help part of settings: three buttons and an app version label. Two of the buttons
 * replace the current fragment in place with slide-left animations, and the comments button hands
 * this fragment to UIUtil.sendEmail. The version label reads versionName from the package
 * manager's entry for the app's own package.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.util.UIUtil;

public class SettingHelpFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting_help, container, false);

        Button loveBtn = (Button) rootView.findViewById(R.id.love_btn);
        loveBtn.setOnClickListener(this);
        Button commentsBtn = (Button) rootView.findViewById(R.id.comments_btn);
        commentsBtn.setOnClickListener(this);
        Button helpBtn = (Button) rootView.findViewById(R.id.help_btn);
        helpBtn.setOnClickListener(this);


        //version of app
        TextView versionTV = (TextView) rootView.findViewById(R.id.versionTV);

        // Looks up the app's own package with no extra flags; if the lookup throws, the label
        // keeps whatever text the layout gives it.
        try {
            PackageInfo pInfo = baseActivity.getPackageManager().getPackageInfo(baseActivity.getPackageName(), 0);
            versionTV.setText("Version: " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; nothing in this fragment reads the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Any click from a view with another id falls through and does nothing.
        switch (v.getId()) {
            case R.id.love_btn:
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.HELP_LOVE, R.animator.push_left_in, R.animator.push_left_out);
                break;
            case R.id.comments_btn:
                UIUtil.sendEmail(this);
                break;
            case R.id.help_btn:
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.I_NEED_HELP, R.animator.push_left_in, R.animator.push_left_out);
                break;
        }
    }


}
