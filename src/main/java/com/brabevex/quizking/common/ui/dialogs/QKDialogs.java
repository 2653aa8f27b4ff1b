/*
 * Static helpers that build, style and show the app's alert, message, connection-error,
 * image-header and progress dialogs. The alert helpers get their builder from getAlertBuilder, so
 * titles and messages land in the custom builder's inflated layouts. Most of them pass the created
 * dialog to setButtonStyle before show; it recolors the buttons once the dialog appears and sets
 * the window animation. The list picker is the exception: it uses a plain platform builder and
 * edits the caller's set as rows are tapped. Helpers that call setCancelable(false) ignore the
 * back key and outside touches, so a button is the user's only way out.
 */
package com.brabevex.quizking.common.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.quizking.R;

import java.util.Set;

import timber.log.Timber;

/**
 * Custom dialogs
 */
public class QKDialogs {
    /**
     * Request code sent with the Wi-Fi settings intent, so the calling activity can match the
     * return in onActivityResult.
     */
    public static final int SETTINGS_RESULT_CODE = 101;
    private static final String TAG = "Dialogs";

    /**
     * List picker that edits the caller's set on every tap, so the set already holds the selection
     * when OK (okListener) or Cancel (cancelListener) runs. Cancel does not undo taps.
     */
    public static <T> AlertDialog showAlertDialog(Context ctx, int iconId, int titleId, T[] choices,
                                                  int choiceMode, final Set<T> choice,
                                                  DialogInterface.OnClickListener cancelListener,
                                                  DialogInterface.OnClickListener okListener) {
        // Only CHOICE_MODE_SINGLE gets radio-style rows; any other mode value falls back to
        // checkbox rows.
        int layoutId;
        if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
            layoutId = android.R.layout.select_dialog_singlechoice;
        } else {
            layoutId = android.R.layout.select_dialog_multichoice;
        }

        final ArrayAdapter<T> arrayAdapter = new ArrayAdapter<T>(ctx, layoutId);
        for (T t : choices) {
            arrayAdapter.add(t);
        }

        // The adapter gets a null click listener; taps are handled instead by the item listener
        // set on the list view below.
        AlertDialog alertDialog = new AlertDialog.Builder(ctx).setIcon(iconId).setTitle(titleId)
                .setAdapter(arrayAdapter, null)
                .setPositiveButton(R.string.ok_btn, okListener)
                .setNegativeButton(R.string.cancel_btn, cancelListener).create();
        alertDialog.setCancelable(false);
        // Turning off item focus lets row clicks reach the list, so the choice mode set next can
        // toggle each row's checked state.
        alertDialog.getListView().setItemsCanFocus(false);
        alertDialog.getListView().setChoiceMode(choiceMode);
        alertDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Both row layouts chosen above are CheckedTextView rows, which makes this cast
                // hold. Example in single mode: with {B} in the set, tapping A clears the set and
                // then adds A if its row reads checked, leaving {A}.
                CheckedTextView checkedTextView = (CheckedTextView) view;
                Timber.d("clicked : " + position + ", Status : " + checkedTextView.isChecked());
                if (choiceMode == ListView.CHOICE_MODE_SINGLE) {
                    choice.clear();
                }
                if (checkedTextView.isChecked()) {
                    choice.add(arrayAdapter.getItem(position));
                } else {
                    choice.remove(arrayAdapter.getItem(position));
                }
            }
        });

        // The dialog is shown here and also returned, so the caller can dismiss it later.
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Returned without being shown and without button styling. okListener is OK (positive) and
     * cancelListener is Cancel (negative).
     */
    public static AlertDialog getAlertDialog(Context ctx, int titleId, View v,
                                                  DialogInterface.OnClickListener okListener,
                                                  DialogInterface.OnClickListener cancelListener) {
        // setView here replaces the message layout that the custom builder installed in its
        // constructor, so v becomes the whole content area.
        return getAlertBuilder(ctx).setTitle(titleId).setView(v)
                .setNegativeButton(R.string.cancel_btn, cancelListener)
                .setPositiveButton(R.string.ok_btn, okListener).create();

    }

    /**
     * The showMsgDialog overloads differ only in whether the title and message are resource ids or
     * strings. Each builds a single OK button that dismisses the dialog. These dialogs remain
     * cancelable and are not returned.
     */
    public static void showMsgDialog(Context ctx, int titleID, int msgID) {
        AlertDialog alertDialog = getAlertBuilder(ctx).setTitle(titleID).setMessage(msgID)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        // setButtonStyle has to run before show, so its show listener is already in place when the
        // dialog first appears.
        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
    }

    public static void showMsgDialog(Context ctx, int titleID, String msg) {
        AlertDialog alertDialog = getAlertBuilder(ctx).setTitle(titleID).setMessage(msg)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
    }

    public static void showMsgDialog(Context ctx, String titleID, int msgID) {
        AlertDialog alertDialog = getAlertBuilder(ctx).setTitle(titleID).setMessage(msgID)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
    }

    public static void showMsgDialog(Context ctx, String titleID, String msgID) {
        AlertDialog alertDialog = getAlertBuilder(ctx).setTitle(titleID).setMessage(msgID)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Left maps to the negative button and right to the positive one. The right listener parameter
     * comes before the left one in the argument list.
     */
    public static AlertDialog showAlertDialog(Context ctx, int titleID, int msgID,
                                       int lBtnTitle,
                                       int rBtnTitle,
                                       DialogInterface.OnClickListener rListener,
                                       DialogInterface.OnClickListener lListener) {
        AlertDialog alertDialog = getAlertBuilder(ctx).setTitle(titleID).setMessage(msgID)
                .setNegativeButton(lBtnTitle, lListener)
                .setPositiveButton(rBtnTitle, rListener)
                .setCancelable(false).create();

        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Returns null without building anything when the host reports it is finishing, so callers
     * must handle a null result.
     */
    public static AlertDialog showAlertDialog(CoreInterface ctx, int titleID, String msgID,
                                       int lBtnTitle,
                                       int rBtnTitle,
                                       DialogInterface.OnClickListener rListener,
                                       DialogInterface.OnClickListener lListener) {
        if(ctx.isFinishing())
            return null;
        AlertDialog alertDialog = getAlertBuilder(ctx.getContext()).setTitle(titleID).setMessage(msgID)
                .setNegativeButton(lBtnTitle, lListener)
                .setPositiveButton(rBtnTitle, rListener)
                .setCancelable(false).create();

        setButtonStyle(ctx.getContext(), alertDialog);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Three buttons: right is positive, centre is neutral and left is negative. Both the titles
     * and the listeners are passed in right, centre, left order.
     */
    public static AlertDialog showAlertDialog(Context ctx, int titleID, int msgID,
                                       int rBtnTitle,
                                       int cBtnTitle,
                                       int lBtnTitle,
                                       DialogInterface.OnClickListener rListener,
                                       DialogInterface.OnClickListener cListener,
                                       DialogInterface.OnClickListener lListener) {
        AlertDialog alertDialog = getAlertBuilder(ctx).setTitle(titleID).setMessage(msgID)
                .setNegativeButton(lBtnTitle, lListener)
                .setPositiveButton(rBtnTitle, rListener)
                .setCancelable(false)
                .setNeutralButton(cBtnTitle, cListener)
                .setCancelable(false).create();

        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Single-button, non-cancelable variant: okTitle labels the positive button, and the dialog is
     * not returned.
     */
    public static void showAlertDialog(Context ctx, int titleID, int msgID, int okTitle, DialogInterface.OnClickListener okListener) {
        AlertDialog alert = getAlertBuilder(ctx).setTitle(titleID).setMessage(msgID)
                .setPositiveButton(okTitle, okListener).setCancelable(false).create();
        setButtonStyle(ctx, alert);
        alert.show();
    }

    public static AlertDialog showConnectionErrorDialog(final Activity ctx,
                                                 int rBtnName,
                                                 DialogInterface.OnClickListener listener) {
        // Delegates to the two-button int overload. rBtnName becomes the left (negative) label
        // carrying the caller's listener. The settings label goes on the right (positive) button,
        // whose listener dismisses the dialog and opens Wi-Fi settings.
        return showAlertDialog(ctx,
                R.string.Oops_msg,
                R.string.connection_error,
                rBtnName,
                R.string.settings,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        // startActivityForResult needs an Activity, which is why ctx is typed
                        // Activity here. The return is reported under SETTINGS_RESULT_CODE.
                        ctx.startActivityForResult(intent, SETTINGS_RESULT_CODE);
                    }
                }, listener);
    }

    /**
     * Unlike showConnectionErrorDialog, this has only a negative button labelled rBtnName, stays
     * cancelable and returns nothing.
     */
    public static void showConnectionError(Activity ctx,
                                        int rBtnName,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = getAlertBuilder(ctx)
                .setTitle( R.string.Oops_msg).setMessage(R.string.connection_error)
                .setNegativeButton(rBtnName, listener).create();
        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * Shows an indeterminate, non-cancelable spinner with a transparent window background and a
     * purple-tinted bar drawable. setContentView comes after show, so the bare bar replaces the
     * layout that ProgressDialog installs during its first show.
     */
    public static ProgressDialog showProgressDialog(Context ctx) {
        ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ProgressBar progress = new ProgressBar(ctx);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        Drawable drawable = progress.getIndeterminateDrawable();
        drawable.setColorFilter(ctx.getResources().getColor(
                R.color.Purple), PorterDuff.Mode.MULTIPLY);
        progressDialog.setContentView(progress);
        return progressDialog;
    }

    /**
     * Builds the same spinner as showProgressDialog but dismisses it before returning, so it comes
     * back hidden and the caller decides when to show it.
     */
    public static ProgressDialog getProgressDialog(Context ctx) {
        ProgressDialog progressDialog = new ProgressDialog(ctx);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ProgressBar progress = new ProgressBar(ctx);
        progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        Drawable drawable = progress.getIndeterminateDrawable();
        drawable.setColorFilter(ctx.getResources().getColor(
                R.color.Purple), PorterDuff.Mode.MULTIPLY);
        progressDialog.setContentView(progress);
        progressDialog.dismiss();
        return progressDialog;
    }

    /**
     * The return type is the platform builder, but chained calls such as setTitle and setMessage
     * still dispatch to the custom builder's overrides.
     */
    private static AlertDialog.Builder getAlertBuilder(Context context)
    {
        return new CustomAlertDialogBuilder(context);
    }

    /**
     * displayImage runs before any setter, hiding the text title, so these dialogs show only the
     * circular image above the message.
     */
    private static AlertDialog.Builder getAlertBuilder(Context context,String image)
    {
        CustomAlertDialogBuilder alertdialog = new CustomAlertDialogBuilder(context);
        alertdialog.displayImage(image);
        return alertdialog;
    }

    /**
     * rBtnName labels the negative button, which has no listener, and lBtnName labels the positive
     * button wired to listener. Tapping either one still dismisses the dialog, because the
     * platform dismisses after a button click.
     */
    public static Dialog showTopIconDialog(Context ctx,String image,String message,
                                        int rBtnName,int lBtnName,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = getAlertBuilder(ctx,image)
                .setMessage(message)
                        .setNegativeButton(rBtnName, null)
                        .setPositiveButton(lBtnName, listener)
                        .setCancelable(false)
                        .create();
        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * One-button form: only a positive button labelled lBtnName, and the dialog is not returned.
     */
    public static void showTopIconDialog(Context ctx, String image, String message,int lBtnName,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog alertDialog = getAlertBuilder(ctx,image)
                .setMessage(message)
                        .setPositiveButton(lBtnName, listener)
                        .setCancelable(false)
                        .create();
        setButtonStyle(ctx, alertDialog);
        alertDialog.show();
    }

    /**
     * The window animation is set right away. The button colors wait for the show listener,
     * because getButton has nothing to return until the dialog builds its views on first show.
     * This replaces any show listener set earlier on the same dialog.
     */
    private static void setButtonStyle(final Context ctx, AlertDialog alert) {

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                // Only the negative and positive buttons are recolored; the neutral button in the
                // three-button dialog keeps its default color.
                Button pLeft = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button pRight = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                pLeft.setTextColor(ctx.getResources().getColor(R.color.Purple));
                pRight.setTextColor(ctx.getResources().getColor(R.color.Purple));

                pLeft.invalidate();
                pRight.invalidate();
            }
        });

        // The style goes into the window's attributes before show, so the enter and exit
        // animations use DialogAnimation.
        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }
}
