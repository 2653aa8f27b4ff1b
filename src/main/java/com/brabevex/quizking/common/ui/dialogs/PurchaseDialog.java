/*
 * Shows a title-less dialog with three purchase buttons, a restore button and a close button, all
 * handled by one click listener. Each purchase button passes a fixed product id string to the
 * in-app purchase manager obtained for the owning activity. The restore button calls
 * consumeProducts on that same manager. The activity is kept in a field so the manager can be
 * fetched at click time.
 */
package com.brabevex.quizking.common.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.controller.InAppPurchaseManager;

public class PurchaseDialog extends Dialog implements View.OnClickListener{

    private Button btn2x,btn3x,btn4x,btnRestore;
    private ImageButton ibClose;
    private BaseActivity baseActivity;

    public PurchaseDialog(BaseActivity context) {
        super(context);
        baseActivity = context;
        // requestWindowFeature has to come before setContentView, because the platform throws if a
        // window feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_purchase);
        initLayout();
    }

    private void initLayout()
    {
        btn2x = (Button)findViewById(R.id.btn2x);
        btn3x = (Button)findViewById(R.id.btn3x);
        btn4x = (Button)findViewById(R.id.btn4x);
        btnRestore = (Button)findViewById(R.id.btnRestore);

        ibClose = (ImageButton)findViewById(R.id.ibClose);

        btn2x.setOnClickListener(this);
        btn3x.setOnClickListener(this);
        btn4x.setOnClickListener(this);
        ibClose.setOnClickListener(this);
        btnRestore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every listed branch ends in dismiss, so the dialog closes whichever button is tapped,
        // including after a purchase flow is launched. An id not listed here does nothing.
        switch (view.getId())
        {
            case R.id.btn2x:
                InAppPurchaseManager.getInstance(baseActivity).launchPurchaseFlow("com.brabevex.quizking.2x");
                dismiss();
                break;

            case R.id.btn3x:
                InAppPurchaseManager.getInstance(baseActivity).launchPurchaseFlow("com.brabevex.quizking.3x");
                dismiss();
                break;

            case R.id.btn4x:
                InAppPurchaseManager.getInstance(baseActivity).launchPurchaseFlow("com.brabevex.quizking.4x");
                dismiss();
                break;

            case R.id.ibClose:
                dismiss();
                break;

            case R.id.btnRestore:
                InAppPurchaseManager.getInstance(baseActivity).consumeProducts();
                dismiss();
                break;
        }
    }
}
