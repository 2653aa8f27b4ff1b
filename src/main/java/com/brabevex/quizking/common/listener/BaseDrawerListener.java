package com.brabevex.quizking.common.listener;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer listener with empty methods, so users override only what they need.
 */
public class BaseDrawerListener implements DrawerLayout.DrawerListener {

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
