/*
 * Immutable value object: the constructor sets all five final fields and the getters only read
 * them, so a row cannot change after it is built.
 */
package com.brabevex.corelibrary.widget;

/**
 * One row of Dialogs.createButtonsDialog: view id, background, label, text colour and icon.
 */
public class ButtonItem {

    private final int id;
    private final int bgRes;
    /**
     * A CharSequence, so styled text can keep its spans in the label.
     */
    private final CharSequence name;
    private final int textColor;
    private final int drawableRes;

    public ButtonItem(int id, int bgRes, CharSequence name, int textColor, int drawableRes) {
        this.id = id;
        this.bgRes = bgRes;
        this.name = name;
        this.textColor = textColor;
        this.drawableRes = drawableRes;
    }

    public int getId() {
        return id;
    }

    public int getBgRes() {
        return bgRes;
    }

    public CharSequence getName() {
        return name;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
