/*
 * Lets the user pick a category for a question being edited, then sends the update and hands off
 * to the tag step. onCreate takes a CreateQuestionParams from the arguments, and onCreateView
 * loads the categories for its language id into the list, with the default category checked in
 * advance. A tap stores the chosen row. Save writes its id into the params, clones the params,
 * strips fields from the original and posts it as JSON. Whatever the outcome, the unstripped clone
 * is passed on to QuestionTagStep_4_Fragment.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.SerializedNames;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.adapter.CategoriesAdapter;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivityProfileHeader;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.lang.reflect.Type;
import java.util.List;

import timber.log.Timber;

public class QuestionCategoryStep_3_Fragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final String    TAG = "Update Question Tags Activity";
    private View            rootView;
    private ListView        lvCategories;
    private CategoriesAdapter categoriesAdapter;
    private Category        selectedCategory;
    /**
     * Read from the arguments and changed in place on save: the category id is set and several
     * fields are nulled before serialisation.
     */
    private CreateQuestionParams createQuestionParams;
    /**
     * Snapshot of createQuestionParams taken before fields are stripped, so the next step still
     * gets tags, extra title, created-by and language abbreviation.
     */
    private CreateQuestionParams fullDataCreateQuestionParams;
    private WOKAsyncTask      questionTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must carry this key, because onCreateView reads the language id from
            // createQuestionParams without a null check.
            if (bundle.containsKey("CreateQuestionParams")) {
                createQuestionParams = (CreateQuestionParams) bundle.getSerializable("CreateQuestionParams");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_question_categories, container, false);
        init();
        if (baseActivity instanceof MainActivitySubHeader) {
            ((MainActivitySubHeader) baseActivity).showLoading(true);
        }
        // The adapter is attached only when this callback runs. Until then categoriesAdapter is
        // null and lvCategories has no adapter, which onSaveClick allows for.
        CategoryManager.getCategories(baseActivity,createQuestionParams.getLanguageId(),
                new SimpleTaskCallback<List<Category>>() {
                    @Override
                    public void onSuccess(List<Category> result) {
                        setCategoryAdapter(result);
                        if (baseActivity instanceof MainActivitySubHeader) {
                            ((MainActivitySubHeader) baseActivity).showLoading(false);
                        }
                    }
                });
        return rootView;
    }

    private void init() {
        lvCategories = (ListView) rootView.findViewById(R.id.lvCategories);
        Button btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }

    private void setCategoryAdapter(List<Category> items){
        categoriesAdapter = new CategoriesAdapter(getActivity(), items);
        lvCategories.setAdapter(categoriesAdapter);
        lvCategories.setOnItemClickListener(this);
        // Finds the default category's row by probing with a Category built from only its id.
        // Scrolling to that row and checking it makes it the visible pick when the user saves
        // without tapping.
        int position = categoriesAdapter.getPosition(new Category(SerializedNames.DEFAULT_CATEGORY_ID));
        lvCategories.setSelection(position);
        lvCategories.setItemChecked(position, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                onSaveClick();
                break;
            case R.id.btnCancel:
                onCancelClick();
                break;
        }
    }

    private void onCancelClick(){
        // Cancel sends nothing and leaves the flow for the settings screen.
        baseActivity.startActivity(MainActivityProfileHeader.class, FragmentFactory.WOKFragment.SETTING);
    }

    private void onSaveClick(){
        if(selectedCategory == null){
            // With no explicit pick, fall back to the preselected category 121. If that lookup
            // also gives null, or the categories have not loaded, id 121 is still sent on the
            // next line.
            int position = categoriesAdapter != null ? categoriesAdapter.getPosition(new Category(SerializedNames.DEFAULT_CATEGORY_ID)) : -1;
            // AdapterView.getItemAtPosition returns null for a negative position or a missing
            // adapter, so passing -1 before the categories load gives null rather than an
            // exception.
            selectedCategory = (Category) lvCategories.getItemAtPosition(position);
        }
        createQuestionParams.setCategoryId(selectedCategory != null ? selectedCategory.getId() : SerializedNames.DEFAULT_CATEGORY_ID);
        updateQuestion();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        view.setSelected(true);
        // The row object is kept as the choice; setSelected only changes how the tapped view
        // looks.
        selectedCategory = (Category)lvCategories.getItemAtPosition(position);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void updateQuestion(){
        // When offline, only a toast is shown and the user stays on this step.
        if(!WOKUtils.isOnline(baseActivity)){
            UIUtil.showToast(getActivity(), R.string.connection_error);
        }else{
            final ProgressDialog progressDialog = QKDialogs.showProgressDialog(baseActivity);
            try {
                // The clone must happen before the fields below are cleared. If it throws, the
                // trace is printed and fullDataCreateQuestionParams keeps its earlier value, null
                // on a first save, which is then passed on.
                fullDataCreateQuestionParams = createQuestionParams.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // These fields are kept out of the update body. The creator id moves to updatedBy so
            // the request names the user doing the update.
            createQuestionParams.setTags(null);
            createQuestionParams.setExtraTitle(null);
            createQuestionParams.setUpdatedBy(createQuestionParams.getCreatedBy());
            createQuestionParams.setCreatedBy(null);
            createQuestionParams.setLngAbbreviation(null);

            Gson gson = new Gson();
            // Gson leaves null fields out by default, so the fields cleared above do not appear in
            // the JSON body.
            String jsonParams = gson.toJson(createQuestionParams);

            APIManager apiManager = APIManager.build(ApiURL.UPDATE_QUESTION);
            // The anonymous TypeToken subclass keeps the full generic type, so the response is
            // parsed as BaseHttpResponse<CreateQuestionParams, Void>.
            Type collectionType = new TypeToken<BaseHttpResponse<CreateQuestionParams, Void>>() {}.getType();
            apiManager.setGsonType(collectionType);
            apiManager.setBodyJson(jsonParams);
            Timber.d(jsonParams);
            questionTask = baseActivity.executeAPI(apiManager, new SimpleRequestResult<CreateQuestionParams, Void>() {
                @Override
                public void onResult(BaseHttpResponse<CreateQuestionParams, Void> result) {
                    progressDialog.dismiss();
                    // A null response, a missing head or status -1 counts as failure. Both
                    // branches still go on to the tag step.
                    if(result == null || result.getHead() == null || result.getHead().getStatus() == -1){
                        UIUtil.showToast(getActivity(), R.string.connection_error);
                    }else{
                        UIUtil.showToast(getActivity(), R.string.update_question_success);
                    }
                    showAddTagFragment();
                }

                @Override
                public void onError(String error) {
                    // A refused or failed update arrives here, not in onResult.
                    progressDialog.dismiss();
                    UIUtil.showToast(getActivity(), R.string.connection_error);
                    showAddTagFragment();
                }
            });
        }
    }

    private void showAddTagFragment(){
        Bundle bundle = new Bundle();
        // Same key that QuestionTagStep_4_Fragment reads in getQuestionParams.
        bundle.putSerializable("CreateQuestionParams", fullDataCreateQuestionParams);

        QuestionTagStep_4_Fragment addTagFragment = new QuestionTagStep_4_Fragment();
        addTagFragment.setArguments(bundle);
        baseActivity.updateCurrentFragment(addTagFragment, R.animator.push_left_in, R.animator.push_left_out);
    }
}
