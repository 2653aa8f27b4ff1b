/*
 * Main navigation-drawer activity whose header shows the user's won/played count, last fight date
 * and avatar. onCreate inflates the header layout into the stub from getHeaderView, binds the
 * views, wires the menu button and then runs a one-time action chosen by intent extras. Each extra
 * is removed once handled so it does not fire twice. The sign-up path restarts the activity
 * carrying a help flag, and the restarted instance then opens the instructions screen. Header
 * values are read from the local QKHeaderInfo store on every resume and again after displayProfile
 * writes new data.
 */
package com.brabevex.quizking.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brabevex.connectionlayer.controller.FacebookManager;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.controller.LanguageDialogManager;
import com.brabevex.corelibrary.listener.UploadImageCallback;
import com.brabevex.corelibrary.util.ImageUtil;
import com.brabevex.corelibrary.util.VersionUtil;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.controller.AvatarManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.realm.QKHeaderInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;

public class MainActivityProfileHeader extends BaseNavDrawer implements UploadImageCallback {

    private TextView wonPlayedTV;
    private TextView lastFightDateTV;
    private TextView wokbitsTV;
    private CircularImageView avatarPic;
    private FrameLayout avatarLayout;
    private ImageButton menuBtn;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeaderView().setLayoutResource(R.layout.header_main);
        getHeaderView().inflate();
        initLayout();
        setActionListener();
        fireFirstLoginActions();
    }

    /**
     * Only the first matching extra is handled, checked in the order sign-up, help, login. For
     * sign-up, the language popup opens preselected with the id of the current locale's language.
     * A chosen language is sent to the server, and both onSuccess and onError call
     * updateAppLanguage, so the choice is applied locally whatever the server replies. In the
     * onNothing case the instructions open at once, the same screen the restart path reaches.
     */
    private void fireFirstLoginActions(){
        if( getIntent() != null && getIntent().getBooleanExtra("signup_action", false)){
            getIntent().removeExtra("signup_action");
            LanguageDialogManager.ShowLanguagePopupWithDelay(this, WOKLanguages.getWokLanguage(LocaleHelper.getLanguage(this)).getId(), new LanguageDialogManager.SimpleLanguageCallback() {
                @Override
                public void onChanged(final Language language) {
                    showLoading(true);
                    UserManager.updateUser(MainActivityProfileHeader.this, language.getId(), new SimpleTaskCallback<String>() {
                        @Override
                        public void onSuccess(String payload) {
                            updateAppLanguage(language);
                            showLoading(false);
                        }

                        @Override
                        public void onError(String error) {
                            updateAppLanguage(language);
                            showLoading(false);
                        }
                    });
                }

                @Override
                public void onNothing() {
                    openHelp();
                }
            }, true, R.drawable.language_ico_cq);
        }else if(getIntent() != null && getIntent().getBooleanExtra("help_action_extra", false)){
            getIntent().removeExtra("help_action_extra");
            openHelp();
        }else if(getIntent() != null && getIntent().getBooleanExtra("login_action", false)){
            getIntent().removeExtra("login_action");
            VersionUtil.checkUpdate(this);
        }
    }

    /**
     * Applies the chosen locale, then relaunches this activity with the same intent. Removing
     * signup_action keeps the restarted instance from showing the popup again. help_action_extra
     * makes the new instance take the help branch of fireFirstLoginActions and open the
     * instructions. finish comes before startActivity so only the relaunched instance remains.
     */
    private void updateAppLanguage(Language language){
        LocaleHelper.setLocale(this, language.getAbbreviation());
        Intent intent = getIntent();
        intent.removeExtra("signup_action");
        intent.putExtra("help_action_extra", true);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onStop (){
        super.onStop();
    }

    private void setActionListener () {
        menuBtn.setOnClickListener(this);
    }

    private void initLayout () {
        avatarLayout = (FrameLayout)findViewById(R.id.main_header_user_avatar_layout);
        avatarPic = (CircularImageView)findViewById(R.id.avatarPic);
        wokbitsTV = (TextView)findViewById(R.id.main_header_wokbits_TV);
        lastFightDateTV = (TextView)findViewById(R.id.main_header_last_fight_date_TV);
        wonPlayedTV = (TextView)findViewById(R.id.main_header_won_played_value_Tv);
        menuBtn = (ImageButton)findViewById(R.id.main_header_menuBtn);
    }

    /**
     * Merges battleMore into the stored QKHeaderInfo inside a transaction. The header is redrawn
     * only in onFinished, so it reads the data after the write completes.
     */
    public void displayProfile(final QKHeaderInfo battleMore){
        WOKerDataRealmHelper.getInstance().executeExtraTransaction(new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<QKHeaderInfo>() {
            @Override
            public void update(QKHeaderInfo extra) {
                extra.onExtraUpdated(battleMore);
            }

            @Override
            public void onFinished() {
                showProfileHeader();
            }
        });
    }

    /**
     * Builds the won/played text from the stored values; for example 3 wins out of 5 finished
     * battles shows "3/5". The date is formatted in the app's current language.
     */
    private void showProfileHeader(){
        QKHeaderInfo extra = WOKerDataRealmHelper.getInstance().getUserExtra();

        String header = extra.getWin() + "/" + extra.getFinishedBattles();
        wonPlayedTV.setText(header);
        String date = DateUtil.getDateStr(this, extra.getLastFightDate(), LocaleHelper.getLanguage(this));
        lastFightDateTV.setText(date);

        AvatarManager.loadAvatar(this, avatarLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBase user = UserManager.getUser();
                // A user with a null or empty avatar is sent to image selection; otherwise the tap
                // opens the user's profile.
                if(user.getAvatar() == null || user.getAvatar().isEmpty()){
                    changeUserImage();
                }else {
                    UserManager.showUserProfile(MainActivityProfileHeader.this);
                }
            }
        }, getResources().getDimensionPixelSize(R.dimen.header_main_avatar_width));
    }

    @Override
    public void onClick(View v) {
        // Only the header menu button is handled here; every other view goes to the base class.
        switch(v.getId()){
            case R.id.main_header_menuBtn: openMenu(); break;
            default: super.onClick(v);
        }
    }

    /**
     * Also toggles the progress indicator inside this header's avatar layout, alongside whatever
     * the base class shows.
     */
    @Override
    protected void updateAvatarProgressVisibility(int visibility) {
        super.updateAvatarProgressVisibility(visibility);
        avatarLayout.findViewById(R.id.avatar_progress).setVisibility(visibility);
    }

    private void openHelp(){
        updateCurrentFragment(FragmentFactory.WOKFragment.INSTRUCTIONS);
    }
    private void changeUserImage(){
        ImageUtil.selectImage(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to FacebookManager after the base class has handled it.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFinished(final Bitmap bitmap) {
        super.onFinished(bitmap);
        if(avatarPic != null){
            // The bitmap is set through post, so it is applied on the UI thread.
            avatarPic.post(new Runnable() {
                @Override
                public void run() {
                    avatarPic.setImageBitmap(bitmap);
                }
            });
            super.onFinished(bitmap);
        }
    }

    @Override
    protected void onResume() {
        // The header is refreshed each time the screen comes back, so it reflects changes made
        // while another screen was on top.
        super.onResume();
        showProfileHeader();
    }
}
