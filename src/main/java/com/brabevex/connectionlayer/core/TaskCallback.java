/*
 * Callbacks for a task's start, finish, success with a result, error and server message.
 */
package com.brabevex.connectionlayer.core;

public interface TaskCallback<T> {

    void onTaskStarted();

    void onTaskFinished();

    void onSuccess(T result);

    void onError(String errorMsg);

    void onFinishedWithServerMsg(String msg);
}
