/*
 * Help menu with three buttons: instructions swaps the current screen for the INSTRUCTIONS
 * fragment inside the app, the FAQ button opens a web page in an external viewer, and email
 * support passes this fragment to UIUtil.sendEmail. One onClick routes all three by view id, and a
 * right swipe goes back through the hosting activity.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.util.UIUtil;

public class INeedHelpFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private Button btnHelpEmailSupport, btnHelpFaq, btnHelpInstructions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_i_need_help, container, false);
        init();
        return rootView;
    }

    @Override
    public void onSwipeRight() {
        baseActivity.onBackPressed();
    }

    /**
     * Listeners are attached here, right after inflation in onCreateView, so every button reports
     * to onClick; any other id reaching onClick is ignored.
     */
    private void init() {
        btnHelpInstructions = rootView.findViewById(R.id.btnHelpInstructions);
        btnHelpInstructions.setOnClickListener(this);
        btnHelpFaq = rootView.findViewById(R.id.btnHelpFaq);
        btnHelpFaq.setOnClickListener(this);
        btnHelpEmailSupport = rootView.findViewById(R.id.btnHelpEmailSupport);
        btnHelpEmailSupport.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnHelpInstructions:
                onInstructionsClick();
                break;
            case R.id.btnHelpFaq:
                onFaq();
                break;
            case R.id.btnHelpEmailSupport:
                UIUtil.sendEmail(this);
                break;
        }
    }

    private void onFaq() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-trivia.example/en/help-faq"));
        startActivity(intent);
    }

    private void onInstructionsClick() {
        // The same push_left_in and push_left_out pair is used by LanguageFragment for its forward
        // moves, so these transitions look alike.
        baseActivity.updateCurrentFragment(FragmentFactory.WOKFragment.INSTRUCTIONS, R.animator.push_left_in, R.animator.push_left_out);
    }
}
