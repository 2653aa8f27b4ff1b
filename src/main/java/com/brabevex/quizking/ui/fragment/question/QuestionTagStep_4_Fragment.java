/*
 * Final step of question creation: shows the question's tags, lets the user add and remove them,
 * and offers a finish dialog. Tags live in an in-memory list that is drawn into a FlowLayout. New
 * tags come back from a Wikipedia search activity, or from the extra title carried over from the
 * previous step. On every resume the params are read again from the arguments. A non-empty extra
 * title is posted as a new tag, and an extra URL is put into the link field and posted as the
 * question's learning link. init must run before that, because getQuestionParams writes to linkET.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.FlowLayout;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.AppManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.model.QKTag;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class QuestionTagStep_4_Fragment extends BaseFragment implements View.OnClickListener {

    private Button            btnSave;
    /**
     * Created once in the constructor and only cleared and refilled, never replaced, so removeTag,
     * updateQuestion and displayTags all work on the same list.
     */
    private List<QKTag>       tags;
    private Button            btnAddTags;
    private FlowLayout        tagsView;
    private View              rootView;
    private EditText linkET;

    /**
     * Comes from step 3's unstripped clone, so the creator id and extra title are still set here.
     */
    private CreateQuestionParams createQuestionParams;

    public QuestionTagStep_4_Fragment(){
        tags = new ArrayList<QKTag>();
    }

    /**
     * Runs on every onResume, not once. Clearing extra title and URL in the add-tag callback is
     * what stops the same tag and link being sent again on the next resume.
     */
    private void getQuestionParams(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("CreateQuestionParams")) {
                createQuestionParams = (CreateQuestionParams) bundle.getSerializable("CreateQuestionParams");
                if(createQuestionParams != null){

                    if (createQuestionParams.getExtraTitle() != null){
                        try {
                            // An empty title is skipped. The JSONException that updateQuestion
                            // declares is caught and printed here.
                            if (!createQuestionParams.getExtraTitle().isEmpty())
                            updateQuestion(createQuestionParams.getExtraTitle());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // The stored URL fills the link field and is sent to the server only while the
                    // field is empty, so text already in the field is not overwritten.
                    if(createQuestionParams.getExtraUrl() != null &&
                            (linkET.getText() == null ||
                            linkET.getText().toString().isEmpty())) {
                        linkET.setText(createQuestionParams.getExtraUrl());
                        updateLearningLink(createQuestionParams.getExtraUrl());
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_question_tags_wikipedia_link, container, false);
        setBundle(null);
        init();
        return rootView;
    }

    private void init() {
        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnAddTags = (Button) rootView.findViewById(R.id.btnAddTags);
        btnAddTags.setOnClickListener(this);

        tagsView = (FlowLayout) rootView.findViewById(R.id.tags_view);
        tagsView.setOnClickListener(this);
        rootView.findViewById(R.id.etTags).setOnClickListener(this);

        linkET = (EditText) rootView.findViewById(R.id.CQ_learn_link_ET);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the params first makes sure createQuestionParams is set before any tag view can
        // be clicked for removal. The redraw then matches the views to the tags list after a
        // return from the search activity.
        getQuestionParams();
        displayTags();
    }



    @Override
    public void onPause() {
        super.onPause();
        CoreUtil.closeKeyboard(baseActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void removeTag(final QKTag tag, final TextView tvTag) {
        // The question id and tag id go into the URL. The tag leaves the list and its view leaves
        // the layout only on a successful response, so a failed removal changes nothing on screen.
        APIManager api = APIManager.build(CommonAPI.REMOVE_QUESTION_TAG);
        api.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {}.getType());
        URLUtil.setUrlParam(api, createQuestionParams.getQid(), tag.getId());
        baseActivity.executeAPI(api, new SimpleRequestResult<Void, Void>() {

            @Override
            public void onResult(BaseHttpResponse<Void, Void> result) {
                if (result.isSuccess()) {
                    tags.remove(tag);
                    tagsView.removeView(tvTag);
                }
            }
        });
    }

    /**
     * Adds a tag by name to the question in its language. Spaces are encoded by hand, so "Albert
     * Einstein" is sent as "Albert%20Einstein". The raw response is parsed here for the new tag id
     * at data.tid.
     */
    private void updateQuestion(final String tagName) throws JSONException {
        if (!WOKUtils.isOnline(baseActivity)) {
            UIUtil.showToast(getActivity(), R.string.connection_error);
        } else {
            final ProgressDialog progressDialog = QKDialogs.showProgressDialog(baseActivity);
            APIManager apiManager = APIManager.build(CommonAPI.ADD_TAG, APIVersion.API_2_7);
            URLUtil.setUrlParam(apiManager, "me");
            apiManager.addNamedPair("tag_name", tagName.replaceAll(" ","%20"));

            apiManager.addNamedPair("qid", createQuestionParams.getQid());
            apiManager.addNamedPair("lngid", createQuestionParams.getLanguageId());

            baseActivity.executeAPI(apiManager, new SimpleRequestResult<Void, Void>() {
                @Override
                public boolean onResult(String result) {
                    progressDialog.dismiss();
                    UIUtil.showToast(getActivity(), R.string.tag_added_success);
                    // Cleared before the JSON is parsed, so even an unreadable response does not
                    // cause the title or URL to be sent again on the next resume.
                    createQuestionParams.setExtraTitle(null);
                    createQuestionParams.setExtraUrl(null);
                    try {
                        JSONObject rootJsonObject = new JSONObject(result);
                        JSONObject dataJsonObject = rootJsonObject.getJSONObject("data");
                        long tagId = dataJsonObject.getLong("tid");
                        // The list and the layout are both updated. Passing true makes the new tag
                        // removable whatever the user's canRemoveTag says.
                        tags.add(new QKTag(tagId, tagName));
                        showTag(new QKTag(tagId, tagName), true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    return true;
                }
            });
        }
    }


    private void displayTags() {
        // Clearing first lets this run any number of times without duplicate views.
        tagsView.removeAllViews();
        for (QKTag tag : tags) {
            showTag(tag, false);
        }
    }

    private void showTag(final QKTag tag, boolean showColors) {
        if (tag == null || TextUtils.isEmpty(tag.getName())) {
            return;
        }

        String tagName = tag.getName();
        // Only the displayed text changes; the tag name in the list stays as it is. For example,
        // "New_York-City" is shown as "New York City".
        if (tagName.contains("_")) {
            tagName = tagName.replaceAll("_", " ");
        }

        if (tagName.contains("-")) {
            tagName = tagName.replaceAll("-", " ");
        }

        SpannableString tagText = new SpannableString(tagName);
        final TextView tvTag = new TextView(baseActivity);
        // The margin dimension is used for both layout parameters, while the padding is in raw
        // pixels, not dp.
        tagsView.addView(tvTag);
        int dimen = (int) baseActivity.getResources().getDimension(R.dimen.between_margin);
        tvTag.setLayoutParams(new FlowLayout.LayoutParams(dimen, dimen));
        tvTag.setPadding(10, 5, 10, 5);
        tvTag.setText(tagText);
        tvTag.setTextColor(getResources().getColor(R.color.Purple));
        tvTag.setBackgroundResource(R.drawable.question_tag_bg_yellow);
        // Tags drawn by displayTags pass false, so existing tags can be removed only when the
        // current user's canRemoveTag allows it. Removal is always confirmed through a dialog
        // first.
        if (showColors || UserManager.getUser().canRemoveTag()) {
            tvTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QKDialogs.showAlertDialog(baseActivity, R.string.remove_tag, R.string.do_you_want_remove_tag,
                            R.string.cancel_btn, R.string.ok_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeTag(tag, tvTag);
                                }
                            }, null);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tags field and the add button both open the Wikipedia search.
            case R.id.etTags:
            case R.id.btnAddTags:
                openWikiSearchFragment();
                break;
            case R.id.btnSave:

                // Save sends nothing, since tags are added and removed as the user goes. The
                // dialog's two listeners either open the main screen or clear the bundle and start
                // a new create-question flow.
                QKDialogs.showAlertDialog(baseActivity, R.string.Congratulations, R.string.cq4_done,
                        R.string.create_new_question, R.string.ok_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppManager.openMainScreen(baseActivity, true);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setBundle(null);
                                baseActivity.startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.CREATE_QUESTION, true);
                            }
                        });



                break;
        }
    }

    private void openWikiSearchFragment(){
        Bundle args = new Bundle();
        args.putSerializable("wok_fragment_type", FragmentFactory.WOKFragment.WIKIPEDIA_SEARCH);
        // Step 3 nulled the language abbreviation before sending, so it is derived again here from
        // the language id for the search screen.
        createQuestionParams.setLngAbbreviation(WOKLanguages.getWokLanguage(createQuestionParams.getLanguageId()).getAbbreviation());
        // The cast holds because tags is always the ArrayList made in the constructor.
        args.putSerializable("tags_object", (Serializable) tags);
        args.putSerializable("CreateQuestionParams", createQuestionParams);
        Intent openWikiSearchIntent = new Intent(baseActivity,MainActivitySubHeader.class);
        openWikiSearchIntent.putExtras(args);
        // The same request code is checked in onActivityResult.
        startActivityForResult(openWikiSearchIntent, 111);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CoreUtil.closeKeyboard(baseActivity);
            // resultCode is not checked. Any result with request code 111 and a tags_object extra
            // replaces the list.
            if (data != null && requestCode == 111) {
                if (data.getExtras() != null && data.getExtras().containsKey("tags_object")) {
                    List<QKTag> tags = (List<QKTag>) data.getExtras().getSerializable("tags_object");
                    if (tags != null) {
                        // added_tag_count defaults to 0 when missing, and the badge animates only
                        // for a positive count, such as 2 after two tags were added in the search
                        // screen.
                        int addCount = data.getIntExtra("added_tag_count", 0);
                        if (addCount > 0) {
                            UIUtil.animateAddTagBadge(baseActivity, addCount);
                        }
                        // The list is refilled in place so the shared instance stays the same for
                        // the other methods.
                        this.tags.clear();
                        this.tags.addAll(tags);
                    }
                    displayTags();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Posts the learning link to the same update endpoint step 3 uses, with the creator id as uid.
     * The body holds only uid, qid and extra_url, and the response is only logged.
     */
    private void updateLearningLink(final String link){
        JSONObject params = new JSONObject();

        try {
            params.put("uid", createQuestionParams.getCreatedBy());
            params.put("qid", createQuestionParams.getQid());
            params.put("extra_url", link);
        } catch (JSONException e) {
        }
        APIManager manager = APIManager.build(ApiURL.UPDATE_QUESTION);
        manager.setBodyJson(params.toString());
        Timber.d(params.toString());
        baseActivity.executeAPI(manager, new SimpleRequestResult<Void, Void>() {
            @Override
            public boolean onResult(String result) {
                Timber.d(result);
                return true;
            }
        });
    }

}
