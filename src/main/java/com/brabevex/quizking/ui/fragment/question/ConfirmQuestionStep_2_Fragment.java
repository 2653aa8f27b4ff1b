/*
 * Shows the drafted question with its right answer and three wrong answers shuffled into four
 * fields, and asks the user to tap the right one as a confirmation. A correct tap sends the
 * question to the create-question API, with the right answer moved to the front of the answers
 * list. On success it hands a copy carrying the new question id to the category step. A wrong tap,
 * a failed response or the back key returns the user to the create-question screen. The arguments
 * read in onCreate must be present before onCreateView runs, because displayQuestionData reads
 * createQuestionParams and answers.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.task.WOKAsyncTask;
import com.brabevex.connectionlayer.util.SerializedNames;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.corelibrary.widget.Dialogs;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.FragmentFactory;
import com.brabevex.quizking.common.ui.MainActivitySubHeader;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.model.CreateQuestionParams;
import com.brabevex.quizking.util.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import timber.log.Timber;

public class ConfirmQuestionStep_2_Fragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = "Create Question Screen!";

    private final int LANG_ACTIVITY_CODE = 100;
    private final int TAGS_ACTIVITY_CODE = 110;

    private View rootView;

    private EditText questionET;
    private EditText answer1ET;
    private EditText answer2ET;
    private EditText answer3ET;
    private EditText answer4ET;

    private Button onSaveBackBtn;

    /**
     * Holds the three wrong answers plus the right one in random order; it is filled once in
     * onCreate and read by position in displayQuestionData.
     */
    private ArrayList<String> answers = new ArrayList<>();
    private CreateQuestionParams createQuestionParams;
    /**
     * A copy taken just before sending that keeps the extra title and URL, which are cleared on
     * the sent object, and later carries the server's question id forward.
     */
    private CreateQuestionParams fullDataCreateQuestionParams;

    private int questionLagID;

    private WOKAsyncTask questionTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without this key neither createQuestionParams nor answers is filled.
        if (bundle != null && bundle.containsKey("CreateQuestionParams")) {
            setBundle(bundle);
            createQuestionParams = (CreateQuestionParams) bundle.getSerializable("CreateQuestionParams");
            answers.addAll(createQuestionParams.getAnswers());
            answers.add(createQuestionParams.getRightAnswer());
            // With right answer "Paris" and wrong answers "Rome", "Lyon" and "Nice", the list
            // holds those four in random order, so the right answer's field changes between
            // visits.
            Collections.shuffle(answers);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_confirm_create_question, container, false);
        init();
        displayQuestionData();
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        showCreateQuestion();
        // Returning true consumes the back key, so the user always goes back to the
        // create-question screen instead of the default back step.
        return true;
    }

    private void init() {
        questionET = rootView.findViewById(R.id.question_ET);
        answer1ET = rootView.findViewById(R.id.answer1_ET);
        answer2ET = rootView.findViewById(R.id.answer2_ET);
        answer3ET = rootView.findViewById(R.id.answer3_ET);
        answer4ET = rootView.findViewById(R.id.answer4_ET);
        onSaveBackBtn = rootView.findViewById(R.id.onSave_back_btn);
        onSaveBackBtn.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CoreUtil.closeKeyboard(baseActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Expects answers to hold at least four entries, one for each field, as the create step
     * supplies three wrong answers and one right one.
     */
    private void displayQuestionData() {
        questionET.setText(createQuestionParams.getText());
        int i = 0;
        for (EditText editText : Arrays.asList(answer1ET, answer2ET, answer3ET, answer4ET)) {
            editText.setText(answers.get(i));
            // The fields act as buttons; onClick sends each tap on them to onChooseAnswerClick.
            editText.setOnClickListener(this);
            i++;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onSave_back_btn:
                showCreateQuestion();
                break;
            case R.id.answer1_ET:
            case R.id.answer2_ET:
            case R.id.answer3_ET:
            case R.id.answer4_ET:
                onChooseAnswerClick(v);
                break;

        }
    }


    private void onChooseAnswerClick(final View view) {

        if (view instanceof EditText) {
            String answerStr = ((EditText) view).getText().toString();
            // The tapped field's text is compared with the right answer by exact string equality,
            // so any edit made in the field changes the result.
            if (answerStr.equals(createQuestionParams.getRightAnswer())) {
                final ProgressDialog progressDialog = QKDialogs.showProgressDialog(baseActivity);

                createQuestionParams.setCategoryId((long) SerializedNames.DEFAULT_CATEGORY_ID);
                // The server payload carries no separate right answer; instead the right answer is
                // put first in the answers list, for example ["Paris", "Rome", "Lyon", "Nice"].
                createQuestionParams.getAnswers().add(0, createQuestionParams.getRightAnswer());
                try {
                    // The copy is taken after the insert above and before the extra title and URL
                    // are cleared below, so onError and the next step can read those values from
                    // it.
                    fullDataCreateQuestionParams = createQuestionParams.clone();
                    fullDataCreateQuestionParams.setRightAnswer(null);
                    fullDataCreateQuestionParams.setQid(null);
                    fullDataCreateQuestionParams.setUpdatedBy(null);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                createQuestionParams.setRightAnswer(null);
                createQuestionParams.setQid(null);
                createQuestionParams.setUpdatedBy(null);
                createQuestionParams.setExtraTitle(null);
                createQuestionParams.setExtraUrl(null);

                String json = new Gson().toJson(createQuestionParams);
                APIManager api_obj = APIManager.build(CommonAPI.CREATE_QUESTION, APIVersion.API_2_7);
                api_obj.setGsonType(new TypeToken<BaseHttpResponse<CreateQuestionParams, Void>>() {
                }.getType());
                api_obj.setBodyJson(json);
                Timber.d(json);

                questionTask = baseActivity.executeAPI(api_obj, new SimpleRequestResult<CreateQuestionParams, Void>() {
                    @Override
                    public void onResult(BaseHttpResponse<CreateQuestionParams, Void> result) {
                        Dialogs.dismiss(baseActivity, progressDialog);
                        CreateQuestionParams response = result.getData();

                        // Any of these counts as a failed save: status -1 in the response header,
                        // no data, or data without a question id.
                        if (result.getHead().getStatus() == -1 || response == null || response.getQid() == null) {
                            UIUtil.showToast(getActivity(), R.string.connection_error);
                            showCreateQuestion();
                            return;
                        }

                        UIUtil.showToast(getActivity(), R.string.save_question_success);
                        // # Create category tree
                        QuestionCategoryStep_3_Fragment fragment = new QuestionCategoryStep_3_Fragment();
                        Bundle bundle = new Bundle();
                        // The next step gets the new id plus the remaining fields of the copy,
                        // with the question text and answers cleared.
                        fullDataCreateQuestionParams.setQid(response.getQid());
                        fullDataCreateQuestionParams.setText(null);
                        fullDataCreateQuestionParams.setAnswers(null);
                        bundle.putSerializable("CreateQuestionParams", fullDataCreateQuestionParams);
                        fragment.setArguments(bundle);
                        baseActivity.updateCurrentFragment(fragment,R.animator.push_left_in, R.animator.push_left_out);
                    }

                    @Override
                    public void onError(String error) {
                        Dialogs.dismiss(baseActivity, progressDialog);
                        UIUtil.showToast(getActivity(), R.string.something_goes_wrong);
                        // Nothing was saved: the right answer leaves the front of the answers again
                        // and the cleared fields come back, so the user can pick it once more.
                        createQuestionParams.setRightAnswer(createQuestionParams.getAnswers().remove(0));
                        createQuestionParams.setExtraTitle(fullDataCreateQuestionParams.getExtraTitle());
                        createQuestionParams.setExtraUrl(fullDataCreateQuestionParams.getExtraUrl());
                    }
                });


            } else {

                // A wrong choice saves nothing, and confirming the alert returns to the
                // create-question screen.
                QKDialogs.showAlertDialog(baseActivity, R.string.connection_error, R.string.CQ_not_valid_answer,
                        R.string.ok_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showCreateQuestion();
                            }
                        });

            }
        }

    }

    private void showCreateQuestion() {
        baseActivity.startActivity(MainActivitySubHeader.class, FragmentFactory.WOKFragment.CREATE_QUESTION, true);
    }

}
