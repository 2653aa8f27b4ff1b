/*
 * Shows a sign-in form that takes an email or alias plus a password and sends a login request
 * built from them. Button taps, the Done or Enter key on the password field, and field focus
 * changes each lead to one of a few private handlers. doSignin checks connectivity and input,
 * hashes the credentials and calls the user manager. The forgot-password button opens a web page,
 * and back swaps in the login fragment. The views are looked up once in onCreateView and kept in
 * fields so the listeners and the delayed scroll tasks can reach them later.
 */
package com.brabevex.quizking.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.common.ui.widget.ViewManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.util.UIUtil;

public class SignInFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Kept so the delayed focus task can scroll the form; rootView supplies the window size used
	 * as the scroll target.
	 */
	private ScrollView svSigninRootView;
	private View rootView;
	private EditText emailET;
	private EditText passwordET;

    public static Fragment newInstance () {
        return new SignInFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Clears the fullscreen flag on the host window before the fragment's own setup runs, so
		// the form shows with the status bar visible.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_signin, container, false);
		// Initialize view
		emailET = (EditText) rootView.findViewById(R.id.email_ET);
		passwordET = (EditText) rootView.findViewById(R.id.password_ET);
		// The password variation alone switches the field to a monospace font, so the default
		// typeface is set back right after it.
		passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordET.setTypeface(Typeface.DEFAULT);
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// register a button listener
		((Button) rootView.findViewById(R.id.signin_Btn)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.signin_forgot_pwd)).setOnClickListener(this);
		svSigninRootView = (ScrollView) rootView.findViewById(R.id.svSigninRootView);
		emailET.setOnFocusChangeListener(this);
		passwordET.setOnFocusChangeListener(this);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// If triggered by an enter key, this is the event;
			    // otherwise, this is null.
			    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
			        // Because && binds tighter than ||, this fires for either a hardware Enter key
			        // event or the IME Done action; Done from the soft keyboard arrives with a
			        // null event.
			        doSignin();
			    }
			    // Returning false leaves the action unconsumed, so the framework's default
			    // handling for it still runs.
			    return false;
			}
		});
		return rootView;
	}

    @Override
    public boolean onBackPressed() {
        // Back always replaces this form with the login screen and returns true, whatever has been
        // typed.
        showMainLogin();
        return true;
    }

	@Override
	public void onClick(View view) {
		// The keyboard is closed before the null check, so it closes even when no view is passed.
		CoreUtil.closeKeyboard(this.getActivity());
		if (view == null)
			return;
		switch (view.getId()) {
			case R.id.signin_Btn:
				doSignin();
				break;
			case R.id.signin_forgot_pwd:
				showForgetPwdActivity();
				break;
			default:
				break;
		}
	}

	private void showForgetPwdActivity () {
		// An implicit view intent, so the page opens in whichever app handles web addresses, such
		// as a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.quizsite.example/quiz/2_5/forget_password"));
		baseActivity.startActivity(intent);
	}

    private void showMainLogin () {
        final FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.login_frame_container, ViewManager.getFragment(baseActivity, FragmentFactory.WOKFragment.LOGIN), FragmentFactory.WOKFragment.LOGIN.name());
        // commitAllowingStateLoss lets the swap happen after the activity has saved its state,
        // where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

	private void doSignin() {
		// Connectivity is checked first and then that neither field is empty; either failure stops
		// before any request is built.
		if(!WOKUtils.isOnline(baseActivity)){
			UIUtil.showToast(baseActivity, R.string.connection_error);
			return;
		}
		if (ViewManager.isEmpty(emailET,passwordET)) {
			QKDialogs.showMsgDialog(baseActivity, R.string.info, R.string.data_not_complete);
			return;
		}
		UserBase userBase = new UserBase();
		// The password is hashed first, and that hash, not the typed text, feeds the login hash
		// below.
		userBase.setLoginPassword(WOKUtils.md5LoginPassword(passwordET.getText().toString().trim()));

		if (WOKUtils.isValidEmail(emailET.getText().toString().trim())) {
			userBase.setEmail(emailET.getText().toString().trim());
			userBase.setLoginHash(WOKUtils.md5LoginPasswordHashed(userBase.getEmail(), userBase.getLoginPassword()));

		}
		else {
			userBase.setAlias(emailET.getText().toString().trim());
			userBase.setLoginHash(WOKUtils.md5LoginPasswordHashed(userBase.getAlias(), userBase.getLoginPassword()));


		}
		final ProgressDialog pd = QKDialogs.showProgressDialog(baseActivity);
		UserManager.login(baseActivity, userBase, new SimpleTaskCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Success only dismisses the progress dialog; nothing else happens in this
				// fragment.
				pd.dismiss();

			}

			@Override
			public void onError(String errorMsg) {
				UIUtil.showToast(baseActivity, errorMsg);
				pd.dismiss();
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (hasFocus) {

			// Scroll the form once the keyboard has had time to appear
			v.postDelayed(new Runnable() {

				@Override
				public void run() {

					// The root height goes in as x and the root width as y; ScrollView clamps both
					// to its scroll range, so with a 1080-wide root and 600 px of range the form
					// ends at y 600, its bottom.
					svSigninRootView.scrollTo(rootView.getRootView().getHeight(), rootView.getRootView().getWidth());
				}
			}, 800);
		}
	}
}
