// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the JSON object a Graph request got
// back (null on failure) and its "paging.next" link.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection {
        NEXT
    }

    private final GraphRequest request;
    private final JSONObject jsonObject;

    GraphResponse(GraphRequest request, JSONObject jsonObject) {
        this.request = request;
        this.jsonObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * The request for the next page, with the same token and callback; null on the last page.
     */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = jsonObject != null ? jsonObject.optJSONObject("paging") : null;
        String next = paging != null ? paging.optString("next", null) : null;
        return next != null ? new GraphRequest(request.accessToken, next, request.callback) : null;
    }
}
