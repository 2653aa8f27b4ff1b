/*
 * No-op adapter for TaskCallback: every method is empty, so subclasses override only the events
 * they handle, such as onSuccess.
 */
package com.brabevex.connectionlayer.core;

public abstract class SimpleTaskCallback<T> implements TaskCallback<T> {

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onTaskFinished() {

    }

    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onFinishedWithServerMsg(String msg) {

    }
}
