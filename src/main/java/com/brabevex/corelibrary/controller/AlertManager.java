/*
 * Builds, once per instance, a dialog for reporting a question. The dialog holds a free-text
 * reason field, optional green buttons for caller-supplied labels, and one grey button per
 * AlertReason. showQuestionAlert shows that dialog for a given question id. Pressing a reason
 * button sends an alert request with the id, the reason type and any typed comment, then reports
 * the outcome to the AlertCallback and, if one is set, to a per-show callback. Extra buttons only
 * pass their label to the extra callback. The host CoreInterface is held weakly and read again
 * when a request is sent.
 */
package com.brabevex.corelibrary.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.model.AlertReason;
import com.brabevex.corelibrary.widget.Dialogs;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class AlertManager {


    /**
     * Held weakly so the manager does not keep the host alive. Once the host has been collected,
     * submitAlert returns without doing anything.
     */
    private final WeakReference<CoreInterface> mContext;
    private EditText alertReasonET;
    private long questionId;
    private AlertDialog alertDialog;
    private final AlertCallback callback;
    /**
     * An optional per-show listener. It stays set across later shows made with the one-argument
     * overload.
     */
    private SimpleTaskCallback<String> onAlertCallback;
    private String[] extra;
    private SimpleTaskCallback<String> extraCallBack;

    public AlertManager(AlertCallback callback) {
        this.mContext = new WeakReference<>(callback.getCoreInterface());
        this.callback = callback;
        initQuestionAlert(callback.getCoreInterface().getContext());
    }

    /**
     * extraCallBack and extra are assigned before initQuestionAlert because that method reads
     * extra to build the green buttons. The other constructor leaves extra null, so its dialog has
     * no green buttons.
     */
    public AlertManager(AlertCallback callback, SimpleTaskCallback<String> extraCallBack, String... extra) {
        this.mContext = new WeakReference<>(callback.getCoreInterface());
        this.callback = callback;
        this.extraCallBack = extraCallBack;
        this.extra = extra;
        initQuestionAlert(callback.getCoreInterface().getContext());
    }

    public void showQuestionAlert(long questionId) {
        alertDialog.show();
        // questionId is read only in submitAlert when a button is pressed, so setting it after
        // show still tags the request with this id.
        this.questionId = questionId;
    }

    public void showQuestionAlert(long questionId, SimpleTaskCallback<String> onAlertCallback) {
        this.onAlertCallback = onAlertCallback;
        alertDialog.show();
        this.questionId = questionId;
    }


    private void initQuestionAlert(Context context) {

        alertDialog = Dialogs.builder(context)
                .setTitle(R.string.report_question)
                .setNegativeButton(R.string.cancel_btn, null)
                .create();

        // Keeps the keyboard hidden when the dialog opens, so it appears only when the user taps
        // the reason field.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Clearing on every dismissal gives each showing an empty reason field, whether the dialog
        // was closed by a button, by cancel or by back.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertReasonET != null)
                    alertReasonET.getText().clear();
            }
        });

        ScrollView scrollView = Dialogs.getScrollView(context);

        LinearLayout parentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams metrics = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int betweenMargin = context.getResources().getDimensionPixelSize(R.dimen.between_margin);
        int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.bottom_margin);


        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(metrics);
        parentLayout.setPadding(bottomMargin, bottomMargin, bottomMargin, 0);

        scrollView.addView(parentLayout);
        // The scroll view lets the button column scroll when it is taller than the dialog. Its
        // spacing is bottomMargin left and right and betweenMargin above and below.
        alertDialog.setView(scrollView, bottomMargin, betweenMargin, bottomMargin, betweenMargin);

        // Shared by the text field and every button, so all have one fixed height from btn_height
        // and betweenMargin on all sides.
        LinearLayout.LayoutParams btnMetrics = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.btn_height));
        btnMetrics.setMargins(betweenMargin, betweenMargin, betweenMargin, betweenMargin);

        alertReasonET = new EditText(context);
        alertReasonET.setMaxLines(1);
        alertReasonET.setHorizontallyScrolling(true);
        alertReasonET.setHorizontalScrollBarEnabled(true);
        alertReasonET.setVerticalScrollBarEnabled(false);
        alertReasonET.setLayoutParams(btnMetrics);
        alertReasonET.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_h6));
        alertReasonET.setPadding(betweenMargin, betweenMargin, betweenMargin, betweenMargin);
        alertReasonET.setHint(R.string.alert_reason_hint);
        alertReasonET.setHintTextColor(context.getResources().getColor(R.color.LightGrey));
        alertReasonET.setBackgroundResource(R.drawable.border_grey);
        alertReasonET.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        parentLayout.addView(alertReasonET);


        //Adding extra options (green buttons)
        if (extra != null) {
            // Each label becomes a button that hands that same label to extraCallBack and closes
            // the dialog; no alert request is made.
            for (final String name : extra) {
                Button extraButton = new Button(context);
                extraButton.setLayoutParams(btnMetrics);
                extraButton.setPadding(betweenMargin, 0, betweenMargin, 0);
                extraButton.setText(name);
                extraButton.setAllCaps(false);
                extraButton.setTextColor(context.getResources().getColor(R.color.white));
                extraButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_h6));
                extraButton.setBackgroundResource(R.drawable.bg_green);
                extraButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        extraCallBack.onSuccess(name);
                        alertDialog.dismiss();
                    }
                });
                parentLayout.addView(extraButton);
            }
        }

        //Adding alert options(grey buttons)
        for (final AlertReason reason : AlertReason.values()) {

            Button alertBtn = new Button(context);
            alertBtn.setLayoutParams(btnMetrics);
            alertBtn.setPadding(betweenMargin, 0, betweenMargin, 0);
            alertBtn.setText(context.getString(reason.getReasonText()));
            alertBtn.setAllCaps(false);
            alertBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_h6));
            alertBtn.setTextColor(context.getResources().getColor(R.color.white));
            alertBtn.setBackgroundResource(R.drawable.bg_grey);
            alertBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // submitAlert runs before dismiss because dismissal clears the reason field
                    // through the listener above. In the other order the typed comment would
                    // already be gone when it is read.
                    submitAlert(reason);
                    alertDialog.dismiss();
                }
            });
            parentLayout.addView(alertBtn);
        }

    }

    private void submitAlert(final AlertReason reasonAlert) {
        final CoreInterface coreInterface = mContext.get();
        if (coreInterface == null)
            return;
        // When offline, no request is made and the AlertCallback gets the internet-down message
        // instead.
        if (WOKUtils.isOnline(coreInterface.getContext())) {

            final ProgressDialog progressDialog = ProgressDialog.show(coreInterface.getContext(), coreInterface.getContext().getString(R.string.report_question), coreInterface.getContext().getString(R.string.please_wait));

            final APIManager manager = APIManager.build(CommonAPI.ALERT_QUESTION, APIVersion.API_2_7);
            manager.addNamedPair("qid", questionId);
            manager.addNamedPair("type", reasonAlert.getType());
            // An empty field counts as no comment, and the comment pair is then left out of the
            // request entirely.
            final String comment;
            if (alertReasonET == null || TextUtils.isEmpty(alertReasonET.getText().toString()))
                comment = null;
            else
                comment = alertReasonET.getText().toString();

            if (comment != null)
                manager.addNamedPair("comment", comment);

            manager.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
            }.getType());

            new WOKAsyncTask.WOKAsyncTaskHandler<Void, Void>(coreInterface, manager, new SimpleRequestResult<Void, Void>() {
                @Override
                public void onResult(BaseHttpResponse<Void, Void> response) {
                    progressDialog.dismiss();
                    alertDialog.dismiss();
                    // Success means a response whose head status is anything but -1. A null
                    // response or status -1 goes to the error branch with a generic message.
                    if (response != null && response.getHead().getStatus() != -1) {
                        callback.onSuccess();

                        if (onAlertCallback != null) {
                            // The per-show callback receives the reason text, followed by a space
                            // and the comment when one was typed. For example, reason text "Spam"
                            // and comment "duplicate" give "Spam duplicate".
                            String question_alerted;
                            if (comment == null)
                                question_alerted = coreInterface.getContext().getString(reasonAlert.getReasonText());
                            else
                                question_alerted = coreInterface.getContext().getString(reasonAlert.getReasonText()) + " " + comment;
                            onAlertCallback.onSuccess(question_alerted);
                        }

                    } else {
                        callback.onError(coreInterface.getContext().getString(R.string.something_goes_wrong));
                        if (onAlertCallback != null) {
                            onAlertCallback.onError("");
                        }
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // On a transport failure, the progress dialog is closed and both callbacks get
                    // the raw error message.
                    Timber.d(errorMessage);
                    progressDialog.dismiss();
                    callback.onError(errorMessage);
                    if (onAlertCallback != null) {
                        onAlertCallback.onError(errorMessage);
                    }
                }
            });
        } else {
            callback.onError(WOKUtils.getInternetDownMsg(coreInterface.getContext()));
        }
    }

    /**
     * Implemented by the caller. It supplies the CoreInterface whose context builds the dialog,
     * and it receives the success or error of each report.
     */
    public interface AlertCallback extends View.OnClickListener {
        void onSuccess();

        void onError(String error);

        CoreInterface getCoreInterface();

    }
}
