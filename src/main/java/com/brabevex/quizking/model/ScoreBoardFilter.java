/*
 * Holds the score-board choices (board kind, category, place and time window) and turns them into
 * an APIManager request. getAPIManager picks the endpoint from the board kind and then calls
 * applyFilterParam, which adds one named pair for each filter that is set. Every filter is
 * optional, and a null field adds no parameter. TimeFilter works out its start date from the
 * current clock on each getDate call, so the same filter gives a later date when called later.
 */
package com.brabevex.quizking.model;

import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.model.Category;
import com.brabevex.connectionlayer.model.Place;
import com.brabevex.connectionlayer.util.DateUtil;
import com.brabevex.quizking.util.ApiURL;

import java.util.Calendar;

public class ScoreBoardFilter {

    private WokMaster wokMaster;
    private String me = "me";
    private Category category;
    private TimeFilter timeFilter;
    private Place place;

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public WokMaster getWokMaster() {
        return wokMaster;
    }

    public Category getCategory() {
        return category;
    }

    private TimeFilter getTimeFilter() {
        return timeFilter;
    }

    private Place getPlace() {
        return place;
    }

    public void setWokMaster(WokMaster wokMaster) {
        this.wokMaster = wokMaster;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setTimeFilter(TimeFilter timeFilter) {
        this.timeFilter = timeFilter;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public APIManager getAPIManager() {
        APIManager rApiManager;
        // A null board kind builds on SCOREBOARD_WOK_MASTER, the same URL that ALL_WOK holds, so
        // no kind and ALL_WOK reach the same endpoint.
        if (getWokMaster() == null) {
            rApiManager = APIManager.build(ApiURL.SCOREBOARD_WOK_MASTER);
        } else {
            rApiManager = APIManager.build(getWokMaster().url);
        }
        applyFilterParam(rApiManager);
        return rApiManager;
    }

    /**
     * Public so the same filters can be added to an APIManager built elsewhere; it only appends
     * named pairs and does not touch the endpoint.
     */
    public void applyFilterParam(APIManager apiManager) {
        if (getCategory() != null) {
            // Concatenating with an empty string sends the category id as text.
            apiManager.addNamedPair("category_id", "" + getCategory().getId());
        }
        Place place = getPlace();
        if (place != null) {
            // Only one of the three id keys is sent, chosen by the place's level; a type outside
            // these three cases adds no place parameter.
            switch (getPlace().getType()) {
                case COUNTRY:
                    apiManager.addNamedPair("country_id", place.getId());
                    break;
                case STATE:
                    apiManager.addNamedPair("state_id", place.getId());
                    break;
                case CITY:
                    apiManager.addNamedPair("city_id", place.getId());
                    break;
            }
        }

        TimeFilter timeFilter = getTimeFilter();
        // ALL_TIME is skipped so the request carries no date bound; the null check also covers any
        // constant for which getDate returns null.
        if (timeFilter != null && timeFilter != TimeFilter.ALL_TIME) {
            if (timeFilter.getDate() != null) {
                apiManager.addNamedPair("date", timeFilter.getDate());
            }
        }
    }

    public enum WokMaster {
        ALL_WOK(ApiURL.SCOREBOARD_WOK_MASTER),
        YOU_IN_WOK(ApiURL.SCOREBOARD_YOU_ON_WOK),
        WOKERS(ApiURL.SCOREBOARD_WOKERS),
        BATTLES(ApiURL.SCOREBOARD_BATTLES);

        private ApiURL url;

        WokMaster(ApiURL url) {
            this.url = url;
        }

        public ApiURL getUrl() {
            return url;
        }
    }

    public enum TimeFilter {
        ALL_TIME, LAST_12M, LAST_6M, LAST_30D, LAST_7D, LAST_24H;

        /**
         * Counts back from now by the window's length and formats the result with DateUtil; for
         * example LAST_7D called on the 10th gives the 3rd of that month. ALL_TIME matches no case
         * and falls through to null.
         */
        public String getDate() {
            Calendar calendar = Calendar.getInstance();

            switch (this) {
                case LAST_12M:
                    // Calendar.add carries into the year, so twelve months back from March lands
                    // on March of the previous year.
                    calendar.add(Calendar.MONTH, -12);
                    return DateUtil.getDateStr(calendar.getTime());
                case LAST_6M:
                    calendar.add(Calendar.MONTH, -6);
                    return DateUtil.getDateStr(calendar.getTime());
                case LAST_30D:
                    calendar.add(Calendar.DAY_OF_MONTH, -30);
                    return DateUtil.getDateStr(calendar.getTime());
                case LAST_7D:
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                    return DateUtil.getDateStr(calendar.getTime());
                case LAST_24H:
                    // The 24-hour window is taken as one calendar day back from now.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    return DateUtil.getDateStr(calendar.getTime());
            }

            return null;
        }

    }


}
