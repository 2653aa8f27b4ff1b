/*
 * Lets the user pick which language setting to change: one button opens the APP_LANGUAGE screen
 * and the other the QUESTION_LANGUAGE screen, both through the hosting activity's
 * updateCurrentFragment with the push-left animators.
 */
package com.brabevex.quizking.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;

public class LanguageFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_language, container, false);
        ((Button) rootView.findViewById(R.id.app_lang_btn)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.question_lang_btn)).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.app_lang_btn:
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.APP_LANGUAGE, R.animator.push_left_in, R.animator.push_left_out);
                break;
            case R.id.question_lang_btn:
                baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.QUESTION_LANGUAGE, R.animator.push_left_in, R.animator.push_left_out);
                break;
        }
    }
}
