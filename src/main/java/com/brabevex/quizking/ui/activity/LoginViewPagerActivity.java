/*
 * Runs the login screen: a pager whose first page holds the login, sign-in and sign-up fragments
 * and whose other pages show help slides from two resource arrays. onCreate also reads an incoming
 * deep link, storing a profile id or a battle to review. It also sets up a Google sign-in client
 * and signs that client out when the intent marks a logout. signByGoogle launches Google's sign-in
 * flow, and onActivityResult hands the result to handleSignInResult. A signed-in account is turned
 * into a UserBase and sent to UserManager, with this activity as the callback that hides the
 * progress again. Back presses step from a help page to the first page, then to the login
 * fragment, then out.
 */
package com.brabevex.quizking.ui.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brabevex.connectionlayer.core.TaskCallback;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.CustomViewPager;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.widget.ViewManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.PushNotificationManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.realm.Battle;
import com.brabevex.quizking.realm.BattleStatus;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.ui.fragment.HelpFragment;
import com.brabevex.quizking.ui.fragment.LoginContainerFragment;
import com.brabevex.quizking.ui.fragment.LoginFragment;
import com.brabevex.quizking.ui.fragment.SignInFragment;
import com.brabevex.quizking.ui.fragment.SignUpFragment;
import com.brabevex.quizking.util.GPUtils;

import me.relex.circleindicator.CircleIndicator;

import timber.log.Timber;

public class LoginViewPagerActivity extends BaseActivity implements TaskCallback<String> {

    private CustomViewPager pager;
    /**
     * One login page plus eleven help pages; help pages 1 to 11 read entries 0 to 10 of each help
     * array.
     */
    private static final int PAGES_COUNT = 12;
    /**
     * Obtained in onCreate and recycled in onDestroy; the adapter reads resource ids from both
     * arrays while it builds the help pages.
     */
    private TypedArray helpTextIds;
    private TypedArray helpImageIds;
    /**
     * Request code that routes the Google sign-in result back to onActivityResult.
     */
    private static final int RC_SIGN_IN = 273;
    private GoogleSignInClient mGoogleSignInClient;
    private CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseActivity.setStopTransition(true);
        super.onCreate(savedInstanceState);
        PushNotificationManager.handlePushNotification(this);
        setContentView(R.layout.viewpager_login);
        helpTextIds = getResources().obtainTypedArray(R.array.help_text_ids);
        helpImageIds = getResources().obtainTypedArray(R.array.help_images_ids);
        pager = (CustomViewPager) findViewById(R.id.viewPager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(pager);


        // Swiping back past the first page while sign-in or sign-up is shown swaps in the login
        // fragment with the push-right animations; any other fragment is left in place.
        pager.setOnSwipeOutListener(new CustomViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.login_frame_container);
                if (f instanceof SignInFragment || f instanceof SignUpFragment) {
                    FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
                    fts.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                    fts.replace(R.id.login_frame_container, ViewManager.getFragment(LoginViewPagerActivity.this, FragmentFactory.WOKFragment.LOGIN),
                            FragmentFactory.WOKFragment.LOGIN.name());
                    // commitAllowingStateLoss lets the swap go through even after the activity's
                    // state has been saved, where commit would throw.
                    fts.commitAllowingStateLoss();
                }
            }

            @Override
            public void onSwipeOutAtEnd() {
            }
        });

        // The link's host picks the action: "profile" stores the woker_id parameter and "review"
        // builds a Battle for BattleManager; any other host is ignored.
        if (getIntent() != null && getIntent().getData() != null) {
            Uri u = getIntent().getData();
            String scheme = u.getScheme();
            String host = u.getHost();
            String query = u.getQuery();
            Timber.d(scheme);
            Timber.d(host);
            Timber.d(query);

            if (host != null) {
                switch (host) {
                    case "profile":
                        UserManager.setWokerId(u.getQueryParameter("woker_id"));
                        break;
                    case "review": {
                        try {
                            // A missing or non-numeric opp_id or battle_id makes parseLong throw
                            // NumberFormatException, which only logs the query and skips the
                            // review.
                            long oppId = Long.parseLong(u.getQueryParameter("opp_id"));
                            long battleID = Long.parseLong(u.getQueryParameter("battle_id"));

                            WOKerInfo opp = new WOKerInfo();
                            opp.setId(oppId);
                            opp.setFirstName(u.getQueryParameter("opp_name"));

                            // Boolean.valueOf gives true only for "true", ignoring case, so a
                            // missing or different value marks the battle ONGOING;
                            // is_battle_finished=TRUE gives FINISHED.
                            boolean isFinished = Boolean.valueOf(u.getQueryParameter("is_battle_finished"));
                            // The battle and opponent built here are plain objects that hold only
                            // the link's ids, the opponent's name and the status.
                            Battle battleModel = new Battle(battleID);
                            battleModel.setOpponent(opp);
                            battleModel.setBattleStatus(isFinished ? BattleStatus.FINISHED : BattleStatus.ONGOING);
                            BattleManager.getInstance().setNotificationBattle(battleModel);
                        } catch (NumberFormatException e) {
                            Timber.w("Invalid review link: %s", query);
                        }
                    }
                    break;

                }
            }
        }

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // When the logout extra is set and Play Services are available, the Google client is
        // signed out, which clears the account it last signed in with; the completion listener
        // only logs.
        if (isLoggedOut() && GPUtils.checkPlayServices(LoginViewPagerActivity.this, false)) {
            //Force over to sign out
            mGoogleSignInClient.signOut().addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Timber.w("LoggedOut : Oky");
                        }
                    });
        }
    }

    /**
     * True only when the intent carries the "com.brabevex.logout" extra set to true; a missing
     * intent or extra counts as not logged out.
     */
    private boolean isLoggedOut() {
        return getIntent() != null && getIntent().getBooleanExtra("com.brabevex.logout", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The arrays are recycled after super.onDestroy, and the adapter must not read them after
        // this point.
        helpTextIds.recycle();
        helpImageIds.recycle();
    }


    @Override
    public void onSoftKeyOpened() {
        // The dot indicator is hidden while the soft keyboard is open and is shown again when the
        // keyboard closes.
        indicator.setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyClosed() {
        indicator.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes are handled. The sign-in result goes to handleSignInResult, and a Play
        // Services resolution retries signByGoogle on RESULT_OK or otherwise shows a failure
        // toast; other codes are ignored.
        switch (requestCode) {
            case RC_SIGN_IN:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
            case GPUtils.PLAY_SERVICES_RESOLUTION_REQUEST:
                if (resultCode == RESULT_OK)
                    //Reconnection
                    signByGoogle();
                else
                    CoreUtil.makeToast(this, R.string.google_login_failed, Toast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * A failed sign-in is only logged. Without an account the progress shown by signByGoogle is
     * hidden again.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            // getResult rethrows a failed sign-in as ApiException, and the catch below logs its
            // status code.
            GoogleSignInAccount acct = completedTask.getResult(ApiException.class);

            // Signed in successfully
            if (acct != null)
                signByGoogle(acct);
            else
                showCentralProgress(false);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Timber.w("signInResult:failed code=%s", e.getStatusCode());
            showCentralProgress(false);
        }
    }


    /**
     * Does nothing when the Play Services check fails. Otherwise it shows the central progress and
     * starts Google's sign-in screen, whose result comes back under RC_SIGN_IN. The progress stays
     * visible until handleSignInResult or one of the TaskCallback methods hides it.
     */
    public void signByGoogle() {
        if (GPUtils.checkPlayServices(LoginViewPagerActivity.this)) {
            showCentralProgress(true);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * Copies the account's Google id, ID token, given and family names and email into a UserBase,
     * with the ID token stored as the access token. UserManager reports back through this
     * activity's TaskCallback methods.
     */
    private void signByGoogle(GoogleSignInAccount acct) {
        UserBase user = new UserBase();
        user.setGoogleID(acct.getId());
        user.setAccessToken(acct.getIdToken());
        user.setFirstName(acct.getGivenName());
        user.setLastName(acct.getFamilyName());
        user.setEmail(acct.getEmail());

        Timber.w("Login Id=%s", acct.getId());
        UserManager.makeGoogleLogin(this, user, this);
    }

    @Override
    public void onTaskStarted() {


    }

    @Override
    public void onSuccess(String taskName) {
        // Success, a server message and an error all hide the central progress; the message case
        // also shows the text in a dialog and the error case in a short toast.
        showCentralProgress(false);

    }

    @Override
    public void onFinishedWithServerMsg(String msg) {
        Dialogs.showMsgDialog(this, msg, false, null);
        showCentralProgress(false);
    }

    @Override
    public void onError(String errorTitle) {
        CoreUtil.makeToast(this, errorTitle, Toast.LENGTH_SHORT);
        showCentralProgress(false);
    }

    @Override
    public void onTaskFinished() {

    }


    @Override
    public void onBackPressed() {

        // From any help page, back goes to page 0. On page 0 it goes from sign-in or sign-up to
        // the login fragment, and only from the login fragment does it leave the activity. For
        // example, on help page 4 with sign-up in the frame, leaving takes three presses.
        if (pager != null) {
            Fragment fragment = getCurrentFragment();
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0);
            } else if (!(fragment instanceof LoginFragment)) {
                ViewManager.updateContainer(this, R.id.login_frame_container, FragmentFactory.WOKFragment.LOGIN);
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();

    }

    @Override
    public Fragment getCurrentFragment() {
        // Returns the fragment in the login frame on page 0, whatever page the pager currently
        // shows.
        return getSupportFragmentManager().findFragmentById(R.id.login_frame_container);
    }

    @Override
    public String getScreenName() {
        return "login";
    }

    /**
     * Page 0 is the login container, and each page n from 1 upward is a help page built from entry
     * n - 1 of both help arrays.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {

            if (pos == 0)
                return LoginContainerFragment.getInstance();

            // Shifts past the login page, so pager position 5 reads entry 4 of each help array; a
            // missing entry gives a resource id of -1.
            pos = pos - 1;

            return HelpFragment.getInstance(helpTextIds.getResourceId(pos, -1), helpImageIds.getResourceId(pos, -1), true);
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }

    }
}
