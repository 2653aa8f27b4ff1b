/*
 * Receives the outcome of one request, where D and M match BaseHttpResponse's data and more parts,
 * with overloads for a parsed response, raw text and head only.
 */
package com.brabevex.connectionlayer.core;

import com.brabevex.connectionlayer.http.BaseHttpResponse;

public interface RequestResult<D, M> {

    void onResult(BaseHttpResponse<D, M> httpResponse);

    void onActivityDestroyedResponse(BaseHttpResponse<D, M> httpResponse);

    boolean onResult(String rawString);

    void onTokenUpdated(String token);

    boolean onRequestCancelled();

    boolean onFinishedWithServerMsg(String msg);

    void onError(String msg);

    void onResult(BaseHttpResponse.Head head);

}
