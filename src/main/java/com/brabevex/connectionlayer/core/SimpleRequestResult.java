/*
 * No-op adapter for RequestResult, so callers override only the callbacks they need; void methods
 * do nothing and every boolean method returns false.
 */
package com.brabevex.connectionlayer.core;

import com.brabevex.connectionlayer.http.BaseHttpResponse;

public abstract class SimpleRequestResult<D, M> implements RequestResult<D, M> {

    /**
     * With this left empty, a subclass that overrides nothing ignores every parsed response.
     */
    @Override
    public void onResult(BaseHttpResponse<D, M> httpResponse) {

    }

    @Override
    public void onActivityDestroyedResponse(BaseHttpResponse<D, M> httpResponse) {

    }

    @Override
    public boolean onResult(String rawString) {
        return false;
    }

    @Override
    public void onTokenUpdated(String token) {

    }

    @Override
    public boolean onRequestCancelled() {
        return false;
    }

    @Override
    public boolean onFinishedWithServerMsg(String msg) {
        return false;
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onResult(BaseHttpResponse.Head head) {

    }
}
