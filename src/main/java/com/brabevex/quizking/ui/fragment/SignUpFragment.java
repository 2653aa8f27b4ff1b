/*
 * Shows a registration form for first name, last name, email and two password fields, plus a terms
 * checkbox whose label carries clickable links. The register button and the Done or Enter key on
 * the repeat-password field both run registerUser. That method validates input in a fixed order,
 * then sends the new account through the user manager while a progress dialog is shown. Replies
 * come back through three callbacks, and each one closes the dialog first. Back swaps in the login
 * fragment, and focusing any field schedules a scroll of the form.
 */
package com.brabevex.quizking.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.common.ui.widget.ViewManager;
import com.brabevex.quizking.controller.UserManager;

public class SignUpFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
	private EditText firstNameET;
	private EditText lastNameET;
	private EditText emailET;
	private EditText passwordET;
	private EditText repeatPasswordET;
	private CheckBox checkbox;
	private ScrollView svSignupRootView;
	private View rootView;
	/**
	 * Label beside the checkbox; onCreateView builds its text from a resource string and makes its
	 * links clickable.
	 */
	private TextView tvTermsAndPrivacy;

    public static Fragment newInstance () {
        return new SignUpFragment();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Initialize view
		rootView = inflater.inflate(R.layout.fragment_signup, container, false);
		firstNameET = (EditText) rootView.findViewById(R.id.first_name_ET);
		lastNameET = (EditText) rootView.findViewById(R.id.last_name_ET);
		emailET = (EditText) rootView.findViewById(R.id.email_ET);
		passwordET = (EditText) rootView.findViewById(R.id.password_ET);
		repeatPasswordET = (EditText) rootView.findViewById(R.id.re_password_ET);
		passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The password variation alone switches the field to a monospace font, so the default
		// typeface is restored.
		passwordET.setTypeface(Typeface.DEFAULT);
		// Done is set only on the repeat field, so that is where the keyboard's submit action
		// appears.
		repeatPasswordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		checkbox = (CheckBox) rootView.findViewById(R.id.signup_checkbox);
		tvTermsAndPrivacy = (TextView) rootView.findViewById(R.id.tvTermsAndPrivacy);
		String strTermsOfServiceUrl = "http://quizwiki.example/en/terms-of-service";
		String strPrivacyPolicyUrl = "http://quizwiki.example/en/privacy-policy";
		// The two addresses fill the format placeholders of the resource string in order, and the
		// result is parsed as HTML so they become links.
		String fromHtml = String.format(baseActivity.getResources().getString(R.string.wok_signup_privacy),strTermsOfServiceUrl,strPrivacyPolicyUrl);
		// LinkMovementMethod is what makes the links in the parsed text respond to taps.
		tvTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		tvTermsAndPrivacy.setText(Html.fromHtml(fromHtml));


		svSignupRootView = (ScrollView) rootView.findViewById(R.id.signup_scroll_layout);
		firstNameET.setOnFocusChangeListener(this);
		lastNameET.setOnFocusChangeListener(this);
		emailET.setOnFocusChangeListener(this);
		passwordET.setOnFocusChangeListener(this);
		repeatPasswordET.setOnFocusChangeListener(this);
		// register listener
		((Button) rootView.findViewById(R.id.registerBtn)).setOnClickListener(this);
		repeatPasswordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// If triggered by an enter key, this is the event;
				// otherwise, this is null.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
					// Because && binds before ||, either a hardware Enter key event or the Done
					// action submits the form.
					registerUser();
				}
				// Returning false leaves the action unconsumed, so default handling still runs.
				return false;
			}
		});

		return rootView;
	}

    @Override
    public boolean onBackPressed() {
        // Back always replaces this form with the login screen and returns true.
        showMainLogin();
        return true;
    }

    @Override
	public void onClick(View view) {
		// The keyboard closes before the null check, so it closes even when no view is passed.
		CoreUtil.closeKeyboard(this.getActivity());
		if (view == null)
			return;
		switch (view.getId()) {
			case R.id.registerBtn:
				registerUser();
				break;
			default:
				break;
		}
	}

    private void showMainLogin () {
        FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.replace(R.id.login_frame_container, ViewManager.getFragment(baseActivity, FragmentFactory.WOKFragment.LOGIN), FragmentFactory.WOKFragment.LOGIN.name());
        // commitAllowingStateLoss lets the swap happen after the activity has saved its state,
        // where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }

	private void registerUser() {
		// Checks run in this order, and each failure shows a dialog and stops: terms accepted,
		// device online, the four main fields filled, passwords equal, and finally a valid email.
		if(!checkbox.isChecked()){
			QKDialogs.showMsgDialog(baseActivity, R.string.info, R.string.accept_terms_of_service_to_proceed);
			return;
		}
		if(!WOKUtils.isOnline(baseActivity)){
			QKDialogs.showMsgDialog(baseActivity, R.string.info, R.string.connection_error);
			return;
		}
		// The repeat field is not in the emptiness check; an empty repeat with a filled password
		// is caught by the equality check below.
		if (ViewManager.isEmpty(firstNameET,lastNameET,emailET,passwordET)) {
			QKDialogs.showMsgDialog(baseActivity, R.string.info, R.string.data_not_complete);
			return;
		}
		// Compares the raw text, while the stored password below is trimmed; for example "abc "
		// and "abc " match here, and "abc" is what gets stored.
		if (!passwordET.getText().toString().equals(repeatPasswordET.getText().toString())) {
			QKDialogs.showMsgDialog(baseActivity, R.string.info, R.string.password_not_matched);
			return;
		}
		UserBase userBase = new UserBase();
		userBase.setFirstName(firstNameET.getText().toString().trim());
		userBase.setLastName(lastNameET.getText().toString().trim());
		userBase.setEmail(emailET.getText().toString().trim());
		userBase.setLoginPassword(passwordET.getText().toString().trim());
		// The login hash combines the email and the trimmed password; it is computed before the
		// email check, so an invalid email still builds a user that is then discarded.
		userBase.setLoginHash(WOKUtils.md5LoginHash(userBase.getEmail(),userBase.getLoginPassword()));
		if(!WOKUtils.isValidEmail(userBase.getEmail())){
			QKDialogs.showMsgDialog(baseActivity,R.string.info,R.string.invalid_email);
			return;
		}
		// This dialog has its own title and message, and every callback below dismisses it.
		final ProgressDialog pb = ProgressDialog.show(baseActivity, getString(R.string.woker_register), getString(R.string.please_wait_while_creating_your_account));
		UserManager.register(baseActivity,userBase,new SimpleTaskCallback<String>(){

			@Override
			public void onSuccess(String result) {
				Dialogs.dismiss(baseActivity,pb);
			}

			// A server message closes the dialog and shows its text in a message dialog, whereas
			// errors get only a short toast.
			@Override
			public void onFinishedWithServerMsg(String message) {
				Dialogs.dismiss(baseActivity, pb);
				Dialogs.showMsgDialog(baseActivity,message);
			}

			@Override
			public void onError(String errorMsg) {
				Dialogs.dismiss(baseActivity,pb);
				CoreUtil.makeToast(baseActivity, errorMsg, Toast.LENGTH_SHORT);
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

					svSignupRootView.scrollTo(rootView.getRootView().getHeight(), rootView.getRootView().getWidth());
				}
			}, 800);
		}
	}
}
