/*
 * Lets the user change a question's category, pick an image for it, or both, then saves the change
 * on the server and hands the result back to the calling activity. Parameters come from the
 * activity intent's extras on first creation and from the saved state afterwards. They set the
 * question id, the current category, the language and which of the two panels is offered.
 * Categories load asynchronously into a number picker, whose moves update cidNew, while tapping a
 * tag shows its images and picking one sets selectedImage. Saving sends only the fields that
 * changed, and only a successful reply sets RESULT_OK and finishes the activity.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shawnlin.numberpicker.NumberPicker;
import com.brabevex.connectionlayer.controller.CategoryManager;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.model.ImageInfo;
import com.brabevex.connectionlayer.util.WOKLanguages;
import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.corelibrary.controller.WikiImageParseManager;
import com.brabevex.corelibrary.model.QuestionUpdateModel;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.FlowLayout;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.QKTag;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;
import com.brabevex.quizking.util.WordsCapitalizer;

import java.util.List;

import me.grantland.widget.AutofitHelper;

/**
 * To change question category or image
 */

public class QuestionUpdateFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener {

    /**
     * Marker that onSaveAction compares with cidNew; when cidNew equals it, the result falls back
     * to cid.
     */
    private final int NOT_SELECTED = -1;

    private RadioGroup radioGroup;
    private View categoryLayout, imageLayout, pickerSelectionFrame;

    private long qid; // question must be updated
    /**
     * Category the question had on opening. cidNew follows the picker and starts equal to it, so
     * the request carries a category only after the picker moves to a different one.
     */
    private int cid;
    private int cidNew;

    /**
     * Cancelled in onDestroy when it has not finished.
     */
    private AsyncTask<APIManager, Void, String> task;

    private FlowLayout tagsLayout;
    private FlowLayout picLayout;
    /**
     * Tags from the "added_tags" parameter; the first one is selected automatically and its images
     * are shown.
     */
    private List<QKTag> wikiTags;
    private NumberPicker pickerView;
    private ImageView pickerIcon;
    private WikiImageParseManager imageParseManager;
    /**
     * Set when categories arrive; picker values are indexes into this list.
     */
    private List<Category> categories;
    private String langAbbreviation;
    /**
     * Set and cleared by the image manager callbacks. When present, its thumbnail URL goes both
     * into the request and into the result intent.
     */
    private ImageInfo selectedImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_update_category, container, false);

        radioGroup = (RadioGroup) view.findViewById(R.id.btn_group);
        ((RadioButton) view.findViewById(R.id.image_btn)).setOnCheckedChangeListener(this);
        ((RadioButton) view.findViewById(R.id.category_btn)).setOnCheckedChangeListener(this);

        imageLayout = view.findViewById(R.id.image_layout);
        tagsLayout = (FlowLayout) view.findViewById(R.id.tagsLayout);
        picLayout = (FlowLayout) view.findViewById(R.id.pic_layout);

        categoryLayout = view.findViewById(R.id.cat_layout);
        pickerView = (NumberPicker) view.findViewById(R.id.picker_view);
        pickerView.setOnValueChangedListener(this);
        // The picker and its frame stay hidden until setCategoryAdapter receives a non-empty list.
        pickerView.setVisibility(View.GONE);
        pickerIcon = (ImageView) view.findViewById(R.id.picker_icon_IV);
        pickerSelectionFrame = view.findViewById(R.id.picker_selected_frame);
        pickerSelectionFrame.setVisibility(View.GONE);

        view.findViewById(R.id.save_btn).setOnClickListener(this);
        view.findViewById(R.id.picker_click_btn).setOnClickListener(this);

        // Must run after the views above are bound, because it checks radio buttons and toggles
        // layouts. It must also run before the category request, which needs langAbbreviation.
        initParams(savedState == null ? baseActivity.getIntent().getExtras() : savedState);

        CategoryManager.getCategories(baseActivity, WOKLanguages.getWokLanguage(langAbbreviation).getId(), new SimpleTaskCallback<List<Category>>() {

            @Override
            public void onTaskStarted() {
                showPageLoading(true);
            }

            @Override
            public void onSuccess(List<Category> result) {
                showPageLoading(false);
                // A null or empty list leaves the picker hidden, so no category change can be
                // chosen.
                if (result != null && !result.isEmpty()) {
                    setCategoryAdapter(result);
                }
            }

            @Override
            public void onError(String errMsg) {
                showPageLoading(false);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Copies the parameters (the fragment arguments, else the activity intent's extras) into
        // the saved state. After recreation, initParams reads its keys from this bundle.
        Bundle params = getArguments() != null ? getArguments() : baseActivity.getIntent().getExtras();
        if (params != null) {
            outState.putAll(params);
        }
        super.onSaveInstanceState(outState);
    }

    private void initParams(Bundle params) {

        // qid defaults to -1 and cid to 0 when the key is missing.
        qid = params.getLong("qid", -1);
        cid = params.getInt("cid");
        // The two stay equal until onValueChange runs, so saving without moving the picker sends
        // no category.
        cidNew = cid;

        wikiTags = (List<QKTag>) params.getSerializable("added_tags");

        langAbbreviation = params.getString("lang_abbr", WOKLanguages.EN.getAbbreviation());

        // The flags are checked in this order, so image-only wins when both single-panel flags are
        // set. The single-panel cases hide the buttons; otherwise checking a button fires
        // onCheckedChanged, which shows the matching panel.
        if (params.getBoolean("update_question_image_only", false)) {
            makeSingleButton(R.id.image_btn);
        } else if (params.getBoolean("update_question_category_only", false)) {
            makeSingleButton(R.id.category_btn);
        } else if (params.getBoolean("update_question_category_selected")) {
            radioGroup.check(R.id.category_btn);
        } else {
            radioGroup.check(R.id.image_btn);
        }

        // displayTags selects the first tag, so it runs only when there is at least one.
        if (wikiTags != null && !wikiTags.isEmpty()) {
            displayTags();
        }
    }

    private void setCategoryAdapter(List<Category> cl) {
        categories = cl;
        pickerView.setVisibility(View.VISIBLE);
        pickerSelectionFrame.setVisibility(View.VISIBLE);
        pickerView.setMinValue(0);
        // For five categories the picker runs from 0 to 4, one value per list index.
        pickerView.setMaxValue(categories.size() - 1);
        pickerView.setDisplayedValues(CoreUtil.listToArray(categories));
        setSelectedCategory(categories, cid);
    }

    /**
     * Walks the list until the id matches, loading that category's icon and leaving index at its
     * position. For cid 12 found third, the picker is set to 2. The parameter hides the cid field.
     */
    private void setSelectedCategory(List<Category> categoryList, long cid) {

        int index = 0;
        for (Category category : categoryList) {
            if (category.getId() == cid) {
                ImageLoader.loadCarvedImage(baseActivity, category.getIcon(), pickerIcon, R.drawable.main_category_icon);
                break;
            }
            index++;
        }
        pickerView.setValue(index);
    }

    /**
     * Adds one view per tag in list order, so child i of tagsLayout matches wikiTags entry i, then
     * selects the first.
     */
    private void displayTags() {

        for (QKTag tag : wikiTags) {
            addTag(tag);
        }
        onTagSelected();
    }

    private void addTag(final QKTag wikiTag) {

        final SpannableString text = new SpannableString(WordsCapitalizer.capitalizeEveryWord(wikiTag.getName()));

        final TextView tvTag = new TextView(baseActivity);
        // The tag object is stored on its view.
        tvTag.setTag(wikiTag);
        int padding = (int) baseActivity.getResources().getDimension(R.dimen.RQ_tags_padding);

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(padding, padding);
        tvTag.setLayoutParams(lp);
        tvTag.setPadding(padding, padding, padding, padding);
        tvTag.setText(text);

        // getDimension returns pixels, so the size is set in pixel units to avoid scaling it
        // twice.
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_h7));
        tvTag.setTextColor(baseActivity.getResources().getColor(R.color.Purple));
        tvTag.setBackgroundResource(R.drawable.bg_yellow);

        tvTag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTagSelected(tvTag, wikiTag);
            }
        });

        tvTag.setGravity(Gravity.CENTER);
        tvTag.setSingleLine();
        // Lets the single-line text shrink to fit the view's width.
        AutofitHelper.create(tvTag);
        tagsLayout.addView(tvTag);
    }

    /**
     * Relies on displayTags having added the first tag's view as child 0.
     */
    private void onTagSelected() {
        onTagSelected((TextView) tagsLayout.getChildAt(0), wikiTags.get(0));
    }

    /**
     * Loads the tag's images, resets every TextView child to the yellow unselected style, then
     * marks the tapped one white on the primary color, so only one tag looks selected.
     */
    private void onTagSelected(TextView tvTag, QKTag tagTab) {
        showTagPic(tagTab.getName());

        View v;
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            v = tagsLayout.getChildAt(i);
            if (v instanceof TextView) {
                v.setBackgroundResource(R.drawable.bg_yellow);
                ((TextView) v).setTextColor(getResources().getColor(R.color.Purple));
            }
        }

        tvTag.setTextColor(getResources().getColor(R.color.white));
        tvTag.setBackgroundResource(R.drawable.bg_primary_color);
    }

    private void showTagPic(String tag) {

        // The singleton is fetched once, when the first tag is shown.
        if (imageParseManager == null) {
            imageParseManager = WikiImageParseManager.getInstance();
        }

        // Images go into picLayout. onSelect keeps the picked image and onClear drops it, so the
        // save uses whatever was picked last, under any tag.
        imageParseManager.showTagPic(baseActivity, tag, langAbbreviation, picLayout, new WikiImageParseManager.OnLoadWikiImagesCallback() {
            @Override
            public void onSelect(ImageInfo image) {
                selectedImage = image;
            }

            @Override
            public void onClear() {
                selectedImage = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons send the same update request.
        switch (v.getId()) {

            case R.id.save_btn:
            case R.id.picker_click_btn:
                updateCategory();
                break;
        }
    }

    /**
     * Builds the update body from qid and the user id, adds the category only if it changed and
     * the image URL only if one is picked, and posts it in the background.
     */
    private void updateCategory() {

        APIManager apiManager = APIManager.build(ApiURL.UPDATE_QUESTION);

        QuestionUpdateModel requestModel = new QuestionUpdateModel();

        requestModel.setQid(qid);

        if (cidNew != cid) {
            requestModel.setCategoryId(cidNew);
        }
        requestModel.setUid(UserManager.getUser().getId());

        if (selectedImage!=null) {
            requestModel.setImageUrl(selectedImage.getThumburl());
        }

        apiManager.setBodyJson(new Gson().toJson(requestModel));

        // The anonymous subclass keeps the generic response type at runtime, so Gson can parse the
        // reply into BaseHttpResponse<Void, Void>.
        apiManager.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
        }.getType());

        // The response body is not used. Only a saved update runs onSaveAction, which sets the
        // result and finishes the activity; a failure is shown and the screen stays open.
        baseActivity.executeOnBackground(apiManager, new SimpleRequestResult<Void, Void>() {

            @Override
            public void onError(String errMsg) {
                // The base handling runs first, then the message is shown.
                super.onError(errMsg);
                UIUtil.showToast(baseActivity, errMsg);
            }

            @Override
            public void onResult(BaseHttpResponse<Void, Void> result) {
                onSaveAction();
            }
        });
    }

    /**
     * Returns the category in "cid" and, when one was picked, the image thumbnail in "img_url".
     * With cid 4 and the picker moved to id 7, the result holds 7; left untouched, it holds 4.
     */
    private void onSaveAction() {

        Intent intent = new Intent();
        intent.putExtra("cid", cidNew != NOT_SELECTED ? cidNew : cid);

        if (selectedImage!=null){
            intent.putExtra("img_url", selectedImage.getThumburl());
        }

        baseActivity.setResult(Activity.RESULT_OK, intent);
        baseActivity.finish();

    }

    /**
     * Stops an unfinished task and releases the image manager, dropping the picked image with it.
     */
    @Override
    public void onDestroy() {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
            task = null;
        }

        if (imageParseManager !=null){
            imageParseManager.onDestroy();
            selectedImage = null;
        }

        super.onDestroy();
    }

    /**
     * Recolors each button whose state changes, white when checked and blue when not. Only the
     * newly checked button's event switches panels, showing its own panel and hiding the other.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        compoundButton.setTextColor(getResources().getColor(isChecked ? R.color.white : R.color.Blue));

        if (isChecked) {
            if (compoundButton.getId() == R.id.category_btn) {
                categoryLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
            } else {
                imageLayout.setVisibility(View.VISIBLE);
                categoryLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the buttons and shows one panel directly, without checking a button, so
     * onCheckedChanged never runs in this mode.
     */
    private void makeSingleButton(int id) {
        radioGroup.setVisibility(View.GONE);

        if (id == R.id.image_btn) {
            categoryLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * newVal is an index into categories. Moving to index 3, whose id is 15, sets cidNew to 15 and
     * shows that category's icon. The long id is narrowed to int.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Category c = categories.get(newVal);
        cidNew = (int) c.getId();
        ImageLoader.loadCarvedImage(baseActivity, c.getIcon(), pickerIcon, R.drawable.main_category_icon);
    }
}
