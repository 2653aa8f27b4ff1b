/*
 * Navigation-drawer activity with a compact header holding a title, a progress spinner and back,
 * keyboard-close and menu buttons. The header layout is inflated into the stub and its views are
 * bound in onCreate. Before that point the title methods and showLoading have no views to act on.
 * While the soft keyboard is open, the keyboard-close button takes the back button's place.
 */
package com.brabevex.quizking.common.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;

public class MainActivitySubHeader extends BaseNavDrawer {

    private TextView title;
    private ProgressBar progress;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getHeaderView().setLayoutResource(R.layout.header_sub);
        getHeaderView().inflate();
        initLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop (){
        super.onStop();
    }


    /**
     * Both setters and the getter need initLayout to have run in onCreate; before that, title is
     * null.
     */
    public void setHeaderTitle (String title) {
        this.title.setText(title);
    }

    public void setHeaderTitle (int resId) {
        this.title.setText(resId);
    }

    public String getHeaderTitle () {
        return this.title.getText().toString();
    }

    private void initLayout () {
        this.title = (TextView)findViewById(R.id.sHeader_title);
        progress = (ProgressBar)findViewById(R.id.sub_header_progress);
    }

    @Override
    public void showLoading(boolean mustLoadShow){
        if(mustLoadShow){
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Gold_Yellow),android.graphics.PorterDuff.Mode.MULTIPLY);
            progress.setVisibility(View.VISIBLE);
        }else{
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sHeader_backBtn: onBackPressed(); break;
            case R.id.sHeader_keyboard: CoreUtil.closeKeyboard(this); break;
            case R.id.sHeader_menuBtn:  openMenu(); break;
            default: super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Sets the spinner's tint back to purple, replacing the gold applied by showLoading. The
        // null check covers an activity destroyed before initLayout ran.
        if(progress != null){
            progress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Purple),android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        super.onDestroy();
    }

    @Override
    public void onSoftKeyOpened() {
        findViewById(R.id.sHeader_keyboard).setVisibility(View.VISIBLE);
        findViewById(R.id.sHeader_backBtn).setVisibility(View.GONE);
    }

    @Override
    public void onSoftKeyClosed() {
        findViewById(R.id.sHeader_keyboard).setVisibility(View.GONE);
        findViewById(R.id.sHeader_backBtn).setVisibility(View.VISIBLE);
    }
}
