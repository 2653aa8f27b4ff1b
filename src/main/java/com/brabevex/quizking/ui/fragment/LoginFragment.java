/*
 * Shows the welcome screen. When the device is online it waits 500 ms and then tries to log the
 * stored user in again, using the first method that matches (email, Facebook or Google); otherwise
 * it reveals the login buttons. The buttons open the sign-in or sign-up fragment, start a Facebook
 * login, or pass Google sign-in to the host activity. The fragment is itself the TaskCallback
 * handed to the automatic login calls, so their errors land in onError, which shows a toast and
 * reveals the buttons. onResume starts the timer and onPause cancels it; the timer thread posts
 * its work to the handler created in onCreate.
 */
package com.brabevex.quizking.ui.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brabevex.connectionlayer.controller.FacebookManager;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.core.TaskCallback;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.listener.SimpleAnimatorListener;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.common.ui.widget.ViewManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.ui.activity.LoginViewPagerActivity;
import com.brabevex.quizking.util.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * This class is responsible for user login and check user logged in or not. It's
 * welcome screen in this app.
 *
 */
public class LoginFragment extends BaseFragment
    implements View.OnClickListener, TaskCallback<String>
{
    /**
     * Delay between resuming on the splash state and the automatic login attempt.
     */
    private final int SPLASH_DELAY = 500; //in ms
    /**
     * Replaced on each startLoginTimer call, and cancelled and set to null in onPause, so at most
     * one automatic login is pending.
     */
    private Timer timer;
    /**
     * Created in onCreate on the main thread; the timer task posts through it so the login calls
     * and view changes run on the main thread, not the timer thread.
     */
    private Handler handler;
    private ImageView wokLogoIV, qkLogoIV;
    /**
     * Kept so that onResume does not open a second connection-error dialog while one is still
     * showing.
     */
    private Dialog errorDialog;
    private View btnsLayout;
    private ProgressBar pb;
    /**
     * Cancelled in onStop if it has not finished.
     */
    private AsyncTask<String, Void, String> task;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
    {
        View view =  inflater.inflate(R.layout.fragment_login, container, false);

        pb = (ProgressBar) view.findViewById(R.id.splash_progressBar);
        btnsLayout = view.findViewById(R.id.login_btns_layout);
        qkLogoIV = (ImageView) view.findViewById(R.id.qk_logo_IV);
        wokLogoIV = (ImageView) view.findViewById(R.id.wok_logo_IV);

        // Tints the indeterminate spinner purple by multiplying its colours with the colour
        // resource.
        pb.getIndeterminateDrawable().setColorFilter( getResources().getColor
            (R.color.Purple), PorterDuff.Mode.MULTIPLY);

        view.findViewById(R.id.login_btn).setOnClickListener(this);
        view.findViewById(R.id.signup_Btn).setOnClickListener(this);
        view.findViewById(R.id.FBLoginBtn).setOnClickListener(this);
        view.findViewById(R.id.sign_in_google).setOnClickListener(this);

        return view;
    }

    private void showLogin(){
        btnsLayout.setVisibility(View.VISIBLE);
        wokLogoIV.setVisibility(View.GONE);
        ((RelativeLayout.LayoutParams) qkLogoIV.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pb.setVisibility(View.GONE);
    }
    public static Fragment newInstance(){
        return new LoginFragment();
    }

    @Override
    public void onClick(View view)
    {
        if(view == null)
            return;
        switch(view.getId())
        {
            case R.id.login_btn:
                showFragment(FragmentFactory.WOKFragment.SIGN_IN);
                break;
            case R.id.signup_Btn:
                showFragment(FragmentFactory.WOKFragment.SIGN_UP);
                break;
            case R.id.FBLoginBtn:
                makeFBLogin();
                break;
            case R.id.sign_in_google:
                // Google sign-in is handed to the host activity only when it is a
                // LoginViewPagerActivity; in any other host this click does nothing.
                if(baseActivity instanceof LoginViewPagerActivity)
                    ((LoginViewPagerActivity)baseActivity).signByGoogle();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the Facebook manager, because its login flow was started with
        // this fragment and its result arrives here.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * this Method is responsible for fetching
     * user information.
     */
    private void makeFBLogin()
    {
        // The progress dialog stays up for the whole Facebook flow; every success and error path
        // below dismisses it.
        final ProgressDialog pDialog = QKDialogs.
            showProgressDialog(baseActivity);
        FacebookManager.getInstance().login(LoginFragment.this,
            new SimpleTaskCallback<UserBase>()
            {
                @Override
                public void onSuccess(UserBase userBase)
                {
                    // Facebook returned the user data, so this logs into the app backend with it;
                    // the success branch here only dismisses the dialog.
                    UserManager.loginFB(baseActivity, userBase, new SimpleTaskCallback<String>()
                    {
                        @Override
                        public void onSuccess(String object)
                        {
                            pDialog.dismiss();
                        }

                        @Override
                        public void onError(String errorCode)
                        {
                            // A backend failure shows the error code, falls back to the login
                            // buttons and then closes the dialog.
                            UIUtil.showToast(baseActivity, errorCode);
                            showLoginAnimation();
                            pDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onError(String errorMessage)
                {
                    // The Facebook step itself failed, so the backend login is never attempted.
                    UIUtil.showToast(baseActivity, errorMessage);
                    showLoginAnimation();
                    pDialog.dismiss();
                }
            });
    }

    /**
     * Show particular fragment in the login container.
     */
    private void showFragment(FragmentFactory.WOKFragment id){
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Animation for next fragment come in and out..
        transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
        // Tagged with the enum name, so the shown fragment can later be found by that tag.
        transaction.replace(R.id.login_frame_container, ViewManager.getFragment(getActivity(),id), id.name());
        transaction.commit();
    }

    private void startLoginTimer(){
        // Read once, when the timer is scheduled; the task uses this value even if the stored user
        // changes before it fires.
        final UserBase userBase = UserManager.getUser();
        // Cancels a pending timer, so repeated resumes do not schedule two automatic logins.
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();

        final TimerTask autoLoginTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay; in that case
                        // nothing runs.
                        if (isAdded()) {
                            // The checks run in this order and the first match picks the login
                            // method; a user that matches none of the three gets the login buttons
                            // instead.
                            if (UserManager.isLoginByEmail(userBase)) {
                                UserManager.login(baseActivity, userBase, LoginFragment.this);
                            } else if (UserManager.isLoginByFB(userBase)) {
                                UserManager.loginFB(baseActivity, userBase, LoginFragment.this);
                            } else if (UserManager.isLoginByGoogle(userBase)) {
                                UserManager.makeGoogleLogin(baseActivity, userBase, LoginFragment.this);
                            } else {
                                showLoginAnimation();
                            }
                        }
                    }
                });
            }
        };

        // One-shot: the task fires once, SPLASH_DELAY ms after scheduling.
        timer.schedule(autoLoginTask, SPLASH_DELAY);
    }

    private void showLoginAnimation(){
        // Any exception from the views or the animation is logged at debug level and swallowed.
        try {
            // Once the buttons are visible, later calls (for example from several error callbacks)
            // leave the layout as it is.
            if(btnsLayout.getVisibility() != View.VISIBLE) {
                moveViewToTop(qkLogoIV);
                wokLogoIV.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
            }
        }catch (Exception e){
            Timber.d("Login animation Exception");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops a pending automatic login when the screen goes away; setting it to null lets the
        // next resume create a fresh timer.
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When offline, no automatic login is tried on this resume; the error dialog's button
        // reveals the login buttons.
        if (!WOKUtils.isOnline(baseActivity)){
            if(errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = QKDialogs.showConnectionErrorDialog(baseActivity, R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginAnimation();
                    }
                });
            }
        }else if(btnsLayout.getVisibility() != View.VISIBLE){
            startLoginTimer();
        }
    }

    @Override
    public void onStop() {
        // Cancels an unfinished task before the fragment stops, then clears the reference.
        if(task != null && !task.getStatus().equals(AsyncTask.Status.FINISHED)){
            task.cancel(true);
            task = null;
        }
        super.onStop();
    }

    @Override
    public void onTaskStarted() {

    }

    private void moveViewToTop(View view){
        // If the view has not been measured yet, the height is 0 and the logo does not move,
        // though the buttons still appear when the animation ends.
        int logoHeight = view.getMeasuredHeight();
        // For example, a logo 200 px tall moves up by 90 px.
        int defaultDistanace = (int) (logoHeight * 0.45); // 45% of logo height

        // translationYBy is relative, so each call moves the logo a further distance up from where
        // it already is.
        view.animate().setDuration(1000).translationYBy(-defaultDistanace).
                setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animation can end after the fragment has been detached, so the view
                        // is only touched while it is still added.
                        if(isAdded()) {
                            btnsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onSuccess(String object) {

    }

    /**
     * Reached when an automatic login from the timer fails: it shows the error and falls back to
     * the login buttons.
     */
    @Override
    public void onError(String errorCode) {
        UIUtil.showToast(baseActivity, errorCode);
        showLoginAnimation();
    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void onFinishedWithServerMsg(String msgs) {

    }
}
