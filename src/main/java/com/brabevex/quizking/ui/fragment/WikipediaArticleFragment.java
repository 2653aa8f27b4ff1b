/*
 * Shows a web page whose address comes from the host activity's intent extra "api_url", in a
 * WebView created in code with JavaScript enabled. A progress dialog is shown when loading starts
 * and closed when the page finishes.
 */
package com.brabevex.quizking.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;

public class WikipediaArticleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView root = new WebView(baseActivity);
        final ProgressDialog progressDialog = QKDialogs.getProgressDialog(baseActivity);

        root.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }
        });
        root.getSettings().setJavaScriptEnabled(true);
        Bundle bundle = baseActivity.getIntent().getExtras();
        // The address is read from the activity's intent rather than fragment arguments; without
        // the extra the WebView stays blank and the dialog is never shown.
        if (bundle != null && bundle.containsKey("api_url")) {
            String apiUrl = bundle.getString("api_url");
            progressDialog.show();
            root.loadUrl(apiUrl);
        }
        return root;
    }
}
