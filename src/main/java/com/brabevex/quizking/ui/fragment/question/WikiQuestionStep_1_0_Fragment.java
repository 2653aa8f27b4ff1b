/*
 * Builds one page of a three-page question entry form, choosing the page from the "POS" argument:
 * page 0 holds the question, page 1 the right answer and first wrong answer, and page 2 the second
 * and third wrong answers. newInstance packs the position and an optional CreateQuestionParams
 * into the arguments. onCreateView reads them, and getCurrentView builds that page's EditText
 * widgets and prefills them from the params. Text saved by onSaveInstanceState is then written
 * back over the prefill on recreation. Only the current page's fields are ever created, so each
 * save and restore step checks every field for null first.
 */
package com.brabevex.quizking.ui.fragment.question;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.model.CreateQuestionParams;

/**
 * Fragment for any step during the wiki question creation process
 */
public class WikiQuestionStep_1_0_Fragment extends BaseFragment {

	/**
	 * Only the fields of this page's position are assigned; the others stay null for the
	 * fragment's whole life.
	 */
	private EditText etQuestion, etRightAnswer, etFirstWrongAnswer, etSecondWrongAnswer, etThirdWrongAnswer;

	private String question;

	/**
	 * Prefill source; null when no params were passed, so the fields start empty and show their
	 * hints.
	 */
	private CreateQuestionParams cq1Param;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		// newInstance always stores POS; any value other than 0, 1 or 2 makes getCurrentView
		// return null, and the page then has no view.
		final int position = args.getInt("POS");
		if (args.containsKey("CreateQuestionParams")) {
			// Bundle.get returns whatever newInstance stored, including null, so the cast leaves
			// cq1Param null when no params were given.
			cq1Param = (CreateQuestionParams) args.get("CreateQuestionParams");
		}
		// Text saved on recreation is put back once the page's fields exist, over the params.
		View view = getCurrentView(position);
		// Restoring must follow getCurrentView, because the EditText fields only exist once that
		// method has built them.
		if (savedInstanceState != null)
			displaySavedQuestion(savedInstanceState);
		return view;
	}

	/**
	 * A field is set only when both its key was saved and the field exists on this page. Empty
	 * fields are never saved, so a field the user cleared shows the params prefill again after
	 * recreation.
	 */
	private void displaySavedQuestion(Bundle args) {
		if (args.containsKey("CQ1_Question") && (etQuestion != null))
			etQuestion.setText(args.getString("CQ1_Question"));
		if (args.containsKey("CQ1_Right_Answer") && (etRightAnswer != null))
			etRightAnswer.setText(args.getString("CQ1_Right_Answer"));
		if (args.containsKey("CQ1_First_Wrong_Answer") && (etFirstWrongAnswer != null))
			etFirstWrongAnswer.setText(args.getString("CQ1_First_Wrong_Answer"));
		if (args.containsKey("CQ1_Second_Wrong_Answer") && (etSecondWrongAnswer != null))
			etSecondWrongAnswer.setText(args.getString("CQ1_Second_Wrong_Answer"));
		if (args.containsKey("CQ1_Third_Wrong_Answer") && (etThirdWrongAnswer != null))
			etThirdWrongAnswer.setText(args.getString("CQ1_Third_Wrong_Answer"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private View getCurrentView(int position) {
		// The size is already in pixels and is applied with COMPLEX_UNIT_PX below, so it is not
		// scaled a second time.
		final int fontSize = getResources().getDimensionPixelSize(R.dimen.create_question_answers_text_size);
		// getDimension returns a float, and the cast truncates it, for example 12.75 becomes 12.
		final int margin = (int) getResources().getDimension(R.dimen.create_question_view_pager_fields_margin);
		if (position == 0) {
			etQuestion = new EditText(getActivity());
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			etQuestion.setLayoutParams(params);
			etQuestion.setGravity(Gravity.LEFT);
			int height = getResources().getDimensionPixelSize(R.dimen.create_question_question_height);
			etQuestion.setHeight(height);
			etQuestion.requestFocus();
			etQuestion.setTextColor(getResources().getColor(R.color.Grey));
			etQuestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			etQuestion.setHint(R.string.CQ_question_hint);
			// Params text goes in before any saved state, which onCreateView applies later and
			// which therefore wins.
			if (cq1Param != null)
				etQuestion.setText(cq1Param.getText());
			// This second color call overrides the Grey set above, so typed question text shows in
			// Purple.
			etQuestion.setTextColor(getResources().getColor(R.color.Purple));
			etQuestion.setHintTextColor(getResources().getColor(R.color.Grey));
			etQuestion.setBackgroundResource(R.drawable.question_border);
			return etQuestion;
		} else if (position == 1) {
			LinearLayout llLA = new LinearLayout(getActivity());
			llLA.setOrientation(LinearLayout.VERTICAL);
			ViewPager.LayoutParams paramsView = new ViewPager.LayoutParams();
			// One params object is shared by both answer fields, giving each the same top and
			// bottom margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = margin;
			params.bottomMargin = margin;
			etRightAnswer = new EditText(getActivity());
			etRightAnswer.setLayoutParams(params);
			etRightAnswer.setHint(R.string.CQ_correct_ans);
			etRightAnswer.setTextColor(getResources().getColor(R.color.Green));
			etRightAnswer.setHintTextColor(getResources().getColor(R.color.Green));
			etRightAnswer.setBackgroundResource(R.drawable.question_border);
			etRightAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			llLA.addView(etRightAnswer);

			if (cq1Param != null)
				etRightAnswer.setText(cq1Param.getRightAnswer());

			etFirstWrongAnswer = new EditText(getActivity());
			etFirstWrongAnswer.setTextColor(getResources().getColor(R.color.Purple));
			etFirstWrongAnswer.setHintTextColor(getResources().getColor(R.color.Purple));
			etFirstWrongAnswer.setLayoutParams(params);
			etFirstWrongAnswer.setHint(R.string.CQ_incorrect_ans);
			etFirstWrongAnswer.setBackgroundResource(R.drawable.question_border);
			etFirstWrongAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			// The list may be null or empty; index 0 fills the first wrong answer only when at
			// least one entry exists.
			if (cq1Param != null && cq1Param.getAnswers() != null && !cq1Param.getAnswers().isEmpty())
				etFirstWrongAnswer.setText(cq1Param.getAnswers().get(0));
			llLA.addView(etFirstWrongAnswer);
			llLA.setLayoutParams(paramsView);
			return llLA;
		} else if (position == 2) {
			LinearLayout llLA = new LinearLayout(getActivity());
			llLA.setOrientation(LinearLayout.VERTICAL);
			llLA.setClickable(false);
			ViewPager.LayoutParams paramsView = new ViewPager.LayoutParams();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = margin;
			params.bottomMargin = margin;
			etSecondWrongAnswer = new EditText(getActivity());
			etSecondWrongAnswer.setLayoutParams(params);
			etSecondWrongAnswer.setTextColor(getResources().getColor(R.color.Purple));
			etSecondWrongAnswer.setHintTextColor(getResources().getColor(R.color.Purple));
			etSecondWrongAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			etSecondWrongAnswer.setBackgroundResource(R.drawable.question_border);
			etSecondWrongAnswer.setHint(R.string.CQ_incorrect_ans);
			etSecondWrongAnswer.setClickable(false);
			llLA.addView(etSecondWrongAnswer);

			// The size guards map answers by index: with a two-item list, items 0 and 1 fill the
			// first and second wrong answers, and the third field keeps its hint.
			if (cq1Param != null && cq1Param.getAnswers() != null && cq1Param.getAnswers().size() > 1)
				etSecondWrongAnswer.setText(cq1Param.getAnswers().get(1));

			etThirdWrongAnswer = new EditText(getActivity());
			etThirdWrongAnswer.setTextColor(getResources().getColor(R.color.Purple));
			etThirdWrongAnswer.setHintTextColor(getResources().getColor(R.color.Purple));
			etThirdWrongAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			etThirdWrongAnswer.setLayoutParams(params);
			etThirdWrongAnswer.setHint(R.string.CQ_incorrect_ans);
			etThirdWrongAnswer.setBackgroundResource(R.drawable.question_border);
			if (cq1Param != null && cq1Param.getAnswers() != null && cq1Param.getAnswers().size() > 2)
				etThirdWrongAnswer.setText(cq1Param.getAnswers().get(2));
			etThirdWrongAnswer.setClickable(false);
			llLA.addView(etThirdWrongAnswer);
			llLA.setLayoutParams(paramsView);
			return llLA;
		}
		// Reached for any position outside 0 to 2.
		return null;
	}

	@Override
	public void onSaveInstanceState(Bundle args) {
		super.onSaveInstanceState(args);
		// Only non-empty text is written, and each key is stored only if its field exists on this
		// page.
		if (etQuestion != null && etQuestion.getText().length() > 0)
			args.putString("CQ1_Question", etQuestion.getText().toString());
		if (etRightAnswer != null && etRightAnswer.getText().length() > 0)
			args.putString("CQ1_Right_Answer", etRightAnswer.getText().toString());
		if (etFirstWrongAnswer != null && etFirstWrongAnswer.getText().length() > 0)
			args.putString("CQ1_First_Wrong_Answer", etFirstWrongAnswer.getText().toString());
		if (etSecondWrongAnswer != null && etSecondWrongAnswer.getText().length() > 0)
			args.putString("CQ1_Second_Wrong_Answer", etSecondWrongAnswer.getText().toString());
		if (etThirdWrongAnswer != null && etThirdWrongAnswer.getText().length() > 0)
			args.putString("CQ1_Third_Wrong_Answer", etThirdWrongAnswer.getText().toString());
	}

	/**
	 * Static constructor. Creates a new instance of the page at the given
	 * position, optionally prefilled with the given question parameters.
	 */
	public static WikiQuestionStep_1_0_Fragment newInstance(final int position, final CreateQuestionParams cq1Param) {
		final WikiQuestionStep_1_0_Fragment result = new WikiQuestionStep_1_0_Fragment();
		final Bundle args = new Bundle();
		args.putInt("POS", position);
		// The params object goes in as a Serializable, so it is restored by deserialization rather
		// than shared by reference. A null argument is stored as a null value under the key.
		args.putSerializable("CreateQuestionParams", cq1Param);
		result.setArguments(args);
		return result;
	}

}
