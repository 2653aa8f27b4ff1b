package com.brabevex.connectionlayer.model;

import java.io.Serializable;

/**
 * The "more" part of a paged response: absolute URLs of the next page and of the updates.
 */
public class More implements Serializable {

    private Page page;

    public Page getPage() {
        return page;
    }

    public static class Page implements Serializable {

        private String next;
        private String updates;

        /**
         * Null on the last page.
         */
        public String getNext() {
            return next;
        }

        public String getUpdates() {
            return updates;
        }
    }
}
