/*
 * Describes a serializable chart of score items for a question, whose item list can be replaced
 * and whose shown flag can be toggled.
 */
package com.brabevex.corelibrary.model;

import java.io.Serializable;
import java.util.List;

public interface QuestionGraph extends Serializable {

    long getId();

    List<QuestionGraphItem> getGraphItems();

    void setGraphItems(List<QuestionGraphItem> graphItems);

    int getWOKerWb();

    int getOppWb();

    boolean isChartShown();

    void setChartShown(boolean chartShown);
}
