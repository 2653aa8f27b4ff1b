/*
 * Contract for the history of one item, identified by id, with flags that track whether its log
 * entries are being fetched or have been fetched.
 */
package com.brabevex.connectionlayer.model;

import java.io.Serializable;
import java.util.List;

public interface QuestionHistoryInterface extends Serializable {

    long getId();

    List<QuestionLog> getHistory();

    boolean isFetched();
    void setFetched();

    boolean isFetching();
    void setFetching(boolean isFetching);
}
