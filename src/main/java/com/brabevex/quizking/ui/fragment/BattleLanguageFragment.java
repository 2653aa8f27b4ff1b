/*
 * Lets the user pick the language used for battle questions. The full language list loads after
 * the view is returned, each entry gets its icon, and the entry whose id matches the user's
 * language id is preselected. Save writes the chosen id to shared storage and to the local user
 * record first. Only when online does it send the id to the server, closing the screen once that
 * succeeds. Offline, it shows a connection toast, but the local values have already changed.
 */
package com.brabevex.quizking.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.connectionlayer.model.WOKerCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.adapter.LanguagesAdapter;
import com.brabevex.corelibrary.controller.LanguageManager;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.util.UIUtil;

import java.util.List;

public class BattleLanguageFragment extends BaseFragment implements View.OnClickListener {

    private Spinner langSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View rootView =  inflater.inflate(R.layout.fragment_question_language, container, false);
       langSpinner = (Spinner) rootView.findViewById(R.id.lang_spinner);

        Button btnCancel = (Button) rootView.findViewById(R.id.qest_lang_cancel_btn);
        btnCancel.setOnClickListener(this);
        btnCancel = (Button) rootView.findViewById(R.id.qest_lang_save_btn);
        btnCancel.setOnClickListener(this);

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

        LanguageManager.getLanguages(baseActivity, true, new SimpleTaskCallback<List<Language>>() {
            @Override
            public void onSuccess(List<Language> result) {
                // Compared by int value against each language's id; if several match, the last one
                // wins, and with no match the spinner keeps its default first row.
                int langQestId = UserManager.getUser().getLangId();
                Language userLang = null;
                for (Language lang : result) {
                    UIUtil.setLanguageIcon(lang);
                    if (lang.getId().intValue() == langQestId){
                        userLang = lang;
                    }
                }
                // Unlike the app-language list, every loaded language is offered here, with no
                // filtering.
                LanguagesAdapter adapter = new LanguagesAdapter(getActivity(), result);
                langSpinner.setAdapter(adapter);
                if (userLang != null){
                    int pos = adapter.getPosition(userLang.getId());
                    langSpinner.setSelection(pos);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.qest_lang_cancel_btn:
                baseActivity.onBackPressed();
                break;
            case R.id.qest_lang_save_btn:
                // This is the last case, so the missing break lets nothing fall through.
                onSaveClick();

        }
    }

    private void onSaveClick() {
        final Language lang = (Language) langSpinner.getSelectedItem();
        // Nothing is selected until the languages have loaded.
        if (lang == null) return;
        // Stored under "battle_lng_id" before any network call, so the choice sticks locally even
        // if the update below never runs.
        UIUtil.storeSharedItem(baseActivity, "battle_lng_id", lang.getId().intValue());

        // The local user record takes the new language id inside a transaction, whether or not the
        // device is online.
        UserRealmHelper.getInstance().executeWOKerTransaction(new WOKerCallback() {
            @Override
            public void updateWOKer(WOKerInterface woker) {
                woker.setLangId(lang.getId());
            }
        });

        // The server is updated only when online; offline, just the connection toast is shown and
        // the screen stays open.
        if (WOKUtils.isOnline(baseActivity)){
            // The dialog is dismissed in both callbacks, but only success shows "Done" and leaves
            // the screen; an error leaves the user here with no message.
            final ProgressDialog pd = QKDialogs.showProgressDialog(baseActivity);
            UserManager.updateUser(baseActivity, lang.getId().intValue(), new SimpleTaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    UIUtil.showToast(baseActivity, R.string.Done);
                    pd.dismiss();
                    baseActivity.onBackPressed();
                }

                @Override
                public void onError(String error) {
                    pd.dismiss();
                }
            });
        }else {
            UIUtil.showToast(baseActivity, R.string.connection_error);
        }

    }
}
