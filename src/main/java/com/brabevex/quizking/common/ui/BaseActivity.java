/*
 * Serves as the common base for the app's activities: it applies the chosen locale and slide
 * transitions on creation, keeps a last-in-first-out stack of fragment types that mirrors the
 * fragment back stack, and swaps fragments into the nav drawer container. One broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, turns notification, token, Wi-Fi and
 * avatar-upload broadcasts into handler messages, and the handler then calls hooks such as
 * onConnected and avatarUploaded. API calls run as WOKAsyncTask instances, and only the one last
 * started through executeAPI is kept and cancelled in onDestroy. It also detects the soft keyboard
 * from layout height changes for the current BaseFragment, and routes permission requests and
 * their results.
 */
package com.brabevex.quizking.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.API;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.RequestResult;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.model.WOKerBase;
import com.brabevex.connectionlayer.model.WOKerCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.model.WikipediaSearchItem;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.task.SearchWikipediaAsyncTask;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.controller.FireBaseAnalyticsManager;
import com.brabevex.corelibrary.listener.OnSoftKeyListener;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.util.ImageUtil;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.common.ui.widget.ViewManager;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.BattleManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import timber.log.Timber;

/**
 * This class handles calling/receiving notifications to/from BaseFragment and UI updates.
 * <p/>
 * Also, responsible for cancelling the last started API call when the activity is destroyed.
 *
 */
public abstract class BaseActivity extends FragmentActivity implements CoreInterface, OnSoftKeyListener {

    /**
     * Broadcast action whose intent carries the uploaded URL in the "avatar_url" string extra,
     * read by the receiver below.
     */
    public final static String BROADCAST_AVATAR_UPLOAD_FINISHED = "com.brabevex.quizking_avatar_uploading_finished";
    /**
     * Handler message codes; the receiver posts them and BaseActivityHandler switches on them, so
     * each must stay distinct.
     */
    private static final int NOTIFICATION_RECEIVED = 1;
    private static final int NETWORK_STATE_CHANGED = 16;
    private static final int TOKEN_UPDATED = 17;
    private static final int USER_AVATAR_UPLOAD_FINISHED = 256;

    /**
     * Static, so the flags are shared by all instances: one activity sets them before launching
     * another, and the next onCreate reads them and then resets them.
     */
    private static boolean back;
    private static boolean stopTransition;

    /**
     * LIFO view of the deque: add pushes, peek reads the most recent type and poll removes it, so
     * the head is always the last screen pushed.
     */
    private final Queue<FragmentFactory.WOKFragment> fragmentTypeList = Collections.asLifoQueue(new ArrayDeque<>());
    private BaseActivityHandler baseActivityHandler;
    private boolean popFragment;
    private boolean isConnected;
    /**
     * Holds only the task most recently started through executeAPI; starting another replaces the
     * reference, so cancelTask reaches only the latest one.
     */
    private WOKAsyncTask asyncTask;

    public static void setStopTransition(boolean stopTransition) {
        BaseActivity.stopTransition = stopTransition;
    }

    public static void setBack(boolean back) {
        BaseActivity.back = back;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach first, so this activity's
        // resources come from the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Called when the avatar upload to the server has finished.
     *
     * @param avatarUrl the uploaded avatar's URL, or null if none was delivered
     */
    private void avatarUploaded(String avatarUrl) {
        // Both progress indicators are hidden before the null check, so they are cleared even when
        // the broadcast carried no URL.
        showCentralProgress(false);
        hideAvatarProgress();
        if (avatarUrl == null) return;
        UserManager.updateAvatar(avatarUrl);
        // Public hook that subclasses override to refresh the avatar after UserManager holds the
        // new URL.
        avatarUploaded();
    }

    public void avatarUploaded() {
    }

    protected void hideAvatarProgress() {

    }

    protected void dispatchTakePicture() {
    }

    protected void pickFromGallery() {
    }

    private void onFCMTokenUpdated() {
        AppManager.sendRegistrationToServer(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public boolean isBack() {
        return back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivityHandler = new BaseActivityHandler(this);

        // With stopTransition set, no animation is overridden; otherwise a back navigation slides
        // in from the right and a forward one from the left.
        if (!stopTransition)
            if (!isBack())
                overridePendingTransition(R.animator.push_left_in, R.animator.push_left_out);
            else
                overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);

        // Resetting both flags makes them apply to this one launch only; the next activity gets
        // the default forward slide unless they are set again.
        setBack(false);
        setStopTransition(false);

        // Must run after super.onCreate, and the keyboard check needs the content view it finds
        // there.
        setListenerToRootView();
        // All four registrations use the same receiver object, so the single unregisterReceiver
        // call in onDestroy covers every action.
        registerReceiver(broadcastReceiver, new IntentFilter("notification_received"));
        registerReceiver(broadcastReceiver, new IntentFilter("token_updated"));
        registerReceiver(broadcastReceiver, new IntentFilter(BROADCAST_AVATAR_UPLOAD_FINISHED));

        // Initial connectivity baseline; the receiver compares later Wi-Fi broadcasts against it
        // to spot an offline-to-online change.
        isConnected = WOKUtils.isOnline(this);

        IntentFilter filters = new IntentFilter();
        filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filters);
    }

    protected FragmentFactory.WOKFragment getFragmentType() {
        // Returns the most recently pushed type, or null when the stack is empty.
        return fragmentTypeList.peek();
    }

    public void addFragmentType(@NonNull final FragmentFactory.WOKFragment fragmentType) {
        fragmentTypeList.add(fragmentType);
    }

    public void popFragmentType() {
        // Removes the top type; on an empty stack it does nothing.
        fragmentTypeList.poll();
    }

    /**
     * @param cls          A Class object for {@link BaseNavDrawer}
     * @param fragmentType The screen will navigate to.
     */
    public void startActivity(@NonNull final Class<? extends BaseNavDrawer> cls, @NonNull final FragmentFactory.WOKFragment fragmentType) {
        startActivity(cls, fragmentType, false);
    }

    public void startActivity(@NonNull final Class<? extends BaseNavDrawer> cls, @NonNull final FragmentFactory.WOKFragment fragmentType, boolean finish) {
        Intent intent = new Intent(this, cls);
        // The target BaseNavDrawer reads the screen to show from the "wok_fragment_type" extra.
        intent.putExtra("wok_fragment_type", fragmentType);
        if (finish) {
            // With finish, FLAG_ACTIVITY_CLEAR_TOP drops activities above an existing instance of
            // the target, and this activity then finishes itself.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);

        if (finish) {
            finish();
        }
    }

    /**
     * @param cls    A Class object for {@link BaseActivity}
     * @param extras The extras passed to the started activity.
     */
    public void startActivity(@NonNull final Class<? extends BaseActivity> cls, Bundle extras) {
        startActivity(cls, extras, false);
    }

    public void startActivity(@NonNull final Class<? extends BaseActivity> cls, Bundle extras, boolean finish) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        if (finish) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);

        if (finish) {
            finish();
        }
    }

    public void updateCurrentFragment(@NonNull final Fragment fragment, @AnimRes int enter, @AnimRes int exit) {
        // Unlike the overloads below, this one pushes no type, so getFragmentType and
        // getScreenName still report the previous screen.
        ViewManager.updateContainer(BaseActivity.this, R.id.nav_drawer_frame_container, fragment, enter, exit);
    }

    public void updateCurrentFragment(@NonNull final FragmentFactory.WOKFragment fragmentType, @AnimRes int enter, @AnimRes int exit) {
        // The type is pushed before the swap so the stack matches the new back stack entry;
        // onBackPressed and BaseFragment.popup pop it again.
        addFragmentType(fragmentType);
        ViewManager.updateContainer(BaseActivity.this, R.id.nav_drawer_frame_container, fragmentType, enter, exit);
    }

    public void updateCurrentFragment(@NonNull final FragmentFactory.WOKFragment fragmentType) {
        addFragmentType(fragmentType);
        ViewManager.updateContainer(BaseActivity.this, R.id.nav_drawer_frame_container, fragmentType);
    }

    public boolean isPopFragment() {
        return popFragment;
    }

    public void setPopFragment(boolean popFragment) {
        this.popFragment = popFragment;
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager.BackStackEntry backEntry = null;
            // Reads the top back stack entry, whose name is compared with the main-screen type to
            // decide between the exit dialog and a normal pop.
            int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                backEntry = getSupportFragmentManager().getBackStackEntryAt(backStackEntryCount - 1);
            }
            if (backEntry != null && backEntry.getName() != null && backEntry.getName().equals(FragmentFactory.WOKFragment.MAIN_SCREEN.name())) {
                // On the main screen, back asks to confirm exit; OK tears down the BattleManager
                // instance and finishes the activity, Cancel does nothing.
                QKDialogs.showAlertDialog(BaseActivity.this, R.string.exit_alert_title, R.string.exit_alert_msg,
                        R.string.cancel_btn, R.string.ok_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                BattleManager.getInstance().onDestroy();
                                BaseActivity.this.finish();
                            }
                        }, null);
            } else {
                // With more than one entry, the type stack and the fragment back stack are popped
                // together; popFragment stays true only during popBackStackImmediate, so
                // BaseFragment.onCreateAnimation picks the push-right animations just for this
                // pop.
                if (backStackEntryCount > 1) {
                    popFragmentType();
                    setPopFragment(true);
                    getSupportFragmentManager().popBackStackImmediate();
                    setPopFragment(false);
                    onBackFragment();
                } else {
                    // With one or no entry left, the activity closes and hides the keyboard, using
                    // the same right-slide transition as a back launch.
                    finish();
                    CoreUtil.closeKeyboard(this);
                    overridePendingTransition(R.animator.push_right_in, R.animator.push_right_out);
                }
            }
        } catch (Exception e) {
        }
    }

    public void onBackFragment() {

    }

    public void setupSwipeAction() {
    }

    public void hideOnScoreBoard(boolean hide, @Nullable final OnHideChangeListener listener) {
        // The preference stores the inverse of hide and is written before the request, whatever
        // the server replies.
        UIUtil.storeSharedItem(this, "show_on_scoreboard", !hide);
        final APIManager api = APIManager.build(ApiURL.HIDE_ON_SCOREBOARD);
        api.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
        }.getType());
        // The %b format yields "/me/true" or "/me/false".
        api.setUrlParam(String.format("/me/%b", hide));

        showHideTask(api, listener);
    }

    public void showOnMap(boolean show, @Nullable final OnHideChangeListener listener) {
        UIUtil.storeSharedItem(this, "show_on_map", show);
        final APIManager api = APIManager.build(ApiURL.SHOW_ON_MAP);
        api.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
        }.getType());
        // Unlike the scoreboard call, the flag is sent as "/me/1" or "/me/0".
        api.setUrlParam(String.format("/me/%s", show ? "1" : "0"));

        showHideTask(api, listener);
    }

    private void showHideTask(final APIManager api, final OnHideChangeListener listener) {
        // Runs through executeOnBackground rather than executeAPI, so this call is not stored in
        // asyncTask and onDestroy does not cancel it.
        executeOnBackground(api, new SimpleRequestResult<Void, Void>() {
            @Override
            public void onResult(BaseHttpResponse<Void, Void> item) {
                if (item.isSuccess()) {
                    // A finished or destroyed activity gets no listener callback, even when the
                    // request succeeded.
                    if (BaseActivity.this.isFinishing()) return;

                    if (listener != null) {
                        // The listener method is chosen by which endpoint the APIManager was built
                        // with, which is how one task serves both toggles.
                        if (api.getApiURL() == ApiURL.HIDE_ON_SCOREBOARD) {
                            listener.onScoreBoardChanged();
                        } else if (api.getApiURL() == ApiURL.SHOW_ON_MAP) {
                            listener.onMapChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void requestPermission(@NonNull final String permission, @NonNull final String rationale, final int requestCode) {
        requestPermission(permission, rationale, requestCode, null);
    }

    /**
     * When the system says a rationale is due, a dialog shows it: Allow issues the real request,
     * and Deny runs the given listener, which may be null.
     */
    public void requestPermission(@NonNull final String permission, @NonNull final String rationale, final int requestCode, final DialogInterface.OnClickListener listener) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Dialogs.builder(this).setIcon(R.drawable.quizking_logo).setNegativeButton(R.string.deny, listener).setMessage(rationale).
                    setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Same flow, but the request goes through the fragment, so its result is delivered to that
     * fragment's onRequestPermissionsResult.
     */
    public void requestPermission(final Fragment fragment, @NonNull final String permission, @NonNull final String rationale, final int requestCode, final DialogInterface.OnClickListener listener) {
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            Dialogs.builder(this).setIcon(R.drawable.quizking_logo).setNegativeButton(R.string.deny, listener).setMessage(rationale).
                    setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.requestPermissions(new String[]{permission}, requestCode);
                        }
                    }).show();
        } else {
            fragment.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the first grant result is checked; an empty array from a cancelled request triggers
        // neither action.
        switch (requestCode) {
            case ImageUtil.REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickFromGallery();
                }
                break;
            case ImageUtil.REQUEST_CAMERA_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePicture();
                }
                break;
            default:
                // Any other request code is left to the default FragmentActivity handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onShowServerMessage(String message) {
        CoreUtil.makeToast(this, message, Toast.LENGTH_LONG);
    }

    @Override
    public String getScreenName() {
        final FragmentFactory.WOKFragment fragmentType = getFragmentType();
        // Yields the top fragment type's enum name, or an empty string when no type has been
        // pushed.
        return fragmentType != null ? fragmentType.name() : "";
    }

    private void setListenerToRootView() {
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view minus the content height gives the room taken by the keyboard;
                // e.g. 1920 − 1100 = 820 px beats 200 dp (600 px at density 3), so the keyboard
                // counts as open.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > CoreUtil.dpToPx(BaseActivity.this, 200)) {
                    // isOpened makes each callback fire only on a change, not on every layout pass
                    // while the keyboard stays in the same state.
                    if (!isOpened) {
                        Timber.d("Keyboard opened");
                        onSoftKeyOpened();
                    }
                    isOpened = true;
                } else {
                    if (isOpened) {
                        Timber.d("Keyboard Closed");
                        isOpened = false;
                        onSoftKeyClosed();
                    }
                }
            }
        });
    }

    @Nullable
    public Fragment getCurrentFragment() {
        // Returns whichever fragment sits in the nav drawer container, or null when it holds none.
        return getSupportFragmentManager().findFragmentById(R.id.nav_drawer_frame_container);
    }

    boolean isOpened = false;

    @Override
    public void onSoftKeyOpened() {
        Fragment fragment = getCurrentFragment();
        // Keyboard events reach only a BaseFragment; any other fragment in the container is
        // skipped.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onSoftKeyOpened();
        }
    }

    @Override
    public void onSoftKeyClosed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onSoftKeyClosed();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The request code is also copied into the "requestCode" extra, so the started activity
        // can read which code it was launched with.
        intent.putExtra("requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        // Cancels the tracked task before unregistering, so the pending request is stopped while
        // the activity still exists.
        cancelTask();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void cancelTask() {
        // Does nothing when no task was started through executeAPI.
        if (asyncTask != null)
            asyncTask.cancelRequest();
    }

    /**
     * Executes an {@link API} call in the background.
     * <p/>
     * The call is cancelled when {@link BaseActivity#onDestroy()} is called.
     *
     * @param api    The API call being initiated.
     * @param result Once results are ready they are returned here.
     * @see SimpleRequestResult
     */
    @Override
    public <M, D> WOKAsyncTask executeAPI(@NonNull final APIManager api, @NonNull final RequestResult<M, D> result) {

        // Stores the task so onDestroy can cancel it; a later executeAPI call replaces it.
        asyncTask = executeOnBackground(api, result);

        return asyncTask;
    }

    public <M, D> WOKAsyncTask executeOnBackground(@NonNull final APIManager api, @NonNull final RequestResult<M, D> result) {
        return new WOKAsyncTask.WOKAsyncTaskHandler<>(this, api, result);
    }

    @Override
    public boolean isFinishing() {
        // Also reports true once the activity is destroyed, on API 17 and up where isDestroyed
        // exists.
        return super.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    @Override
    public void onLogAnalyticsEvent(APIManager apiManager, BaseHttpResponse.Head head) {
        Bundle params = new Bundle();
        UserBase userBase = UserManager.getUser();
        // Language and uid are added only when a user is stored; otherwise the event is logged
        // with an empty bundle.
        if (userBase != null) {
            params.putString("Quiz_Language", WOKLanguages.getWokLanguage(userBase.getLangId()).getAbbreviation());
            params.putLong("uid", userBase.getId());
        }

        FireBaseAnalyticsManager.logAPIEvent(BaseActivity.this, params, apiManager, head);
    }

    public void onLogScreenEvent(String screenName) {
        FireBaseAnalyticsManager.logScreenEvent(this, screenName);
    }

    /**
     * Starts a Wikipedia search in the background.
     *
     * @param callback    receives the found items
     * @param texts       the text to search for
     * @param langAbb     the language abbreviation
     * @param totalResult the number of results to request
     * @return the started search task
     */
    public SearchWikipediaAsyncTask searchWiki(SimpleTaskCallback<List<WikipediaSearchItem>> callback, String texts, String langAbb, int totalResult) {
        return new SearchWikipediaAsyncTask.WikiSearchTaskHandler(callback, texts, langAbb, totalResult);
    }

    @Override
    public void openWikiCommonLicense(String tagName) {
        WOKUtils.openWOKApp(this, new Uri.Builder().scheme("wikimaster").authority("wiki").
                appendQueryParameter("tagName", tagName).
                appendQueryParameter("study_mode", String.valueOf(true)).
                appendQueryParameter("lngAbbreviation", WOKLanguages.getWokLanguage(UserManager.getUser().getLangId()).getAbbreviation()).build());
    }

    @Override
    public void onAuthenticationError(String message) {
        // The message is shown before logout, while this activity can still host the toast.
        CoreUtil.makeToast(this, message, Toast.LENGTH_SHORT);
        //Logout user
        UserManager.doLogout(this);
    }

    @Override
    public void onConnectionTimeOut() {

    }

    @Override
    public void onNoneRegisteredRequest() {

    }

    @Override
    public void onNotAllowedNWRequest(@NonNull API api) {

    }

    @Override
    public void onSomeThingGoesWrong() {

    }

    @Override
    public void onSomeThingGoesWrong(String message) {

    }

    @Override
    public void onTokenUpdated(String newToken) {

    }

    @Override
    public String getWOKerToken() {
        // These WOKer token, user and transaction methods delegate to the UserRealmHelper
        // singleton, so every activity shares the same stored state.
        return UserRealmHelper.getInstance().getWOKerToken();
    }

    @Override
    public void updateToken(String token) {
        UserRealmHelper.getInstance().updateWOKerToken(token);
    }

    @Override
    public WOKerInterface getLoggedInWOKer() {
        return UserRealmHelper.getInstance().getLoggedInWOKer();
    }

    @Override
    public void executeWOKerTransaction(WOKerCallback callback) {
        UserRealmHelper.getInstance().executeWOKerTransaction(callback);
    }

    @Override
    public WOKerBase getWOKerBaseCopy() {
        return UserRealmHelper.getInstance().getWOKerBaseCopy();
    }

    @Override
    public void showCentralProgress(boolean isShow) {

    }

    final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored; the rest are posted to the handler rather
            // than handled inline.
            if (intent == null || intent.getAction() == null) return;
            switch (intent.getAction()) {
                case "notification_received":
                    Bundle extra = intent.getExtras();
                    Message uxMsg = baseActivityHandler.obtainMessage(NOTIFICATION_RECEIVED);
                    // The notification's extras ride along as the message data.
                    uxMsg.setData(extra);
                    baseActivityHandler.sendMessage(uxMsg);
                    break;

                case "token_updated":
                    baseActivityHandler.sendEmptyMessage(TOKEN_UPDATED);
                    break;

                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A message is sent only on an offline-to-online change: with isConnected
                    // false and the device now online it flips to true and posts one message;
                    // otherwise it just refreshes the flag, e.g. true then offline becomes false.
                    if (!isConnected && WOKUtils.isOnline(BaseActivity.this)) {
                        isConnected = true;
                        baseActivityHandler.sendEmptyMessage(NETWORK_STATE_CHANGED);
                    } else {
                        isConnected = WOKUtils.isOnline(BaseActivity.this);
                    }
                    break;

                case BROADCAST_AVATAR_UPLOAD_FINISHED:
                    Message msg = baseActivityHandler.obtainMessage(USER_AVATAR_UPLOAD_FINISHED);
                    // A missing extra leaves obj null, which avatarUploaded treats as nothing to
                    // update.
                    msg.obj = intent.getStringExtra("avatar_url");
                    baseActivityHandler.sendMessage(msg);
                    break;
            }
        }
    };

    /**
     * Hook that subclasses override; it runs after connectivity comes back.
     */
    public void onConnected() {

    }

    private static class BaseActivityHandler extends Handler {
        /**
         * A weak reference, so messages still queued do not keep a finished activity alive; once
         * it has been collected they are dropped.
         */
        private final WeakReference<BaseActivity> mActivity;

        BaseActivityHandler(BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case NETWORK_STATE_CHANGED:
                        activity.onConnected();
                        break;

                    case NOTIFICATION_RECEIVED:
                        break;
                    case USER_AVATAR_UPLOAD_FINISHED:
                        // Anything other than a String is passed on as null.
                        activity.avatarUploaded(msg.obj instanceof String ? (String) msg.obj : null);
                        break;
                    case TOKEN_UPDATED:
                        activity.onFCMTokenUpdated();
                        break;
                }
            }
        }
    }

    /**
     * Callbacks for showHideTask, called only after a successful reply while the activity is not
     * finishing.
     */
    public interface OnHideChangeListener {
        void onScoreBoardChanged();

        void onMapChanged();
    }
}
