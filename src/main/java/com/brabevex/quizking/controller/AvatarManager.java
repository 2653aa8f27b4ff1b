/*
 * Fills avatar image views with a user's remote picture, falling back to a round initials drawable
 * or the app logo. The overloads narrow step by step: those without a user take
 * UserManager.getUser(), and the FrameLayout versions find the CircularImageView with id avatarPic
 * inside the holder. DimenType.formatAvatar sizes the URL from a view or a dimension before
 * ImageLoader fetches it. The initials drawable gets its color from ColorGenerator.MATERIAL keyed
 * by the user's id, so one id always maps to the same color.
 */
package com.brabevex.quizking.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.brabevex.connectionlayer.model.WOKerBaseInterface;
import com.brabevex.connectionlayer.util.DimenType;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;

public class AvatarManager {

    /**
     * This palette is shared by all calls; getColor picks a color by the key's hash, so it is
     * stable for a given id.
     */
    private final static ColorGenerator generator = ColorGenerator.MATERIAL;

    public static void loadAvatar(final BaseActivity activity, final ImageView avatarPic) {
        loadAvatar(activity, UserManager.getUser(), avatarPic);
    }

    public static void loadAvatar(final Context context, WOKerBaseInterface wokerBase,
                                     final ImageView avatarPic) {
        // For the plain ImageView, a missing user or avatar shows the logo, while the
        // CircularImageView path shows initials instead.
        if (wokerBase == null || wokerBase.getAvatar() == null){
            avatarPic.setImageResource(R.drawable.quizking_logo);
            return;
        }
        String avatarUrl = wokerBase.getAvatar();
        avatarUrl = DimenType.formatAvatar(avatarUrl, avatarPic);
        ImageLoader.loadImage(context, avatarUrl,
                avatarPic, new ImageLoader.OnLoadCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // A failed load replaces whatever is shown with the logo.
                        avatarPic.setImageResource(R.drawable.quizking_logo);
                    }
                });
    }

    public static void loadAvatar(BaseActivity activity, FrameLayout navheaderHolder,
                                  View.OnClickListener onClickListener) {
        loadAvatar(activity, UserManager.getUser(), navheaderHolder, onClickListener);
    }

    public static void loadAvatar(BaseActivity activity, FrameLayout navheaderHolder,
                                  View.OnClickListener onClickListener, int dimensionSize) {
        loadAvatar(activity, UserManager.getUser(), navheaderHolder, onClickListener, dimensionSize);
    }

    public static void loadAvatar(Context context, WOKerBaseInterface wokerBase,
                                  FrameLayout navheaderHolder,
                                  View.OnClickListener onClickListener,
                                  int dimensionSize) {
        // Here wokerBase must be non-null; the avatar URL, which may be null, is passed to
        // formatAvatar before the private overload's null check picks initials.
        String avatarUrl = wokerBase.getAvatar();
        avatarUrl = DimenType.formatAvatar(avatarUrl, dimensionSize);
        loadAvatar(context, wokerBase, navheaderHolder, onClickListener, avatarUrl);
    }

    public static void loadAvatar(Context context, WOKerBaseInterface wokerBase,
                                  FrameLayout navheaderHolder,
                                  View.OnClickListener onClickListener) {
        String avatarUrl = wokerBase.getAvatar();
        avatarUrl = DimenType.formatAvatar(avatarUrl, navheaderHolder);
        loadAvatar(context, wokerBase, navheaderHolder, onClickListener, avatarUrl);
    }

    public static void loadAvatar(Context context, WOKerBaseInterface wokerBase, FrameLayout navheaderHolder,
                                  View.OnClickListener onClickListener, String avatarUrl) {
        // The holder's avatarPic view must be a CircularImageView or the cast fails; if no such
        // view is found, the next overload returns without doing anything.
        CircularImageView avatarPic = (CircularImageView) navheaderHolder.findViewById(R.id.avatarPic);
        loadAvatar(context, wokerBase, onClickListener, avatarUrl, avatarPic);
    }

    public static void hideAvatar(FrameLayout navheaderHolder) {
        // Restores the logo, keeps the view visible and removes its click listener, so the avatar
        // stays on screen but no longer responds to taps.
        CircularImageView avatarPic = (CircularImageView) navheaderHolder.findViewById(R.id.avatarPic);
        avatarPic.setImageResource(R.drawable.quizking_logo);
        avatarPic.setVisibility(View.VISIBLE);
        avatarPic.setOnClickListener(null);
    }

    private static void loadAvatar(Context context, WOKerBaseInterface wokerBase, View.OnClickListener onClickListener,
                                   String avatarUrl, CircularImageView avatarPic){
        if(avatarPic == null) return;
        // A null listener leaves any previously set listener in place rather than clearing it.
        if(onClickListener != null) {
            avatarPic.setOnClickListener(onClickListener);
        }
        // With an avatar, the initials drawable is passed to ImageLoader along with the URL;
        // without one, it is set directly.
        if(wokerBase.getAvatar() != null){
            ImageLoader.loadImage(context, avatarUrl,
                    avatarPic, getTextDrawable(context, wokerBase));
        }else{
            loadTextDrawable(context, wokerBase, avatarPic);
        }
    }

    public static void loadAvatar(Context context, WOKerBaseInterface wokerBase,
                                  CircularImageView avatarPic,
                                  View.OnClickListener onClickListener,
                                  int dimensionSize) {
        if(avatarPic == null) return;
        if(onClickListener != null) {
            avatarPic.setOnClickListener(onClickListener);
        }
        // Makes the same choice as the private overload, but the URL is sized from dimensionSize
        // and the view is passed in rather than looked up.
        String avatarUrl = wokerBase.getAvatar();
        avatarUrl = DimenType.formatAvatar(avatarUrl, dimensionSize);
        if(wokerBase.getAvatar() != null){
            ImageLoader.loadImage(context, avatarUrl,
                    avatarPic, getTextDrawable(context, wokerBase));
        }else{
            loadTextDrawable(context, wokerBase, avatarPic);
        }
    }

    private static void loadTextDrawable(Context context, WOKerBaseInterface wokerBase,
                                        ImageView avatarPic) {
        avatarPic.setImageDrawable(getTextDrawable(context, wokerBase));
    }

    public static Drawable getTextDrawable(Context context, WOKerBaseInterface wokerBase){
        // Uses the main header avatar height as the default size.
        return getTextDrawable(context, wokerBase, R.dimen.header_main_avatar_height);
    }

    public static Drawable getTextDrawable(Context context, WOKerBaseInterface wokerBase,
                                           @DimenRes int dimensionId){
        // One pixel size sets both width and height, so the round badge is a circle of that
        // diameter; a dimension of 48 px gives a 48 by 48 drawable with the name's first letters
        // on the id's color.
        int textDrawableWidth = context.getResources().getDimensionPixelSize(dimensionId);
        return TextDrawable.builder()
                .beginConfig()
                .width(textDrawableWidth)
                .height(textDrawableWidth)
                .endConfig()
                .buildRound(CoreUtil.getFirstLetters(wokerBase.getName()),
                        generator.getColor(wokerBase.getId()));
    }
}
