/*
 * Builds transparent-background Buttons, can attach them to a LinearLayout at wrap-content or
 * dp-based sizes, can give them a score-board text style, a label and a tag, and can give any view
 * a gold tint while it is pressed. Each richer getButton overload calls a simpler one, so every
 * button starts from the same transparent base, and the dp overload relies on
 * ViewManager.getPixelByDP for its pixel sizes.
 */
package com.brabevex.quizking.common.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brabevex.quizking.R;

public class ButtonManager {

    /**
     * Tints the view's background gold while it is pressed and clears the tint on release or
     * cancel. The view must already have a background drawable.
     */
    public static void buttonEffect(View button){
        // Setting this listener replaces any touch listener the view already had.
        button.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // SRC_ATOP paints the gold only over the non-transparent pixels of the
                        // background, so the tint follows the drawable's shape.
                        v.getBackground().setColorFilter(v.getResources()
                                .getColor(R.color.Gold_Yellow), PorterDuff.Mode.SRC_ATOP);
                        // Invalidating forces a redraw, so the tint appears at once rather than on
                        // the next unrelated draw.
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture clears the tint too, so the button does not stay gold
                    // when no release event arrives.
                    case MotionEvent.ACTION_CANCEL: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own press and click
                // handling still runs after the tint changes.
                return false;
            }
        });
    }

    public static Button getButton(Context context){
        Button button = new Button(context);
        // A transparent color replaces the platform button look but still leaves a non-null
        // background drawable, which buttonEffect needs.
        button.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        return button;
    }

    public static Button getButton(Context context, LinearLayout layout){
        Button button = getButton(context);
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Sizes are in dp and converted to pixels, for example 48 dp at density 2.0 becomes 96 px for
     * each side.
     */
    public static Button getButton(Context context, LinearLayout layout, int dpWidth, int dpHeight){
        Button button = getButton(context);
        layout.addView(button,
                new LinearLayout.LayoutParams(ViewManager.getPixelByDP(context, dpWidth),
                        ViewManager.getPixelByDP(context, dpHeight)));
        return button;
    }

    public static Button getButton(Context context, LinearLayout layout, String buttonValue){
        Button quantityButton = getButton(context, layout);
        // The style is applied to a button that the two-argument overload has already added to the
        // layout, and the label is set after it.
        quantityButton.setTextAppearance(context, R.style.scoreboarbuttonStyle);
        quantityButton.setText(buttonValue);
        return quantityButton;
    }

    public static Button getButton(Context context, LinearLayout layout, int buttonValueRId){
        Button quantityButton = getButton(context, layout);
        quantityButton.setTextAppearance(context, R.style.scoreboarbuttonStyle);
        quantityButton.setText(buttonValueRId);
        return quantityButton;
    }

    public static Button getButton(Context context, LinearLayout layout, String buttonValue, Object buttonTag){
        Button quantityButton = getButton(context, layout, buttonValue);
        quantityButton.setTag(buttonTag);
        return quantityButton;
    }
}
