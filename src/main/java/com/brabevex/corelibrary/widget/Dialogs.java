/*
 * Static helpers that build and show the app's dialogs: progress spinners, OK or OK/Cancel
 * messages, lists of buttons in a scrolling column, and a custom two-button popup with an optional
 * icon. AlertDialogs built here go through builder(context, theme) and use the AlertDialogCustom
 * style unless another theme is passed. The Activity-based helpers check that the activity is
 * still alive before showing or dismissing. Button lists are filled into an AlertDialog the caller
 * supplies, and taps close it.
 */
package com.brabevex.corelibrary.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.corelibrary.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import timber.log.Timber;

public class Dialogs {

    private static final String TAG = "Dialogs";

    /**
     * Returns null without showing anything when the activity is finishing or, from API 17 on,
     * destroyed, so callers must check for null.
     */
    public static ProgressDialog showProgressDialog(Activity activity) {
        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return null;
        }
        ProgressDialog mProgressBar = new ProgressDialog(activity);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setCancelable(false);
        // show() runs before setContentView, so the dialog's own layout is already built when the
        // plain ProgressBar replaces it. The transparent window background leaves only the spinner
        // visible.
        mProgressBar.show();
        ProgressBar pb = new ProgressBar(activity);
        mProgressBar.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // MULTIPLY blends the spinner drawable with colorPrimary to tint it.
        pb.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        mProgressBar.setContentView(pb);
        return mProgressBar;
    }

    /**
     * Builds the same spinner dialog but shows it only long enough to install the content view,
     * then dismisses it and returns it hidden. Any exception along the way is logged, and the
     * dialog is returned anyway.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog mProgressBar = new ProgressDialog(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setCancelable(false);
        try {
            mProgressBar.show();
            ProgressBar pb = new ProgressBar(context);
            mProgressBar.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            pb.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            mProgressBar.setContentView(pb);
            mProgressBar.dismiss();
        } catch (Exception e) {
            Timber.i("Msg: %s", e.getMessage());
        }
        return mProgressBar;
    }

    public static void showMsgDialog(Context context, @StringRes int msgResId) {
        showMsgDialog(context, msgResId, (DialogInterface.OnClickListener) null);
    }

    public static void showMsgDialog(Context context, final String msg) {
        showMsgDialog(context, msg, (DialogInterface.OnClickListener) null);
    }

    /**
     * Every single-button overload ends in one of the two four-argument forms with cancelable set
     * to true, so Back closes the dialog without calling success.
     */
    public static void showMsgDialog(Context context, int msgResId, DialogInterface.OnClickListener success) {
        showMsgDialog(context, msgResId, true, success);
    }

    public static void showMsgDialog(Context context, String msg, DialogInterface.OnClickListener success) {
        showMsgDialog(context, msg, true, success);
    }

    public static void showMsgDialog(Context context, int msgResId, boolean iscancelable, DialogInterface.OnClickListener success) {
        builder(context).
                setMessage(msgResId)
                .setCancelable(iscancelable)
                .setPositiveButton( R.string.ok_btn, success)
                .show();

    }

    public static void showMsgDialog(Context context, String msg, boolean iscancelable, DialogInterface.OnClickListener success) {
        builder(context).
                setMessage(msg)
                .setCancelable(iscancelable)
                .setPositiveButton( R.string.ok_btn, success)
                .show();
    }


    /**
     * Adds a Cancel button with no listener, so Cancel only closes the dialog and success runs for
     * OK alone.
     */
    public static void showMsgDialog(Context context, @StringRes int titleResId, @StringRes int msgResId, DialogInterface.OnClickListener success) {
        AlertDialog.Builder dialog = builder(context);
        dialog.setMessage(msgResId);
        dialog.setPositiveButton(R.string.ok_btn, success);
        dialog.setTitle(titleResId);
        dialog.setNegativeButton(R.string.cancel_btn, null);
        dialog.show();
    }

    public static void showMsgDialog(Context context, @StringRes int titleResId, String msg, DialogInterface.OnClickListener success) {
        AlertDialog.Builder dialog = builder(context);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.ok_btn, success);
        dialog.setTitle(titleResId);
        dialog.setNegativeButton(R.string.cancel_btn, null);
        dialog.show();
    }

    /**
     * Puts the message in a custom centered TextView instead of using setMessage, in the same
     * LightGrey as the title. The OK button comes from getTitledBuilder and has no listener.
     */
    public static void showMsgDialog(Context context, @StringRes int titleResId, @StringRes int msgResId) {
        AlertDialog.Builder dialog = getTitledBuilder(context, R.color.LightGrey, titleResId);
        TextView txtMessage = new TextView(context);
        txtMessage.setText( msgResId);
        txtMessage.setPadding(10, 10, 10, 10);
        txtMessage.setGravity(Gravity.CENTER);
        txtMessage.setTextColor(context.getResources().getColor(R.color.LightGrey));
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_h3));
        dialog.setView(txtMessage);
        dialog.show();
    }

    @NonNull
    public static AlertDialog.Builder getTitledBuilder(Context context, @ColorRes int txtColor, @StringRes int titleResId) {
        AlertDialog.Builder dialog = builder(context);
        dialog.setPositiveButton( R.string.ok_btn, null);

        TextView tv = new TextView(context);
        tv.setText( titleResId);
        int pad = context.getResources().getDimensionPixelSize( R.dimen.top_margin);
        tv.setPadding(10, pad, 10, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(txtColor));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_h1));
        dialog.setCustomTitle(tv);
        return dialog;
    }

    public static AlertDialog.Builder builder(Context context) {
        return builder(context, R.style.AlertDialogCustom);
    }

    public static AlertDialog.Builder builder(Context context, int theme) {
        return new AlertDialog.Builder(context, theme);
    }

    /**
     * Shows the given dialog with one full-width button per string, in order, and reports a tap
     * through callback.onSuccess with that button's index. The button at currentPosition gets
     * bg_blue, and tapping it closes the dialog without a callback. Example: with "A","B","C" and
     * currentPosition 1, "B" is highlighted, and tapping "C" calls onSuccess(2) and then
     * dismisses. An empty list shows an empty scrolling area.
     */
    public static void showButtonsDialog(Context mContext, final AlertDialog dialog, final int currentPosition, final SimpleTaskCallback<Integer> callback, @NonNull String... buttons) {
        ScrollView sv = getScrollView(mContext);
        final LinearLayout layMain = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int W_PAD = mContext.getResources().getDimensionPixelSize( R.dimen.between_margin);
        final int P_PAD = mContext.getResources().getDimensionPixelSize( R.dimen.bottom_margin);
        layMain.setOrientation(LinearLayout.VERTICAL);
        layMain.setLayoutParams(lp);
        layMain.setPadding(P_PAD, P_PAD, P_PAD, 0);
        sv.addView(layMain);
        // The four ints are the left, top, right and bottom spacing around the view inside the
        // dialog.
        dialog.setView(sv, P_PAD, W_PAD, P_PAD, W_PAD);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.btn_height));
        params.setMargins(W_PAD, W_PAD, W_PAD, W_PAD);

        int index = 0;
        for (final String buttonTxt : buttons) {
            Button btn = new Button(mContext);
            btn.setLayoutParams(params);
            btn.setPadding(W_PAD, 0, W_PAD, 0);
            btn.setText(buttonTxt);
            btn.setAllCaps(false);
            btn.setTextColor(mContext.getResources().getColor(R.color.white));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.txt_h6));
            btn.setBackgroundResource(index == currentPosition ? R.drawable.bg_blue : R.drawable.bg_green);
            // Copies the index into a final local before incrementing, so each listener keeps its
            // own position.
            final int fPos = index++;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fPos == currentPosition) {
                        dialog.dismiss();
                        return;
                    }
                    callback.onSuccess(fPos);
                    dialog.dismiss();
                }
            });
            layMain.addView(btn);
        }
       // The view was set above, before this first show(), when the dialog builds its content.
       dialog.show();
    }

    /**
     * Creates a dialog with a Cancel button and fills it with the items, but does not show it; the
     * caller calls show().
     */
    public static AlertDialog createButtonsDialog(Context mContext, View.OnClickListener callback, @NonNull ButtonItem... item) {
        AlertDialog dialog = builder(mContext).setNegativeButton(R.string.cancel_btn, null).create();
        createButtonsDialog(mContext, dialog, callback, item);
        return dialog;
    }

    /**
     * Fills an existing dialog with one row per ButtonItem but does not show it. Each row is a
     * FrameLayout whose id is the item's id, so the View passed to callback.onClick can be told
     * apart with getId(). The callback runs before the dialog is dismissed.
     */
    public static void createButtonsDialog(Context mContext, final AlertDialog dialog, final View.OnClickListener callback, @NonNull ButtonItem... item) {
        ScrollView sv = getScrollView(mContext);
        final LinearLayout layMain = new LinearLayout(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int W_PAD = mContext.getResources().getDimensionPixelSize( R.dimen.between_margin);
        final int P_PAD = mContext.getResources().getDimensionPixelSize( R.dimen.bottom_margin);
        layMain.setOrientation(LinearLayout.VERTICAL);
        layMain.setLayoutParams(lp);
        layMain.setPadding(P_PAD, P_PAD, P_PAD, 0);
        sv.addView(layMain);

        dialog.setView(sv, P_PAD, W_PAD, P_PAD, W_PAD);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(W_PAD, W_PAD, W_PAD, W_PAD);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mContext.getResources().getDimensionPixelSize(R.dimen.btn_height));
        params2.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(mContext.getResources().getDimensionPixelSize( R.dimen.icon_size), mContext.getResources().getDimensionPixelSize( R.dimen.icon_size));
        params3.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's borderless selectable background once and reuses it as the press
        // background of every label.
        mContext.getTheme().resolveAttribute(R.attr.selectableItemBackgroundBorderless, typedValue, true);


        for (ButtonItem buttonItem : item) {

            FrameLayout frame = new FrameLayout(mContext);
            frame.setId(buttonItem.getId());
            frame.setPadding(W_PAD, 0, W_PAD, 0);
            frame.setLayoutParams(params);
            frame.setBackgroundResource(buttonItem.getBgRes());


            TextView tv = new TextView(mContext);
            tv.setLayoutParams(params2);
            tv.setText(buttonItem.getName());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension( R.dimen.txt_h6));
            tv.setTextColor(buttonItem.getTextColor());

            tv.setBackgroundResource(typedValue.resourceId);

            ImageView iv = new ImageView(mContext);
            iv.setImageResource(buttonItem.getDrawableRes());
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            frame.addView(tv);
            // The icon is added after the label, so it is drawn over the label's start edge at
            // icon_size, centered vertically.
            frame.addView(iv, params3);

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onClick(v);
                    dialog.dismiss();
                }
            });
            layMain.addView(frame);
        }
    }

    @NonNull
    public static ScrollView getScrollView(Context mContext) {
        ScrollView sv = new ScrollView(mContext);
        sv.setScrollbarFadingEnabled(false);
        // replaces the scrollbar thumb through hidden framework fields
        try {
            Field field = View.class.getDeclaredField("mScrollCache");
            field.setAccessible(true);
            Object target = field.get(sv);
            field = target.getClass().getDeclaredField("scrollBar");
            field.setAccessible(true);
            target = field.get(target);
            Method method = target.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(target, mContext.getResources().getDrawable(R.drawable.custom_scroll_style));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sv;
    }

    /**
     * Does nothing while the activity is finishing. When progressBar is null, a new spinner is
     * shown through showProgressDialog; otherwise the given dialog is shown only if it is hidden.
     */
    public static void show(Activity mContext, ProgressDialog progressBar) {
        if (mContext.isFinishing() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || mContext.isDestroyed())){
            return;
        }
        if (progressBar == null)
            Dialogs.showProgressDialog(mContext);
        else {
            if (!progressBar.isShowing())
                progressBar.show();
        }
    }

    public static void dismiss(Activity activity, ProgressDialog progressBar) {
        // Dismisses only a dialog that is showing, on API 17 or later, while the activity is
        // neither finishing nor destroyed.
        if (progressBar != null && progressBar.isShowing() && !activity.isFinishing() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed())) {
            progressBar.dismiss();
        }
    }

    public static void dismiss(Activity activity, AlertDialog dialog) {
        // Same guard as the ProgressDialog overload, for an AlertDialog.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed())) {
            dialog.dismiss();
        }
    }

    public static Dialog showDialog(Context context, @StringRes int msgResId, @StringRes int ok, @StringRes int cancel, DialogInterface.OnClickListener okCallback, DialogInterface.OnClickListener cancelCallback) {
        // Resolves the message string and delegates to the String form.
        return showDialog(context, context.getString(msgResId), ok, cancel, okCallback, cancelCallback);
    }

    public static Dialog showDialog(Context context, String msg, @StringRes final int okBtn, @StringRes final int cancelBtn, DialogInterface.OnClickListener okCallback, DialogInterface.OnClickListener cancelCallback, @DrawableRes int drawableRes) {
        // The base form builds and shows the dialog first, then the icon is set. The layout's
        // popup_icon view is cast to ImageView, so it must be one.
        Dialog dialog = showDialog(context, msg, okBtn, cancelBtn, okCallback, cancelCallback);
        ((ImageView) dialog.findViewById(R.id.popup_icon)).setImageResource(drawableRes);
        return dialog;
    }

    public static Dialog showDialog(Context context, String msg, @StringRes final int okBtn, @StringRes final int cancelBtn, DialogInterface.OnClickListener okCallback, DialogInterface.OnClickListener cancelCallback, String url, Drawable errorDrawable) {
        Dialog dialog = showDialog(context, msg, okBtn, cancelBtn, okCallback, cancelCallback);
        // Loads the image into the popup icon in the background, showing errorDrawable as the
        // placeholder. A height of 0 in resize keeps the aspect ratio for the popup_icon_size
        // width.
        Picasso.get()
                .load(url)
                .transform(new CircleTransform())
                .placeholder(errorDrawable)
                .resize(context.getResources().getDimensionPixelSize(R.dimen.popup_icon_size), 0)
                .into(((ImageView) dialog.findViewById(R.id.popup_icon)));

        return dialog;
    }

    public static Dialog showDialog(Context context, String msg, @StringRes final int okBtn, @StringRes final int cancelBtn, DialogInterface.OnClickListener okCallback, DialogInterface.OnClickListener cancelCallback) {
        // Plain Dialog with no title bar and a transparent window, so only the background of
        // dialog_model_layout shows.
        final Dialog dialog = new android.app.Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Not cancelable, so Back does not close it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_model_layout);
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then passes BUTTON_NEGATIVE to cancelCallback when one was
                // given. A null callback just closes the dialog.
                dialog.dismiss();
                if (cancelCallback != null) {
                    cancelCallback.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        dialog.findViewById(R.id.oky_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okCallback != null)
                    okCallback.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        ((Button)dialog.findViewById(R.id.cancel_btn)).setText(cancelBtn);
        ((Button)dialog.findViewById(R.id.oky_btn)).setText(okBtn);
        ((TextView)dialog.findViewById(R.id.dialog_msg)).setText(msg);
        // Shown before returning, so callers get a visible dialog, and the icon overloads fill its
        // views afterwards.
        dialog.show();
        return dialog;
    }
}
