/*
 * Hosts the login flow in its own frame, login_frame_container, and on each view creation puts a
 * screen there according to what that frame held before. An empty frame or a LoginFragment gets
 * LOGIN, while a SignInFragment or SignUpFragment gets its own screen again, so the step the user
 * was on is kept.
 */
package com.brabevex.quizking.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.widget.ViewManager;

public class LoginContainerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_container, container, false);

        Fragment fragment = ViewManager.getFragmentById(getActivity(), R.id.login_frame_container);

        // A fragment of any other type found in the frame matches no branch and is left in place.
        if (fragment == null || fragment instanceof LoginFragment) {
            ViewManager.updateContainer(getActivity(), R.id.login_frame_container, FragmentFactory.WOKFragment.LOGIN);
        } else if (fragment instanceof SignInFragment) {
            ViewManager.updateContainer(getActivity(), R.id.login_frame_container, FragmentFactory.WOKFragment.SIGN_IN);
        } else if (fragment instanceof SignUpFragment) {
            ViewManager.updateContainer(getActivity(), R.id.login_frame_container, FragmentFactory.WOKFragment.SIGN_UP);
        }
        return rootView;
    }

    public static Fragment getInstance() {
        return new LoginContainerFragment();
    }
}
