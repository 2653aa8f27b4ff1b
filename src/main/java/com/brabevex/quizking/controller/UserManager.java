/*
 * Manages the logged-in user's lifecycle. The email, Facebook and Google login flows and sign-up
 * each check connectivity, send a request through the hosting BaseActivity, copy request-side
 * credentials onto the user the server returns, and hand it to saveUser. saveUser stores the user
 * in Realm, resets and refreshes the stored header data, then starts the app. Profile updates,
 * location refresh and password reset follow the same request-then-callback pattern and report
 * through TaskCallback. Logout clears shared preferences, notifications, both Realm helpers and
 * the activity stack before opening the login screen, and the remaining static helpers open
 * profile or main screens or build user objects from profile details.
 */
package com.brabevex.quizking.controller;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.controller.FacebookManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.core.TaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.WOKerCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.realm.Location;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.model.ProfileDetails;
import com.brabevex.quizking.model.QKLoginModel;
import com.brabevex.quizking.realm.QKHeaderInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.realm.WOKerInfo;
import com.brabevex.quizking.ui.activity.LoginViewPagerActivity;
import com.brabevex.quizking.ui.activity.ProfileActivity;
import com.brabevex.quizking.util.ApiURL;

import timber.log.Timber;

/**
 * Class to manager all related to user Profile + login + update etc
 */

public class UserManager {
    /**
     * Static, so one value is shared across the whole process; in this class it is only written by
     * the setter and read by the getter.
     */
    private static String wokerId;

    public static String getWokerId() {
        return wokerId;
    }

    public static void setWokerId(String wokerId) {
        UserManager.wokerId = wokerId;
    }

    /**
     * Get Active user {@link UserBase}: via {@link UserRealmHelper} saved object
     */
    public static UserBase getUser() {
        // Whatever the Realm helper reports as the logged-in WOKer; showUserProfile dereferences
        // this result when it is asked for a nonzero item id.
        return UserRealmHelper.getInstance().getLoggedInWOKer();
    }

    /**
     * Save user to Realm via {@link UserRealmHelper}, then store the header info and start the app
     */
    private static void saveUser(BaseActivity ctx, UserBase mUser, final QKHeaderInfo info, final TaskCallback<String> callback, final boolean isSignup) {
        // Runs only after a login response carried data; every caller has already copied the
        // credentials and the head token onto mUser before this point.
        UserRealmHelper.getInstance().saveWOKerLogin(mUser, new UserRealmHelper.RealmLoginCallback() {

            @Override
            public void onLoginSaved(final boolean isFirstLogin) {
                // Success is reported as soon as the login is saved, before the header transaction
                // and before AppManager.startApp, so callers hear "Done" while the app start is
                // still pending.
                callback.onSuccess("Done");
                // reset stored WOKer data before applying the new header info
                WOKerDataRealmHelper.getInstance().logout();
                // The extra transaction hands the stored QKHeaderInfo to update(), which merges in
                // the header info from the login response; onFinished fires once the write is
                // done.
                WOKerDataRealmHelper.getInstance().executeExtraTransaction(new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<QKHeaderInfo>() {
                    @Override
                    public void update(QKHeaderInfo model) {
                        model.onExtraUpdated(info);
                    }

                    @Override
                    public void onFinished() {
                        // The first-launch flag is true only when the caller passed isSignup and
                        // the Realm helper reports a first login; login() passes false, so an
                        // email login never takes that path whatever isFirstLogin is.
                        AppManager.startApp(ctx, isSignup && isFirstLogin);
                    }
                });
            }
        });
    }

    public static void updateAvatar(String avatar) {
        // Changes only the stored avatar; no request is sent to the server here.
        UserRealmHelper.getInstance().updateWOKerAvatar(avatar);
    }

    /**
     * Push user changes to server (API 2.7), then update the stored WOKer
     */
    public static void updateUser(final BaseActivity baseActivity, final UserBase mUserAfter, final TaskCallback<Void> callBack) {
        // When offline, no request is built and the caller gets the internet-down message, but
        // only if it supplied a callback.
        if(WOKUtils.isOnline(baseActivity)) {
            APIManager apiManager = APIManager.build(CommonAPI.USER, APIVersion.API_2_7);
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {}.getType());
            URLUtil.setUrlParam(apiManager, "me");

            // Gson skips null fields by default, so a UserBase with every field null serialises to
            // "{}"; in that case nothing is sent and success is reported straight away.
            String json = new Gson().toJson(mUserAfter);
            if(json.equals("{}")) {
                if(callBack != null)
                    callBack.onSuccess(null);
                return;
            }
            apiManager.setBodyJson(json);
            baseActivity.executeOnBackground(apiManager, new SimpleRequestResult<Void, Void>() {
                @Override
                public void onResult(BaseHttpResponse.Head head) {
                    // Any non-negative status counts as success: for example status 0 merges
                    // mUserAfter into the stored WOKer so the local copy matches what was sent,
                    // while status -1 reports "No update" and shows the server message only if the
                    // head asks to print it.
                    if(head.getStatus() >= 0) {
                        UserRealmHelper.getInstance().executeWOKerTransaction(new WOKerCallback() {
                            @Override
                            public void updateWOKer(WOKerInterface woki) {
                                woki.update(mUserAfter);
                            }
                        });
                        if(callBack != null)
                            callBack.onSuccess(null);
                    } else {
                        if(callBack != null)
                            callBack.onError("No update");
                        if(head.isPrint())
                            CoreUtil.makeToast(baseActivity, head.getMessage(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onError(String message) {
                    // Transport failures collapse into the same fixed "No update" text, so the
                    // original message is not passed on.
                    if(callBack != null)
                        callBack.onError("No update");

                }
            });
        } else if(callBack != null) {
            callBack.onError(WOKUtils.getInternetDownMsg(baseActivity));
        }
    }

    public static void updateUser(final BaseActivity baseActivity, int itemId, TaskCallback<String> callback) {
        // Convenience overload that always shows the central progress indicator.
        updateUser(baseActivity, itemId, callback, true);
    }

    public static void updateUser(final BaseActivity baseActivity, int targetId, TaskCallback<String> callback, boolean showProgress) {
        // Progress is shown only on request but hidden on both outcomes either way; callback is
        // called without a null check, so it must not be null.
        if(showProgress)
            baseActivity.showCentralProgress(true);
        WOKUtils.updateUser(baseActivity, targetId, new SimpleTaskCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                callback.onSuccess(msg);
                baseActivity.showCentralProgress(false);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
                baseActivity.showCentralProgress(false);
            }
        });
    }

    /**
     * Login: Pass login hash & password via {@link URLUtil#getLoginAPI} API
     */
    public static void login(final BaseActivity ctx, final UserBase mUser, final TaskCallback<String> callback) {
        // The keyboard is closed before the connectivity check, so it closes even when the user is
        // offline.
        CoreUtil.closeKeyboard(ctx);
        if(WOKUtils.isOnline(ctx)) {
            // The request is built from the login hash alone; the password field is not passed to
            // this builder here.
            APIManager apiManager = URLUtil.getLoginAPI(ctx, mUser.getLoginHash());
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<QKLoginModel, Void>>(){}.getType());

            ctx.executeAPI(apiManager, new SimpleRequestResult<QKLoginModel, Void>() {
                @Override
                public void onResult(BaseHttpResponse<QKLoginModel, Void> response) {
                    // Only a response with data counts as a login; otherwise the server's head
                    // message goes to onError.
                    if(response.isDoneData()) {
                        UserBase mTobeSaved = response.getData().getUser();
                        // Restore login fields from the request user
                        mTobeSaved.setLoginHash(mUser.getLoginHash());
                        mTobeSaved.setLoginPassword(mUser.getLoginPassword());

                        Timber.d("Login Success!: %d", mTobeSaved.getId());
                        // The session token comes from the response head, not from the user object
                        // in the body.
                        mTobeSaved.setToken(response.getHead().getToken());
                        saveUser(ctx, mTobeSaved, response.getData().getInfo(), callback, false);
                    } else {
                        callback.onError(response.getHead().getMessage());
                    }
                }

                @Override
                public boolean onFinishedWithServerMsg(String message) {
                    // The server message goes to the caller's onFinishedWithServerMsg instead of
                    // onError, and true is returned to the request layer.
                    callback.onFinishedWithServerMsg(message);
                    return true;
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        } else {
            callback.onError(WOKUtils.getInternetDownMsg(ctx));
        }
    }

    /**
     * Login: Pass FB_ACCESS_TOKEN & FacebookID via {@link URLUtil#getFBLoginAPI} API
     */
    public static void loginFB(final BaseActivity ctx, final UserBase mUser, final TaskCallback<String> callback) {
        if(WOKUtils.isOnline(ctx)) {
            // Unlike login(), the whole request user is handed to the URL builder rather than a
            // single field.
            APIManager apiManager = URLUtil.getFBLoginAPI(ctx, mUser);
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<QKLoginModel, Void>>(){}.getType());

            ctx.executeAPI(apiManager, new SimpleRequestResult<QKLoginModel, Void>() {
                @Override
                public void onResult(BaseHttpResponse<QKLoginModel, Void> response) {
                    if(response.isDoneData()) {
                        UserBase mTobeSaved = response.getData().getUser();
                        // Restore login fields from the request user
                        mTobeSaved.setGoogleID(null);
                        mTobeSaved.setFacebookID(mUser.getFacebookID());
                        mTobeSaved.setAccessToken(mUser.getAccessToken());
                        mTobeSaved.setEmail(mUser.getEmail());
                        mTobeSaved.setBusinessToken(mUser.getBusinessToken());
                        mTobeSaved.setLocation(mUser.getLocation());
                        mTobeSaved.setToken(response.getHead().getToken());
                        // The sign-up flag comes from the server's user, so a Facebook login that
                        // just created the account can take the first-launch path if the Realm
                        // helper also reports a first login.
                        saveUser(ctx, mTobeSaved, response.getData().getInfo(), callback, mTobeSaved.isSignup());
                    } else {
                        // Unlike login(), a response without data reports the internet-down
                        // message rather than the server's head message.
                        callback.onError(WOKUtils.getInternetDownMsg(ctx));
                    }
                }

                @Override
                public boolean onFinishedWithServerMsg(String message) {
                    callback.onFinishedWithServerMsg(message);
                    return true;
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        } else {
            callback.onError(WOKUtils.getInternetDownMsg(ctx));
        }
    }

    public static void makeGoogleLogin(final BaseActivity ctx, final UserBase mUser, final TaskCallback<String> callback) {
        if(WOKUtils.isOnline(ctx)) {
            // Mirrors loginFB, but here the Facebook ID is cleared, and the business token and
            // location are not copied over.
            APIManager apiManager = URLUtil.getGoogleLoginAPI(ctx, mUser);
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<QKLoginModel, Void>>(){}.getType());

            ctx.executeAPI(apiManager, new SimpleRequestResult<QKLoginModel, Void>() {
                @Override
                public void onResult(BaseHttpResponse<QKLoginModel, Void> response) {
                    if(response.isDoneData()) {
                        UserBase mTobeSaved = response.getData().getUser();
                        // Restore login fields from the request user
                        mTobeSaved.setFacebookID(null);
                        mTobeSaved.setGoogleID(mUser.getGoogleID());
                        mTobeSaved.setAccessToken(mUser.getAccessToken());
                        mTobeSaved.setEmail(mUser.getEmail());
                        mTobeSaved.setToken(response.getHead().getToken());
                        saveUser(ctx, mTobeSaved, response.getData().getInfo(), callback, mTobeSaved.isSignup());
                    } else {
                        callback.onError(WOKUtils.getInternetDownMsg(ctx));
                    }
                }

                @Override
                public boolean onFinishedWithServerMsg(String message) {
                    callback.onFinishedWithServerMsg(message);
                    return true;
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        } else {
            callback.onError(WOKUtils.getInternetDownMsg(ctx));
        }
    }

    /**
     * SignUp: Pass user details via {@link URLUtil#getSignUpAPI} API
     */
    public static void register(final BaseActivity ctx, final UserBase mUser, final TaskCallback<String> callback) {
        CoreUtil.closeKeyboard(ctx);
        if(WOKUtils.isOnline(ctx)) {
            // The request is built from the full user the form filled in.
            APIManager apiManager = URLUtil.getSignUpAPI(ctx, mUser);
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<QKLoginModel, Void>>(){}.getType());

            ctx.executeAPI(apiManager, new SimpleRequestResult<QKLoginModel, Void>() {
                @Override
                public void onResult(BaseHttpResponse<QKLoginModel, Void> response) {
                    if(response.isDoneData()) {
                        UserBase mTobeSaved = response.getData().getUser();
                        // Restore login fields from the request user
                        mTobeSaved.setEmail(mUser.getEmail());
                        mTobeSaved.setLoginHash(mUser.getLoginHash());
                        // The stored password is the MD5 of what the user typed, whereas login()
                        // stores the password exactly as it was given.
                        mTobeSaved.setLoginPassword(WOKUtils.md5LoginPassword(mUser.getLoginPassword()));    // Save MD5 Password

                        Timber.d("Login Success!: %d", mTobeSaved.getId());
                        mTobeSaved.setToken(response.getHead().getToken());
                        // Sign-up passes true, so the first-launch path depends only on the Realm
                        // helper reporting a first login.
                        saveUser(ctx, mTobeSaved, response.getData().getInfo(), callback, true);
                    } else {
                        // The Java literal is the regex \\n, which matches a backslash followed by
                        // the letter n, not a newline; for example, a message containing "Email
                        // taken" + backslash + "n" + "Try again" becomes "Email takenTry again".
                        String errorMsg = response.getHead().getMessage().replaceAll("\\\\n", "");
                        callback.onError(errorMsg);
                    }
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

                @Override
                public void onTokenUpdated(String newToken) {
                    // token updates are ignored during sign-up
                }
            });
        } else {
            // Offline sign-up shows a dialog instead of using the callback, so the caller is not
            // notified in this case.
            Dialogs.showMsgDialog(ctx, WOKUtils.getInternetDownMsg(ctx), null);
        }
    }

    /**
     * Logout: & confirm operation
     */
    public static void logout(final BaseActivity ctx) {
        // Cancel only closes the dialog; doLogout runs only from the positive button.
        Dialogs.builder(ctx)
                .setTitle(R.string.logged_out)
                .setMessage(R.string.logout_msg)
                .setNegativeButton(R.string.cancel_btn, null)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed first, so it does not outlive the activity that
                        // doLogout finishes.
                        doLogout(ctx);
                    }
                }).show();
    }

    /**
     * Logout Process Complete & finish all activities tasks related to WOKer
     */
    public static void doLogout(final BaseActivity ctx) {
        // Preferences, the Facebook session, notifications and pending work are cleared before the
        // Realm data, and the activity stack is closed last.
        clearLoginData(ctx);
        FacebookManager.getInstance().logout();
        // Clear all notifications
        try {
            // Any failure while cancelling notifications is swallowed, so logout still continues
            // without it.
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {}
        ctx.cancelTask();

        // Remove stored user if exist
        UserRealmHelper.getInstance().logout();
        WOKerDataRealmHelper.getInstance().logout();
        // then close stack of activities
        Intent intent=new Intent(ctx, LoginViewPagerActivity.class);
        // This extra marks the launch as coming from logout, for the login screen to read.
        intent.putExtra("com.brabevex.logout", true);
        // On API 16 and later, finishAffinity closes this activity and those below it in the same
        // task; older versions rely on NEW_TASK and CLEAR_TASK on the login intent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ctx.finishAffinity();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.finish();
        }
        // Starting the login screen after finishing is allowed, because finishing only schedules
        // the activity's destruction.
        ctx.startActivity(intent);
    }

    /**
     * Clear all stored shared preferences
     */
    private static void clearLoginData(final BaseActivity ctx) {
        // Only the "wok_shared_pref" file is emptied, and apply() writes the change
        // asynchronously.
        ctx.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Get user location from server and store it
     */
    public static void updateLocation(final BaseActivity baseActivity, final TaskCallback<Location> callBack) {
        try {
            // No connectivity check is made here; any exception while building the request is
            // swallowed and callBack is not notified.
            APIManager apiManager = APIManager.build(ApiURL.USER_LOCATION);
            URLUtil.setUrlParam(apiManager, "me");
            apiManager.setGsonType(new TypeToken<BaseHttpResponse<Location, Void>>() {}.getType());
            baseActivity.executeOnBackground(apiManager, new SimpleRequestResult<Location, Void>() {
                @Override
                public void onResult(BaseHttpResponse<Location, Void> response) {
                    // A null response or missing data goes through this callback's own onError, so
                    // the caller gets exactly one error with the fixed message.
                    if(response == null || response.getData() == null) {
                        onError("Oops, Can't get location from server!");
                        return;
                    }
                    // The location is stored before the caller is notified, so a caller that reads
                    // the stored user in onSuccess sees the new value.
                    UserRealmHelper.getInstance().updateLocation(response.getData());
                    if(callBack != null)
                        callBack.onSuccess(response.getData());
                }

                @Override
                public void onError(String msg) {
                    if(callBack != null)
                        callBack.onError(msg);
                }

            });
        } catch (Exception e) {
        }

    }

    /**
     * Open profile screen for the logged in user or for another user
     */
    public static void showUserProfile(Activity activity, APIManager otherUserApi, long itemID, boolean backHome) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        // The URL parameter is rewritten only for the two profile endpoints, compared by
        // reference; any other APIManager is passed through unchanged.
        if(otherUserApi.getApiURL() == ApiURL.USER_PROFILE || otherUserApi.getApiURL() == ApiURL.USER_PROFILE_FB) {
            // Short-circuit evaluation means getUser() is not called when itemID is 0, so the
            // own-profile overloads don't need the stored user's id.
            if(itemID == 0 || itemID == UserManager.getUser().getId()) {
                // Show Me
                URLUtil.setUrlParam(otherUserApi, "me");
                // is_user_profile is true only for the standard endpoint; the Facebook endpoint
                // still uses "me" but marks the profile as not the user's own.
                intent.putExtra("is_user_profile", otherUserApi.getApiURL() != ApiURL.USER_PROFILE_FB);
            } else {
                // Show other user
                URLUtil.setUrlParam(otherUserApi, "me", itemID);
            }
        }

        // The APIManager object itself travels as an intent extra, so ProfileActivity receives the
        // already-parameterised request.
        intent.putExtra("api_url", otherUserApi);
        if(backHome) {
            intent.putExtra("back_home_flag", true);
        }

        // Request code 301 is how the calling activity recognises this result in onActivityResult.
        activity.startActivityForResult(intent, 301);
    }

    public static void showUserProfile(Activity activity, long itemID) {
        // Standard profile overload pinned to API version 2.7, with no back-home flag.
        showUserProfile(activity, APIManager.build(ApiURL.USER_PROFILE, APIVersion.API_2_7), itemID, false);
    }

    public static void showFBProfile(Activity activity, long itemID) {
        // Facebook profile overload built without an explicit API version.
        showUserProfile(activity, APIManager.build(ApiURL.USER_PROFILE_FB), itemID, false);
    }

    public static void showUserProfile(Activity activity) {
        showUserProfile(activity, APIManager.build(ApiURL.USER_PROFILE, APIVersion.API_2_7), 0, false);
    }

    public static void showUserProfile(Activity activity, APIManager otherUserApi) {
        showUserProfile(activity, otherUserApi, 0, false);
    }

    public static void openMainScreen(final BaseActivity activity, final boolean isback) {
        // Posting to a new Handler defers the switch until the current message on this thread's
        // Looper has finished, and it requires the calling thread to have a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both static flags are set before startActivity so that the new activity can
                    // read them; the transition is stopped whenever isback is false.
                    BaseActivity.setStopTransition(!isback);
                    Intent mainIntent = new Intent(activity, MainActivityProfileHeader.class);
                    mainIntent.putExtra("wok_fragment_type", FragmentFactory.WOKFragment.MAIN_SCREEN);
                    // CLEAR_TOP reuses a main screen already in the stack by closing the
                    // activities above it instead of stacking a second copy.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    BaseActivity.setBack(isback);
                    activity.startActivity(mainIntent);
                    activity.finish();
                } catch (Exception e) {
                    // A failure here is only printed, so the caller gets no signal that the main
                    // screen did not open.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Build user object for param
     */
    public static UserBase getUser(long userId, String firstName, String lastName, String avatar) {
        // Builds a detached UserBase with only id, names and avatar set; nothing is stored.
        UserBase mUser = new UserBase();
        mUser.setId(userId);
        mUser.setFirstName(firstName);
        mUser.setLastName(lastName);
        mUser.setAvatar(avatar);
        return mUser;
    }

    public static void resetPassword(final BaseActivity ctx) {
        int margin = ctx.getResources().getDimensionPixelSize(R.dimen.bottom_margin);
        FrameLayout container = new FrameLayout(ctx);
        // Horizontal padding only, so the email field lines up with the dialog's content margins.
        container.setPadding(margin, 0, margin, 0);
        final EditText input = new EditText(ctx);
        container.addView(input, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setHint(R.string.hint_email);

        Dialogs.builder(ctx)
                .setTitle(R.string.signin_forgetpwd)
                .setNegativeButton(R.string.cancel_btn, null)
                .setView(container)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CoreUtil.closeKeyboard(ctx);
                        // Validate email
                        if(WOKUtils.isValidEmail(input.getText().toString().trim())) {
                            // API
                            APIManager apiManager = APIManager.build(CommonAPI.RESET_PASSWORD);
                            // The URL carries the MD5 of the trimmed email, computed with the
                            // password hashing helper, rather than the address itself.
                            URLUtil.setUrlParam(apiManager, WOKUtils.md5LoginPassword(input.getText().toString().trim()));
                            // The progress dialog is dismissed on both the result and the error
                            // path.
                            final ProgressDialog progressDialog = Dialogs.showProgressDialog(ctx);
                            ctx.executeOnBackground(apiManager, new SimpleRequestResult<Void, Void>() {
                                @Override
                                public void onResult(BaseHttpResponse<Void, Void> response) {
                                    Dialogs.dismiss(ctx, progressDialog);
                                    // A toast appears only when the head asks for the message to
                                    // be printed; otherwise a successful reset gives no visible
                                    // feedback.
                                    if(response != null && response.getHead() != null &&
                                            response.getHead().isPrint()) {
                                        Timber.d(response.getHead().getMessage());
                                        CoreUtil.makeToast(ctx, response.getHead().getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    Dialogs.dismiss(ctx, progressDialog);
                                    CoreUtil.makeToast(ctx, R.string.something_goes_wrong, Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            // An invalid address sends no request and only shows a toast.
                            CoreUtil.makeToast(ctx, R.string.invalid_email, Toast.LENGTH_SHORT);
                        }
                    }
                }).show();
    }

    public static boolean isLoginByEmail(UserBase mUser) {
        // Each login kind is decided only by whether its credential field is non-null; a null user
        // is never logged in.
        return mUser != null && mUser.getLoginHash() != null;
    }

    public static boolean isLoginByFB(UserBase mUser) {
        return mUser != null && mUser.getFacebookID() != null;
    }

    public static boolean isLoginByGoogle(UserBase mUser) {
        return mUser != null && mUser.getGoogleID() != null;
    }

    public static boolean isLogin(UserBase mUser) {
        // True if any one of the three credentials is set; a user can match more than one kind.
        return isLoginByEmail(mUser) || isLoginByFB(mUser) || isLoginByGoogle(mUser);
    }

    public static UserBase buildUser(ProfileDetails itemDetails) {
        // Delegates to the four-argument getUser, using the profile's uid as the id.
        return UserManager.getUser(itemDetails.getUid(), itemDetails.getFirstName(), itemDetails.getLastName(), itemDetails.getAvatar());
    }

    public static WOKerInfo buildWOKerInfo(ProfileDetails userProfile) {
        // Carries the same four fields as buildUser, but as a WOKerInfo instead of a UserBase.
        WOKerInfo info = new WOKerInfo();
        info.setId(userProfile.getUid());
        info.setFirstName(userProfile.getFirstName());
        info.setLastName(userProfile.getLastName());
        info.setAvatar(userProfile.getAvatar());
        return info;
    }
}
