/*
 * Abstract activity base that puts an end-side navigation drawer over the screen content and
 * passes drawer, swipe, back, key and image events to the current fragment. onCreate sets the
 * layout, switches to a fragment named in the launching intent if there is one, then wires menu
 * clicks, drawer sliding and the avatar. setupSwipeAction must run after onCreate, because it
 * attaches the swipe listener built there. Each menu item either swaps the fragment in place, when
 * this activity is already that screen's host class, or starts the host activity. Avatar
 * selection, upload progress and mediaOutputUri are shared between the drawer header and an
 * EditUserProfileFragment when one is showing.
 */
package com.brabevex.quizking.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.corelibrary.listener.OnSwipeTouchListener;
import com.brabevex.corelibrary.listener.UploadImageCallback;
import com.brabevex.corelibrary.service.AvatarUploaderService;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.util.ImageUtil;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.listener.BaseDrawerListener;
import com.brabevex.quizking.common.ui.dialogs.PurchaseDialog;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.InAppPurchaseManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.ui.fragment.EditUserProfileFragment;
import com.brabevex.quizking.ui.fragment.InstructionsFragment;
import com.brabevex.quizking.ui.fragment.MainScreenFragment;
import com.brabevex.quizking.ui.fragment.NearByMapFragment;
import com.brabevex.quizking.ui.fragment.ScoreBoardFragment;
import com.brabevex.quizking.ui.fragment.SearchWOKerFragment;
import com.brabevex.quizking.ui.fragment.SettingsFragment;
import com.brabevex.quizking.ui.fragment.StartBattleFragment;
import com.brabevex.quizking.ui.fragment.question.CreateQuestionStep_1_Fragment;

import timber.log.Timber;

/**
 * @class BaseNavDrawer
 * <p/>
 * This class implements drawer navigation functionality and navigation item click actions,
 * it is child of base activity and will be parent of any activity that supports drawer navigation.
 */
@SuppressWarnings("NullableProblems")
public abstract class BaseNavDrawer extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, UploadImageCallback {

    private View navDrawerContainer, menuLayout;
    /**
     * Request code sent with the store search intent from the other-apps menu item.
     */
    private static final int REQUEST_CODE_OTHER_APPS = 1000;
    private DrawerLayout mDrawerLayout;
    private FrameLayout avatarLayout;
    private ProgressBar loadingProgress;
    /**
     * Set by updateAvatar and cleared by openMenu, so a stale drawer avatar is reloaded once, the
     * next time the drawer opens.
     */
    private boolean updateAvatar;
    private OnSwipeTouchListener onSwipeTouchListener;
    private ViewStub headerView;
    /**
     * Image URI, from a gallery pick or set through setMediaOutputUri; saved and restored across
     * activity recreation.
     */
    private Uri mediaOutputUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_drawer);

        // Launching intents may name a starting fragment under this key, and performSearch builds
        // such an intent; when the extra is absent, no fragment is switched here.
        FragmentFactory.WOKFragment fragmentType = (FragmentFactory.WOKFragment) getIntent().getSerializableExtra("wok_fragment_type");
        if(fragmentType!=null){
            updateCurrentFragment(fragmentType);
        }

        initLayout();
        setMenuWidth();
        setMenuAction();
        setDrawerLayoutListener();
        loadAvatar();
        // Built last; setupSwipeAction attaches this instance, so calling it before onCreate
        // finishes would attach null.
        onSwipeTouchListener = new OnSwipeTouchListener(this, false) {
            @Override
            public void onSwipeRight() {
                BaseNavDrawer.this.onSwipeRight();
            }

            @Override
            public void onSwipeLeft() {
                BaseNavDrawer.this.onSwipeLeft();
            }
        };
    }

    @Override
    public void setupSwipeAction() {
        setupSwipeAction(navDrawerContainer);
    }

    /**
     * Set swipe listener to all children view
     */
    private void setupSwipeAction(View view) {
        // Walks the view tree depth-first and gives every view the same listener. If a
        // non-ViewGroup is passed in, it still gets its listener, then the cast throws and the
        // catch ends that call.
        try {
            view.setOnTouchListener(onSwipeTouchListener);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                View nextChild = ((ViewGroup) view).getChildAt(i);
                nextChild.setOnTouchListener(onSwipeTouchListener);
                if (nextChild instanceof ViewGroup) {
                    setupSwipeAction(nextChild);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void updateAvatar() {
        // Only marks the avatar as stale; openMenu reloads it on its next run and clears the flag.
        updateAvatar = true;
    }

    @Override
    public void onBackFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onBackFragment();
        }
    }

    protected void onSwipeLeft() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onSwipeLeft();
        }
        Timber.d("Swipe Left");
    }

    protected void onSwipeRight() {
        // The keyboard is closed before the fragment reacts to a right swipe.
        CoreUtil.closeKeyboard(this);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onSwipeRight();
        }
        Timber.d("Swipe Right");
    }


    /**
     * Sets nav drawer menu width in relation to the screen width.
     */
    private void setMenuWidth() {
        // Two thirds of the screen width, multiplied before dividing to keep integer precision:
        // 1080 px gives 2160 / 3 = 720 px.
        int val = (getResources().getDisplayMetrics().widthPixels * 2) / 3;
        // The params are cast to DrawerLayout.LayoutParams, so the menu view must be a direct
        // child of the DrawerLayout.
        ViewGroup.LayoutParams params = menuLayout.getLayoutParams();
        ((DrawerLayout.LayoutParams) params).width = val;
        menuLayout.setLayoutParams(params);
    }

    @Override
    public void onConnected() {
    }

    /**
     * Initialize nav drawer layouts objects.
     */
    private void initLayout() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navDrawerContainer = findViewById(R.id.nav_drawer_container);
        headerView = (ViewStub) findViewById(R.id.nav_drawer_header);
        avatarLayout = (FrameLayout) findViewById(R.id.menu_avatar_layout);
        menuLayout = findViewById(R.id.nav_drawer_menu);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

        TextView fName = (TextView) findViewById(R.id.menu_user_fName);
        // UserManager.getUser() must return a user at this point; the names are set only here, in
        // onCreate, and are not refreshed afterwards.
        fName.setText(UserManager.getUser().getFirstName());
        TextView lName = (TextView) findViewById(R.id.menu_user_lName);
        lName.setText(UserManager.getUser().getLastName());
    }

    /**
     * Loads or hides avatar pic in relation to User object avatar property
     */
    private void loadAvatar() {
        Timber.d("Avatar upadate called");
        final UserBase user = UserManager.getUser();
        // The click opens the profile when the user has a non-empty avatar, and otherwise starts
        // image selection; the last argument is a pixel width taken from resources.
        AvatarManager.loadAvatar(this, user, avatarLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user.getAvatar() != null && !user.getAvatar().isEmpty()) {
                    UserManager.showUserProfile(BaseNavDrawer.this);
                } else {
                    ImageUtil.selectImage(BaseNavDrawer.this);
                }
            }
        }, getResources().getDimensionPixelSize(R.dimen.header_main_avatar_width));

    }

    /**
     * Shows or hides loading progressbar.
     */
    public void showLoading(boolean visible) {
        if (visible) {
            // The Purple tint is reapplied on every show; MULTIPLY blends it with the drawable's
            // own colors.
            loadingProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple), PorterDuff.Mode.MULTIPLY);
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * @see BaseActivity functionality.
     */
    @Override
    public void showCentralProgress(boolean visible) {
        showLoading(visible);
    }

    /**
     * @return parent drawer layout of the activity.
     */
    protected View getContainer() {
        return mDrawerLayout;
    }

    /**
     * Sets click action for each navigation menu item.
     */
    private void setMenuAction() {
        ((TextView) findViewById(R.id.menu_home)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_scoreboard)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_startBattle)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_createQuestion)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_settings)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_maps)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_help)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_store)).setOnClickListener(this);
        ((TextView) findViewById(R.id.menu_other_apps)).setOnClickListener(this);
        EditText searchET = (EditText) findViewById(R.id.searchET);
        searchET.setOnEditorActionListener(this);
        searchET.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

    }

    /**
     * Sets drawer layout listener of the navigation drawer,
     * moves the container in relation to navigation drag.
     */
    private void setDrawerLayoutListener() {
        // Locked closed, the drawer cannot be opened by a user edge swipe; it opens only
        // programmatically, for example through openMenu from the menu key.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.setFocusable(false);
        mDrawerLayout.setDrawerListener(new BaseDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open). In left-to-right layouts the end
                // drawer sits on the right, so the sign is flipped and the content moves left: a
                // 720 px drawer half open gives 0.5 * -1 * 720 = -360 px.
                float offset = slideOffset;
                if (!LocaleHelper.isRTL(BaseNavDrawer.this)) {
                    offset *= -1;
                }
                navDrawerContainer.setTranslationX(offset * drawerView.getWidth());
                // Keeps the drawer drawn above the translated content; requestLayout applies the
                // new child order.
                mDrawerLayout.bringChildToFront(drawerView);
                mDrawerLayout.requestLayout();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (BaseNavDrawer.this.getCurrentFocus() != null) {
                    CoreUtil.closeKeyboard(BaseNavDrawer.this);
                }
            }
        });
    }

    /**
     * Opens drawer navigation
     */
    protected void openMenu() {
        // Opening works despite LOCK_MODE_LOCKED_CLOSED, since that lock only blocks user
        // gestures.
        mDrawerLayout.openDrawer(Gravity.END);
        if (getCurrentFocus() != null) {
            CoreUtil.closeKeyboard(this);
        }
        if (updateAvatar) {
            loadAvatar();
        }
        updateAvatar = false;
        // Reads the uploader service's static flag, so the spinner matches an upload that started
        // or ended while the drawer was closed.
        updateAvatarProgressVisibility(AvatarUploaderService.avatarUploadOnProgress ? View.VISIBLE : View.GONE);

    }

    /**
     * Closes drawer navigation
     */
    protected void closeMenu() {
        // Posting defers the close to a later pass of the message loop, after the current click or
        // key event has been handled.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (BaseNavDrawer.this.getCurrentFocus() != null) {
                    CoreUtil.closeKeyboard(BaseNavDrawer.this);
                }
                mDrawerLayout.closeDrawer(Gravity.END);
            }
        });
    }

    protected ViewStub getHeaderView() {
        return headerView;
    }

    @Override
    public void onBackPressed() {
        if (isMenuOpened()) {
            closeMenu();
        } else {
            // A fragment that returns true from onBackPressed has consumed the press, so the
            // default back handling is skipped.
            boolean close = true;
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof BaseFragment) {
                close = !((BaseFragment) fragment).onBackPressed();
            }
            if (close) {
                super.onBackPressed();
            }
        }
    }

    /**
     * @return true if navigation drawer is open.
     */
    public boolean isMenuOpened() {
        return mDrawerLayout.isDrawerOpen(Gravity.END);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick overwrites the stored URI, so getMediaOutputUri reflects it from here on;
        // camera flows keep the URI set through setMediaOutputUri.
        if (requestCode == ImageUtil.PIC_GALLERY && data != null && data.getData() != null) {
            mediaOutputUri = data.getData();
        }
        // Every result goes to image processing, the purchase manager and the current fragment in
        // turn, without filtering by request code.
        ImageUtil.processUserImage(requestCode, resultCode, data, this);
        InAppPurchaseManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles all navigation items click actions.
     *
     * @param v selected view
     */
    @Override
    public void onClick(View v) {
        // The fragment is read before the switch so each branch can skip reopening the screen
        // already shown; the home item calls reload instead.
        Fragment fragment = getCurrentFragment();
        switch (v.getId()) {
            case R.id.menu_home:
                if (!(fragment instanceof MainScreenFragment)) {
                    // Each screen has one host activity class: if this activity is that class, the
                    // fragment is swapped in place; otherwise the host activity is started with
                    // the fragment type.
                    if (this instanceof MainActivityProfileHeader) {
                        updateCurrentFragment(FragmentFactory.WOKFragment.MAIN_SCREEN);
                    } else {
                        startActivity(MainActivityProfileHeader.class, FragmentFactory.WOKFragment.MAIN_SCREEN, true);
                    }
                } else {
                    ((MainScreenFragment) fragment).reload();
                }
                break;

            case R.id.menu_startBattle:
                if (!(fragment instanceof StartBattleFragment)) {
                    if (this instanceof MainActivityProfileHeader) {
                        updateCurrentFragment(FragmentFactory.WOKFragment.START_BATTLE);
                    } else {
                        startActivity(MainActivityProfileHeader.class, FragmentFactory.WOKFragment.START_BATTLE);
                    }
                }
                break;

            case R.id.menu_settings:
                if (!(fragment instanceof SettingsFragment)) {
                    if (this instanceof MainActivityProfileHeader) {
                        updateCurrentFragment(FragmentFactory.WOKFragment.SETTING);
                    } else {
                        startActivity(MainActivityProfileHeader.class, FragmentFactory.WOKFragment.SETTING);
                    }
                }
                break;
            // Scoreboard, create question and maps are hosted by MainActivitySubHeader; home,
            // battle, settings and help are hosted by MainActivityProfileHeader.
            case R.id.menu_scoreboard:
                if (!(fragment instanceof ScoreBoardFragment)) {
                    if (this instanceof MainActivitySubHeader) {
                        updateCurrentFragment(FragmentFactory.WOKFragment.SCOREBOARD);
                    } else {
                        startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.SCOREBOARD);
                    }
                }
                break;
            case R.id.menu_createQuestion:
                if (!(fragment instanceof CreateQuestionStep_1_Fragment)) {
                    if (this instanceof MainActivitySubHeader) {
                        updateCurrentFragment(FragmentFactory.WOKFragment.CREATE_QUESTION);
                    } else {
                        startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.CREATE_QUESTION);
                    }
                }
                break;
            case R.id.menu_help:
                if (!(fragment instanceof InstructionsFragment)) {
                    if (this instanceof MainActivityProfileHeader) {
                        updateCurrentFragment(FragmentFactory.WOKFragment.INSTRUCTIONS);
                    } else {
                        startActivity(MainActivityProfileHeader.class, FragmentFactory.WOKFragment.INSTRUCTIONS);
                    }
                }
                break;
            case R.id.menu_maps:
                if (!(fragment instanceof NearByMapFragment)) {
                    if (this instanceof MainActivitySubHeader) {
                        updateCurrentFragment(FragmentFactory.WOKFragment.NEARBY_WOKERS);
                    } else {
                        startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.NEARBY_WOKERS);
                    }
                }
                break;
            case R.id.menu_store:
                new PurchaseDialog(this).show();
                break;
            case R.id.menu_other_apps:
                // Opens a store search through the market: URI scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=Sample Studio Ltd"));
                startActivityForResult(intent, REQUEST_CODE_OTHER_APPS);
                break;
        }
        // Runs after every clicked item, including the store dialog and the external intent.
        closeMenu();
    }

    /**
     * Starts a search for the entered name when the search action is triggered.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_SEARCH is set on the field in setMenuAction; returning true consumes the
        // action, while other actions fall through.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch(v);
            return true;
        }
        return false;
    }

    private void performSearch(TextView v) {
        // Inside MainActivityProfileHeader, the search fragment replaces the current one with a
        // push-left animation. Elsewhere, that activity is started with the same name extra plus
        // the "wok_fragment_type" key, which onCreate reads from the launching intent.
        if (this instanceof MainActivityProfileHeader) {
            Bundle data = new Bundle();
            data.putString("menu_woker_name", v.getText().toString());
            SearchWOKerFragment fragment = new SearchWOKerFragment();
            fragment.setArguments(data);
            this.updateCurrentFragment(fragment, R.animator.push_left_in, R.animator.push_left_out);
        } else {
            Bundle data = new Bundle();
            data.putSerializable("wok_fragment_type", FragmentFactory.WOKFragment.SEARCH_WOKERS);
            data.putString("menu_woker_name", v.getText().toString());
            startActivity(MainActivityProfileHeader.class, data);
        }
        closeMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The hardware menu key toggles the drawer and is consumed by returning true;
                // other keys go to the default handling.
                if (!mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    openMenu();
                } else {
                    closeMenu();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSoftKeyClosed() {
        super.onSoftKeyClosed();
    }

    @Override
    public void onSoftKeyOpened() {
    }

    @Override
    public void onFinished(final Bitmap bitmap) {
        // Posting to the image view applies the bitmap on the UI thread, so this callback may be
        // delivered from another thread.
        final CircularImageView avatarIV = (CircularImageView) avatarLayout.findViewById(R.id.avatarPic);
        avatarIV.post(new Runnable() {
            @Override
            public void run() {
                avatarIV.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onFinished(Uri path) {
        // Shows the header spinner before the upload service starts; hideAvatarProgress or
        // onPostResume hides it again.
        updateAvatarProgressVisibility(View.VISIBLE);
        AppManager.startUploadAvatarService(this, path);
    }

    /**
     * Function should be called when image has been uploaded success
     */
    @Override
    public void avatarUploaded() {
        // Reloads the drawer avatar and, if the profile editor is showing, refreshes its copy too.
        loadAvatar();
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof EditUserProfileFragment) {
            ((EditUserProfileFragment) fragment).updateAvatar();
        }
    }

    @Override
    protected void hideAvatarProgress() {
        updateAvatarProgressVisibility(View.GONE);
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof EditUserProfileFragment) {
            ((EditUserProfileFragment) fragment).hideAvatarProgress();
        }
    }


    protected void updateAvatarProgressVisibility(int visibility) {
        // This spinner lives inside the avatar layout, separate from the central loadingProgress
        // toggled by showLoading.
        avatarLayout.findViewById(R.id.avatar_progress).setVisibility(visibility);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Resyncs with the static upload flag on return to the activity, since an upload may have
        // finished while the activity was paused.
        updateAvatarProgressVisibility(AvatarUploaderService.avatarUploadOnProgress ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void pickFromGallery() {
        // When the profile editor is showing, it handles the pick itself; otherwise the activity
        // starts the picker.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof EditUserProfileFragment) {
            ((EditUserProfileFragment) fragment).pickFromGallery();
        } else {
            ImageUtil.pickFromGallery(this);
        }
    }

    @Override
    protected void dispatchTakePicture() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof EditUserProfileFragment) {
            ((EditUserProfileFragment) fragment).dispatchTakePicture();
        } else {
            ImageUtil.dispatchTakePictureIntent(this);
        }
    }

    @Override
    public void setMediaOutputUri(Uri mediaOutputUri) {
        this.mediaOutputUri = mediaOutputUri;
    }

    @Override
    public Uri getMediaOutputUri() {
        return mediaOutputUri;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The URI is saved so a camera or gallery result delivered after recreation still has its
        // target; onRestoreInstanceState reads it back only when the key exists.
        outState.putParcelable("mediaOutputUri", mediaOutputUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("mediaOutputUri")) {
            mediaOutputUri = savedInstanceState.getParcelable("mediaOutputUri");
        }
    }
}
