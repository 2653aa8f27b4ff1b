/*
 * Collects a new question in five text fields, with the first answer field holding the right
 * answer and the other three holding wrong ones, and lets the user pick the question's language.
 * Save checks that all five fields are filled, packs them into a CreateQuestionParams and opens
 * the confirmation step, while the wiki button passes the same packed params to the wiki step. On
 * each start, displayData refills the fields from a CreateQuestionParams found in the fragment's
 * bundle, then clears that bundle so it is applied only once. saveQuestionData copies the current
 * texts into a separate Bundle on pause while isOnSaveView is set, on instance-state saving, and
 * on cancel.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brabevex.connectionlayer.model.Language;
import com.brabevex.corelibrary.controller.LanguageDialogManager;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.BaseNavDrawer;
import com.brabevex.quizking.common.ui.widget.ViewManager;
import com.brabevex.quizking.controller.UserManager;
import com.brabevex.quizking.model.CreateQuestionParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class CreateQuestionStep_1_Fragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private final String TAG = "Create Question Screen!";
    /**
     * Keys under which saveQuestionData stores the four answer texts, in field order.
     */
    private final String[] ANSWER_TAGS = new String[]{"cq_a1", "cq_a2", "cq_a3", "cq_a4"};
    private final static List<String> SUPPORTED_LANG = Arrays.asList("en", "ar", "fr", "de", "sv", "pt", "sp");
    private static final String QUESTION_TEXT = "QuestionText";


    private View rootView;

    private EditText questionET;
    private EditText answer1ET;
    private EditText answer2ET;
    private EditText answer3ET;
    private EditText answer4ET;

    private Button cancelBtn;
    private Button saveBtn;

    /**
     * The extra title and URL come only from restored params and are copied unchanged into every
     * params object this screen builds.
     */
    private String tag;
    private String tagUrl;
    private CheckBox langCB;

    private Bundle saveInstance;

    /**
     * The chosen question language id; it starts as the user's language and changes through the
     * language dialog.
     */
    private int questionLagID;

    private boolean isOnSaveView;
    private boolean showQuestionHint = true;
    private boolean textWasSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSaveInstance(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_question, container, false);
        init();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        displayData();
    }

    private void init() {
        questionET = rootView.findViewById(R.id.question_ET);
        answer1ET = rootView.findViewById(R.id.answer1_ET);
        answer2ET = rootView.findViewById(R.id.answer2_ET);
        answer3ET = rootView.findViewById(R.id.answer3_ET);
        answer4ET = rootView.findViewById(R.id.answer4_ET);

        questionET.addTextChangedListener(this);

        cancelBtn = (Button) rootView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        saveBtn = (Button) rootView.findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        final ImageButton lngBtn = (ImageButton) rootView.findViewById(R.id.language_ico_Btn);

        questionLagID = UserManager.getUser().getLangId();
        updateLangBtnIcon(lngBtn);

        // Each language picked in the dialog replaces questionLagID and redraws the button's flag,
        // so the next params object built uses the new language.
        LanguageDialogManager.build(baseActivity, UserManager.getUser().getLangId(), new LanguageDialogManager.SimpleLanguageCallback() {
            @Override
            public void onChanged(Language language) {
                questionLagID = language.getId();
                updateLangBtnIcon(lngBtn);
            }
        }, false, R.drawable.globe_white_icon, lngBtn);

        rootView.findViewById(R.id.wiki_ico_Btn).setOnClickListener(this);

        baseActivity = (BaseNavDrawer) getActivity();
    }

    private void updateLangBtnIcon(final ImageButton lngBtn) {
        // The flag drawable is looked up for the current language id, with language_ico_cq passed
        // as the second argument.
        lngBtn.setImageResource(CoreUtil.getLanguageFlagResource(questionLagID, R.drawable.language_ico_cq));
    }

    private void displayData() {
        try {
            CreateQuestionParams createQuestionParams = null;
            Bundle bundle = getBundle();
            if (bundle != null && bundle.containsKey("CreateQuestionParams")) {
                createQuestionParams = (CreateQuestionParams) bundle.get("CreateQuestionParams");
                // Clearing the bundle means later onStart calls, for example after returning from
                // the background, keep the user's edits instead of reloading the stored params.
                setBundle(null);
            }

            if (createQuestionParams != null) {
                tag = createQuestionParams.getExtraTitle();
                tagUrl = createQuestionParams.getExtraUrl();

                questionET.setText(createQuestionParams.getText());
                // The right answer always goes back into the first field, matching how
                // getCreateQuestionParams reads it.
                answer1ET.setText(createQuestionParams.getRightAnswer());

                if (createQuestionParams.getAnswers() != null && !createQuestionParams.getAnswers().isEmpty()) {
                    List<String> answers = createQuestionParams.getAnswers();

                    // Wrong answers fill the second to fourth fields in list order; a list of two
                    // leaves the fourth field unchanged, and sizes above three match no case and
                    // fill none of these fields.
                    switch (answers.size()) {
                        case 3:
                            answer2ET.setText(answers.get(0));
                            answer3ET.setText(answers.get(1));
                            answer4ET.setText(answers.get(2));
                            break;
                        case 2:
                            answer2ET.setText(answers.get(0));
                            answer3ET.setText(answers.get(1));
                            break;
                        case 1:
                            answer2ET.setText(answers.get(0));
                            break;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CoreUtil.closeKeyboard(baseActivity);
        // Field texts are stored here only while isOnSaveView is true; cancel and instance-state
        // saving store them regardless.
        if (isOnSaveView()) {
            saveQuestionData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Timber.d("Save Instance State");
        saveQuestionData();
    }

    private void saveQuestionData() {
        getSaveInstance().putString(ANSWER_TAGS[0], answer1ET.getText().toString());
        getSaveInstance().putString(ANSWER_TAGS[1], answer2ET.getText().toString());
        getSaveInstance().putString(ANSWER_TAGS[2], answer3ET.getText().toString());
        getSaveInstance().putString(ANSWER_TAGS[3], answer4ET.getText().toString());
        getSaveInstance().putString(QUESTION_TEXT, questionET.getText().toString());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_btn:
                saveQuestionData();
                baseActivity.onBackPressed();
                break;
            case R.id.save_btn:
                onSaveClick(v);
                break;
            case R.id.wiki_ico_Btn:
                WikiCreateQuestionStep_1_Fragment fragment = new WikiCreateQuestionStep_1_Fragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CreateQuestionParams" , getCreateQuestionParams());
                fragment.setArguments(bundle);
                baseActivity.updateCurrentFragment(fragment, R.animator.push_left_in, R.animator.push_left_out);
                break;
        }
    }

    private CreateQuestionParams getCreateQuestionParams() {

        // A language id of 0 is replaced by the user's language, so the params never carry 0 from
        // this screen.
        if (questionLagID == 0) {
            questionLagID = UserManager.getUser().getLangId();
        }

        List<String> answerList = new ArrayList<>(3);
        CreateQuestionParams createQuestionParams = new CreateQuestionParams();
        createQuestionParams.setCreatedBy(UserManager.getUser().getId());
        createQuestionParams.setLanguageId(questionLagID);
        createQuestionParams.setText(questionET.getText().toString());
        createQuestionParams.setAnswers(answerList);
        // The first field becomes the right answer, and the other three fields fill answerList at
        // positions 0 to 2, in field order.
        createQuestionParams.setRightAnswer(answer1ET.getText().toString());

        answerList.add(answer2ET.getText().toString());
        answerList.add(answer3ET.getText().toString());
        answerList.add(answer4ET.getText().toString());

        createQuestionParams.setExtraTitle(tag);
        createQuestionParams.setExtraUrl(tagUrl);
        return createQuestionParams;
    }

    private void onSaveClick(View view) {
        // All five fields must be non-empty to go on; otherwise an alert shows, and no params are
        // built and no fragment changes.
        if (ViewManager.isEmpty(questionET, answer1ET, answer2ET, answer3ET, answer4ET)) {
            new AlertDialog.Builder(baseActivity)
                    .setTitle(R.string.Oops_msg)
                    .setMessage(R.string.data_not_complete)
                    .setPositiveButton(R.string.ok_btn, null)
                    .show();
            return;
        }

        ConfirmQuestionStep_2_Fragment fragment = new ConfirmQuestionStep_2_Fragment();
        Bundle bundle = new Bundle();
        // The confirmation step reads this params object under the same "CreateQuestionParams"
        // key.
        bundle.putSerializable("CreateQuestionParams", getCreateQuestionParams());

        fragment.setArguments(bundle);
        baseActivity.updateCurrentFragment(fragment, R.animator.push_left_in, R.animator.push_left_out);
    }

    /**
     * A Bundle created in onCreate that saveQuestionData writes to under the ANSWER_TAGS and
     * QUESTION_TEXT keys.
     */
    public Bundle getSaveInstance() {
        return saveInstance;
    }

    public void setSaveInstance(Bundle saveInstance) {
        this.saveInstance = saveInstance;
    }

    public boolean isOnSaveView() {
        return isOnSaveView;
    }

    /**
     * This flag decides whether onPause stores the field texts.
     */
    public void setOnSaveView(boolean onSaveView) {
        isOnSaveView = onSaveView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
