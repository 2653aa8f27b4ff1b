/*
 * Contract for one answer option: an id, its text and whether it is correct.
 */
package com.brabevex.connectionlayer.model;

import java.io.Serializable;

public interface AnswerBase extends Serializable {

    long getAnswerId();

    String getAnswerText();

    boolean isCorrect();
}
