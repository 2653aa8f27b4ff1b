/*
 * Abstract ClickableSpan whose click and draw-state hooks both do nothing, so spanned text skips
 * the default link color and underline.
 */
package com.brabevex.corelibrary.style;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public  abstract class WOKClickableSpan extends ClickableSpan {

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateDrawState(TextPaint paint) {
    }

}
