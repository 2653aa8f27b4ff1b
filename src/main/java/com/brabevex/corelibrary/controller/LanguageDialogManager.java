/*
 * Builds and shows a single-choice AlertDialog for picking a language and reports the result
 * through LanguageCallback. A factory creates an instance that fetches languages asynchronously,
 * or takes a fixed default list, and setupLanguages then builds the adapter and dialog. Buttons
 * passed to a factory open the dialog on click and are remembered as actionBtn. The current choice
 * lives in the AtomicInteger initLang, which the OK button updates and which callers can share
 * through the getters and setters. Until languages arrive, languageDialog is null and showing it
 * does nothing.
 */
package com.brabevex.corelibrary.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.Language;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.adapter.LanguagesAdapter;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.Dialogs;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LanguageDialogManager {

    /**
     * Id of the chosen language, or NON_SELECTED; held by reference so that a caller passing its
     * own AtomicInteger sees the updates OK makes.
     */
    private AtomicInteger initLang;
    final private static int NON_SELECTED = -1;
    private static final String TAG = "Languages Dialog";

    /**
     * Swaps the reference only: whether Show All exists was already decided in setupLanguages from
     * the value at that time.
     */
    public void setInitLang(AtomicInteger initLang) {
        this.initLang = initLang;
    }

    /**
     * Updates an existing AtomicInteger in place so every holder sees the change, and creates one
     * only if none exists.
     */
    public void setInitLang(int initLang){

        if (this.initLang == null)
            this.initLang = new AtomicInteger(initLang);
        else
            this.initLang.set(initLang);
    }

    /**
     * Reloads the list with the new onlySupported filter and pushes it into the adapter; if the
     * adapter has not been built yet, the result is dropped.
     */
    public void setOnlySupported(CoreInterface ci, final int globeId, boolean onlySupported){
        LanguageManager.getLanguages(ci, onlySupported, new SimpleTaskCallback<List<Language>>() {
            @Override
            public void onSuccess(List<Language> list) {

                CoreUtil.setLanguageIcon(list, globeId);

                if (languagesAdapter != null) {
                    languagesAdapter.setAll(list);
                }

            }
        });
    }

    /**
     * Factories without an initLang start at NON_SELECTED, which also adds the Show All button;
     * all of them end in the AtomicInteger overload.
     */
    public static LanguageDialogManager build(CoreInterface ci, int initLang, LanguageCallback callBack, boolean onlySupported, int globeId){
        return build(ci, new AtomicInteger(initLang), callBack, onlySupported, globeId);
    }

    public static LanguageDialogManager build(CoreInterface ci, LanguageCallback callBack, boolean onlySupported, int globeId){
        return build(ci, new AtomicInteger(NON_SELECTED), callBack, onlySupported, globeId);
    }

    public static LanguageDialogManager build(CoreInterface ci, int initLang, LanguageCallback callBack, boolean onlySupported, final int globeId, View actionBtn){
        return build(ci, new AtomicInteger(initLang), callBack, onlySupported, globeId, actionBtn);
    }

    public static LanguageDialogManager build(CoreInterface ci, LanguageCallback callBack, boolean onlySupported, final int globeId, View ... actionBtn){
        return build(ci, new AtomicInteger(NON_SELECTED), callBack, onlySupported, globeId, actionBtn);
    }

    /**
     * Returns before the language load finishes, so the dialog may not exist yet when the buttons
     * are wired.
     */
    public static LanguageDialogManager build(CoreInterface ci, AtomicInteger initLang, LanguageCallback callBack, boolean onlySupported, final int globeId ,View ... buttons){

        final LanguageDialogManager instance = new LanguageDialogManager(ci, initLang, callBack, onlySupported, globeId);

        setupBtnActions(ci, callBack, instance, buttons);

        return instance;
    }

    /**
     * Takes the default language list directly, so the dialog is built before this returns.
     */
    public static LanguageDialogManager buildAppLanguage(final CoreInterface ci,
                                                         int initLang,
                                                         LanguageCallback callBack,
                                                         boolean onlySupported,
                                                         final int globeId, View ... buttons){

        final LanguageDialogManager instance = new LanguageDialogManager(LanguageManager.getDefaultLanguages(onlySupported),
                ci, new AtomicInteger(initLang), callBack , onlySupported, globeId);

        setupBtnActions(ci,  callBack, instance, buttons);

        return instance;
    }

    /**
     * Each click shows the dialog, fires both onShown overloads and then stores the button as
     * actionBtn, which OK later passes to onChanged(lang, btn).
     */
    private static void setupBtnActions(CoreInterface ctx, LanguageCallback callBack, LanguageDialogManager instance, View[] buttons) {
        for (View btn : buttons) {

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instance.showLanguageDialog(ctx);
                   if (ctx instanceof Activity)
                        CoreUtil.closeKeyboard((Activity) ctx.getContext());

                    callBack.onShown();
                    callBack.onShown(btn);
                    instance.actionBtn = btn;
                }
            });
        }
    }

    /**
     * showPopup true opens the dialog as soon as the languages arrive.
     */
    public static  LanguageDialogManager ShowLanguagePopupWithDelay(CoreInterface ci, int initLang, LanguageCallback callBack, boolean onlySupported, int globeId){
        return new LanguageDialogManager(ci, new AtomicInteger(initLang), callBack, onlySupported, true, globeId);
    }

    private LanguagesAdapter languagesAdapter;

    private Language selectedLang;

    private AlertDialog languageDialog;

    /**
     * The last button that opened the dialog; it stays null when the dialog is opened some other
     * way.
     */
    private View actionBtn;

    /**
     * No-op defaults, so callers override only the events they need.
     */
    public static abstract class SimpleLanguageCallback implements LanguageCallback{

        public void onShown(){}

        public void onChanged(Language selectedLang){}

        public void onChanged(Language selectedLang, View btn){}

        public void onNothing(){}

        public void onShown(View btn){}

        @Override
        public void onShowAll() {

        }
    }

    /**
     * On OK with a new id both onChanged forms fire, the one with the button first; OK without a
     * change, and Cancel, fire onNothing; the neutral button fires onShowAll.
     */
    public interface LanguageCallback{

        void onShown();

        void onChanged(Language selectedLang);

        void onChanged(Language selectedLang, View btn);

        void onNothing();

        void onShown(View btn);

        void onShowAll();
    }

    private LanguageDialogManager(CoreInterface ci, final AtomicInteger initLang,
                                  final LanguageCallback callBack, boolean onlySupported, final int globeId){
        this(ci, initLang, callBack, onlySupported, false, globeId);

    }

    private LanguageDialogManager(final CoreInterface ctx, final AtomicInteger initLang, final LanguageCallback callBack,
                                  boolean onlySupported, final boolean showPopup, final int globeId){

        this.initLang = initLang;
        // onError is empty, so after a failed load languageDialog stays null and
        // showLanguageDialog returns without showing.
        LanguageManager.getLanguages(ctx, onlySupported, new SimpleTaskCallback<List<Language>>() {

            @Override
            public void onSuccess(List<Language> list) {

                setupLanguages(list, globeId, ctx, initLang, callBack);

                if (showPopup)
                    showLanguageDialog(ctx);

            }

            @Override
            public void onError(String error) {
            }

        });

    }

    private LanguageDialogManager(List<Language> languages, CoreInterface ci, AtomicInteger initLang, LanguageCallback  callBack, boolean onlySupported, int globeId){

        this.initLang = initLang;
        setupLanguages(languages, globeId, ci, initLang, callBack);

    }

    /**
     * setCancelable(false) means only the dialog's buttons close it.
     */
    private void setupLanguages(final List<Language> languages, int globeId, final CoreInterface ci,
                                final AtomicInteger initLang, final LanguageCallback callBack){


        CoreUtil.setLanguageIcon(languages, globeId);

        languagesAdapter = new LanguagesAdapter(ci.getContext(), languages);

         languageDialog =
                Dialogs.builder(ci.getContext())
                        .setSingleChoiceItems(languagesAdapter, 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes the same list the adapter was built from, so a row
                                // maps straight to a Language.
                                if (which != -1)
                                    selectedLang = languages.get(which);
                            }
                        })
                        .setTitle(R.string.select_language)
                        .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only a different id counts as a change: with initLang 5, picking
                                // id 5 gives onNothing.
                                if (selectedLang != null && LanguageDialogManager.this.initLang.get() != selectedLang.getId()) {
                                    LanguageDialogManager.this.initLang.set(selectedLang.getId());
                                    callBack.onChanged(selectedLang, actionBtn);
                                    callBack.onChanged(selectedLang);
                                } else callBack.onNothing();

                                languageDialog.dismiss();
                            }
                        }).setCancelable(false)
                        .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.onNothing();

                            }
                        })
                        .create();

        // Reads the initLang argument, so Show All is added only when setup starts with no
        // selection; pressing it resets the shared value to NON_SELECTED.
        if (initLang.get() == NON_SELECTED) {

            languageDialog.setButton(AlertDialog.BUTTON_NEUTRAL, ci.getContext().getString(R.string.show_All), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    callBack.onShowAll();
                    LanguageDialogManager.this.initLang.set(NON_SELECTED);
                }
            });
        }
    }

    private void showLanguageDialog(final CoreInterface ci){
        // isFinishing keeps the dialog from being shown over a host that is closing.
        if (!ci.isFinishing() && languageDialog != null) {
            // Each showing starts with no pick, so one left by a cancel is not applied by OK.
            selectedLang = null;
           // Shown before the selection is set, so that the dialog's list view exists.
           languageDialog.show();

            if (initLang.get() != NON_SELECTED && languagesAdapter != null) {
               // getPosition maps the stored language id to its row in the adapter.
               final int index = languagesAdapter.getPosition(initLang.get());

                // Posting defers the selection until the list view has laid out its rows, so the
                // check mark lands on the right row.
                languageDialog.getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        languageDialog.getListView().setSelection(index);
                        languageDialog.getListView().setItemChecked(index, true);
                    }
                });
            } else {   languageDialog.getListView().setSelection(NON_SELECTED);
                languageDialog.getListView().setItemChecked(NON_SELECTED, true);
            }
        }
    }

    public AtomicInteger getInitLang() {
        return initLang;
    }

    public AlertDialog getLanguageDialog() {
        return languageDialog;
    }
}
