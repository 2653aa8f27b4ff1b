/*
 * A wiki unit that also holds a list of answers of one AnswerBase type.
 */
package com.brabevex.connectionlayer.model;

import java.util.List;

public interface WOKQuestion<T extends AnswerBase> extends WikiUnit {

    List<T> getAnswers();

    void setAnswers(List<T> answers);
}
