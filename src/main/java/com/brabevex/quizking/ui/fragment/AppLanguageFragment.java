/*
 * Lets the user choose the app's display language and restarts the host activity so it takes
 * effect. The language list loads after the view is returned. It is filtered to the abbreviations
 * in SUPPORTED_LANG, and the row for the current locale is preselected. Save stores the chosen
 * abbreviation as the locale and relaunches the activity with its own intent, while Cancel goes
 * back.
 */
package com.brabevex.quizking.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.adapter.LanguagesAdapter;
import com.brabevex.corelibrary.controller.LanguageManager;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.util.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppLanguageFragment extends BaseFragment implements View.OnClickListener {
    private Spinner langSpinner;

    /**
     * Only languages whose abbreviation equals one of these strings exactly, with case kept, are
     * offered.
     */
    private static final List<String> SUPPORTED_LANG = Arrays.asList("en", "ar", "de", "sv","pt");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_language, container, false);
        Button btnCancel = (Button) rootView.findViewById(R.id.app_lang_cancel_btn);
        btnCancel.setOnClickListener(this);
        btnCancel = (Button) rootView.findViewById(R.id.app_lang_save_btn);
        btnCancel.setOnClickListener(this);

        langSpinner = (Spinner) rootView.findViewById(R.id.app_lang_spinner);

        // Posting defers loading to a later pass of the main thread's message loop, after
        // onCreateView has returned the view.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLanguages();
            }
        });
        return rootView;
    }

    private void showLanguages(){

        LanguageManager.getLanguages(baseActivity, new SimpleTaskCallback<List<Language>>() {
            @Override
            public void onSuccess(List<Language> result) {
                List<Language> supportLang = new ArrayList<>();
                for (Language lang : result) {
                    String abbrev = lang.getAbbreviation();
                    if (SUPPORTED_LANG.contains(abbrev)){
                        UIUtil.setLanguageIcon(lang);
                        supportLang.add(lang);
                    }
                }

                LanguagesAdapter adapter = new LanguagesAdapter(getActivity(), supportLang);

                // The locale's abbreviation is mapped to a language whose id the adapter turns
                // into the row to preselect.
                String localeLang = LocaleHelper.getLanguage(baseActivity);
                int pos = adapter.getPosition(WOKLanguages.getWokLanguage(localeLang).getId());

                langSpinner.setAdapter(adapter);
                langSpinner.setSelection(pos);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_lang_cancel_btn:
                onCancelClick();
                break;
            case R.id.app_lang_save_btn:
                onSaveClick();
                break;
            default:
                break;
        }
    }

    private void onCancelClick() {
        baseActivity.onBackPressed();
    }

    private void onSaveClick() {
        Language lang = (Language) langSpinner.getSelectedItem();
        // Nothing is selected until the languages have loaded.
        if (lang == null) return;
        // The locale is stored before the restart so the new activity instance starts in it.
        LocaleHelper.setLocale(baseActivity, lang.getAbbreviation());

        // The host's own intent is reused to start a fresh instance after finish, so the whole
        // screen is rebuilt in the new locale.
        Intent intent = baseActivity.getIntent();
        baseActivity.finish();
        startActivity(intent);
    }
}
