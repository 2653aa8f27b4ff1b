/*
 * Container that a parsed server reply maps onto: a Head with status, message and tokens, a data
 * part of type D, an extra part of type M, and an exception slot. The status helpers compare the
 * head's status with ResponseStatus codes, and each returns false when the head is null.
 */
package com.brabevex.connectionlayer.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseHttpResponse<D, M> implements Serializable {

    private Head head;
    private D data;
    private M more;
    private Exception exception;


    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public D getData() {
        return data;
    }

    public M getMore() {
        return more;
    }

    public void setData(D data) {
        this.data = data;
    }

    public void setMore(M more) {
        this.more = more;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isNotAllowedNW() {
        return getHead() != null && getHead().getStatus() == ResponseStatus.NW_NOT_ALLOWED;
    }

    public boolean isSuccess() {
        // Any status from 0 upward counts, so DONE_NO_DATA, DONE_DATA and DONE_MORE all succeed,
        // while FAIL and NW_NOT_ALLOWED do not.
        return getHead() != null && getHead().getStatus() >= ResponseStatus.DONE_NO_DATA;
    }

    public boolean isDoneData() {
        // Uses >= so DONE_MORE (2) also counts as having data, while 0 does not.
        return getHead() != null && getHead().getStatus() >= ResponseStatus.DONE_DATA;
    }

    public boolean isDoneNoBody() {
        return getHead() != null && getHead().getStatus() == ResponseStatus.DONE_NO_DATA;
    }


    /**
     * Success codes are non-negative and failure codes negative; the >= checks above rely on that
     * ordering.
     */
    public static class ResponseStatus {
        public final static int DONE_DATA = 1;
        public final static int DONE_NO_DATA = 0;
        public final static int DONE_MORE = 2;
        public final static int FAIL = -1;
        public final static int NW_NOT_ALLOWED = -2;
    }

    public static class Head implements Serializable {
        private int status;
        /**
         * Gson reads this from the JSON key msg; the empty default stays when the key is absent,
         * since Gson keeps initializer values for a class with a no-argument constructor.
         */
        @SerializedName("msg")
        private String message = "";
        private boolean print;
        private boolean cached;
        private String token;
        /**
         * Mapped from the JSON key submissiontoken.
         */
        @SerializedName("submissiontoken")
        private String submissionToken;

        public String getSubmissionToken() {
            return submissionToken;
        }

        public void setSubmissionToken(String submissionToken) {
            this.submissionToken = submissionToken;
        }

        public boolean isCached() {
            return cached;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }

        public boolean isPrint() {
            return print;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setPrint(boolean print) {
            this.print = print;
        }

    }
}
