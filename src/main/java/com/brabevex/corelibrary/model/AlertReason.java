/*
 * Lists the reasons a user can pick when flagging content. Each one pairs a display string
 * resource with a numeric code from 1 to 9, which getType returns.
 */
package com.brabevex.corelibrary.model;

import com.brabevex.corelibrary.R;

public enum AlertReason {

    BAD_QUESTION (R.string.alert_bad_question, 1 ),
    BAD_ANSWERS (R.string.alert_bad_answers, 2),
    BAD_WRITING_SPELLING (R.string.alert_bad_writing_spelling, 3),
    INCORRECT_ANSWERS(R.string.incorrect_answers, 4),
    OFFENSIVE_CONTENT (R.string.offensive_content, 5),
    PICTURE_NOT_RELATED (R.string.alert_pic_not_related, 6),
    INCORRECT_CATEGORY (R.string.incorrect_category, 7),
    IRRELEVANT_TAG (R.string.alert_irrelevant_tag, 8),
    OTHER_CONCERNS (R.string.other_concerns, 9);

    private int type;
    private int reasonText;

    public int getType() {
        return type;
    }

    /**
     * Arguments come as (string resource, code), the reverse of the field order, so each constant
     * lists its resource first.
     */
    AlertReason(int reasonText, int type){
        this.type = type;
        this.reasonText = reasonText;
    }

    public int getReasonText() {
        return reasonText;
    }
}
