/*
 * Builds alert dialogs whose title and message live in two app layouts inflated once in the
 * constructor, instead of the platform's default title and message views. The constructor keeps
 * references to the title text, icon, circular icon, title container and message text, then
 * installs the two views with setCustomTitle and setView. The overridden title, message and icon
 * setters write straight into those views and return the same builder for chaining. displayImage
 * switches the header from text to a circular image loaded from a URL.
 */
package com.brabevex.quizking.common.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabevex.corelibrary.controller.ImageLoader;
import com.brabevex.corelibrary.widget.CircularImageView;
import com.brabevex.quizking.R;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {
	private LinearLayout mTitleLayout;
	private TextView mTitle;
	private TextView mMessage;
	private ImageView mIcon;
	private CircularImageView mcircleIcon;
	private final Context mContext;

	public CustomAlertDialogBuilder(Context context) {
		super(context);
		mContext = context;

		// The title layout is installed before any setter can run, because every overridden setter
		// dereferences these fields.
		View ctvTitle = View.inflate(mContext, R.layout.alert_dialog_title, null);
		mTitle = (TextView) ctvTitle.findViewById(R.id.alertTitle);
		mIcon = (ImageView) ctvTitle.findViewById(R.id.icon);
		mcircleIcon = (CircularImageView)ctvTitle.findViewById(R.id.circle_icon);
		mTitleLayout = (LinearLayout)ctvTitle.findViewById(R.id.title_layout);
		setCustomTitle(ctvTitle);

		View ctvMessage = View.inflate(mContext, R.layout.alert_dialog_message, null);
		mMessage = (TextView) ctvMessage.findViewById(R.id.message);
		setView(ctvMessage);
	}

	/**
	 * None of the overrides call the base setters, so the base builder's own title, message and
	 * icon stay unset; text goes only into the inflated views.
	 */
	@Override
	public CustomAlertDialogBuilder setTitle(int titleId) {
		mTitle.setText(titleId);
		return this;
	} 

	@Override
	public CustomAlertDialogBuilder setTitle(CharSequence title) {
		mTitle.setText(title);
		return this;
	}

	@Override
	public CustomAlertDialogBuilder setMessage(int messageId) {
		mMessage.setText(messageId);
		return this;
	} 

	@Override
	public CustomAlertDialogBuilder setMessage(CharSequence message) {
		mMessage.setText(message);
		return this;
	}

	@Override
	public CustomAlertDialogBuilder setIcon(int iconResId) {
		mIcon.setImageResource(iconResId);
		return this;
	} 

	@Override
	public CustomAlertDialogBuilder setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		return this;
	}

    /**
     * Hides the plain icon and the title text, and clears the header background to transparent. It
     * then shows the circular view and asks ImageLoader to fill it from imageUrl, passing the logo
     * drawable id as well. Any title set earlier stays in the hidden view.
     */
    public void displayImage(String imageUrl)
    {
        mIcon.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mTitleLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        mcircleIcon.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(getContext(),imageUrl,mcircleIcon,R.drawable.quizking_logo);
    }
}
