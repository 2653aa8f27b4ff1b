/*
 * Trims a question's answers to at most four for display and sets their order. Empty answers are
 * dropped, and a larger set keeps its first correct answer plus three random others. The chosen
 * answers are shuffled, then the first one matching a localized key-word list is moved to the end.
 * beautifyAnswers runs these steps in that order and writes the result back with setAnswers.
 */
package com.brabevex.connectionlayer.controller;

import android.content.Context;
import android.content.res.Resources;

import com.brabevex.connectionlayer.model.AnswerBase;
import com.brabevex.connectionlayer.model.WOKQuestion;
import com.brabevex.connectionlayer.util.LocaleHelper;
import com.brabevex.connectionlayer.util.WOKLanguages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class QuestionManager {

    /**
     * One of these slots is held for the correct answer, leaving INCORRECT_ANSWERS_COUNT for the
     * rest.
     */
    private static final int ANSWERS_COUNT = 4;
    private static final int INCORRECT_ANSWERS_COUNT = ANSWERS_COUNT - 1;

    public static <T extends AnswerBase> void beautifyAnswers(Context context, WOKQuestion<T> woKQuestion, int endWithKeyWordResId, int languageId) {

        Iterator<T> it = woKQuestion.getAnswers().iterator();//remove answers without text
        while (it.hasNext()) {
            AnswerBase a = it.next();
            if (a.getAnswerText() == null || a.getAnswerText().isEmpty()) {
                it.remove();
            }
        }

        List<T> cleverAnswers = new ArrayList<>(ANSWERS_COUNT);

        List<T> answers = woKQuestion.getAnswers();
        if (answers.size() > ANSWERS_COUNT) {//keep the correct answer, then pick random incorrect ones
            Iterator<T> iterator = answers.iterator();
            while (iterator.hasNext()) {
                AnswerBase answer = iterator.next();
                if (answer.isCorrect()) {
                    cleverAnswers.add((T) answer);
                    // The correct answer is removed before shuffling so it stays out of the random
                    // pick. For example, six answers with one correct leave five, three of which
                    // are taken, for four in total. With no correct answer, only three are kept.
                    iterator.remove();
                    break;
                }
            }

            Collections.shuffle(answers);

            cleverAnswers.addAll(answers.size() > INCORRECT_ANSWERS_COUNT ?
                    answers.subList(0, INCORRECT_ANSWERS_COUNT) : answers);

        } else {
            cleverAnswers.addAll(answers.size() > ANSWERS_COUNT ?
                    answers.subList(0, ANSWERS_COUNT) : answers);
        }

        // Shuffles again so the correct answer is not always first.
        Collections.shuffle(cleverAnswers);

        checkEndKeyWord(context, cleverAnswers, endWithKeyWordResId, languageId);

        woKQuestion.setAnswers(cleverAnswers);
    }

    /**
     * moves the first answer whose text is one of the key words to the end of the list
     */
    private static <T extends AnswerBase> void checkEndKeyWord(Context context, List<T> cleverAnswers,
                                                               int endWithKeyWordResId, int languageId) {
        // Uses resources for the question's language rather than the device locale, so the key
        // words match the answer language.
        String appLocale = WOKLanguages.getWokLanguage(languageId).getAbbreviation();
        Resources resources = LocaleHelper.getLocalResources(context, appLocale);

        String[] keyWords = resources.getStringArray(endWithKeyWordResId);

        // Reading keyWords[0] requires the array to have at least one entry.
        Timber.d("First Item: %s && Language %s", keyWords[0], appLocale);

        List<String> keyWordsList = Arrays.asList(keyWords);
        Iterator<T> iterator = cleverAnswers.iterator();
        while (iterator.hasNext()) {
            T answer = iterator.next();

            // Answer text is lowercased before matching, so only lowercase array entries can
            // match.
            if (answer.getAnswerText() != null && keyWordsList.contains(answer.getAnswerText().toLowerCase())) {
                iterator.remove();
                // Returning right after the add ends the loop, so the changed list is never read
                // through this iterator again, and only one answer moves.
                cleverAnswers.add(answer);

                return;
            }
        }
    }
}
