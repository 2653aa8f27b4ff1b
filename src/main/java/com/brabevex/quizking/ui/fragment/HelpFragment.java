/*
 * Shows a help screen built from a string resource, an image resource and a header flag passed as
 * fragment arguments. getInstance stores them, onCreate reads them back, onCreateView looks up the
 * views, and onActivityCreated applies the values once the view exists.
 */
package com.brabevex.quizking.ui.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;

public class HelpFragment extends BaseFragment
{
    private static final String HELP_TEXT_ID   = "help_text_id";
    private static final String HELP_IMAGE_ID  = "help_image_id";
    private static final String HELP_HEADER_SHOW  = "help_header_show";

    private int     helpTextId;
    private int     helpImageId;
    private boolean showHeader;
    private TextView  tvHelpText;
    private ImageView ivHelpImage;
    /**
     * Create a new instance of HelpFragment
     */
    public static HelpFragment getInstance(final int helpTextId, final int helpImageId, final boolean showHeader)
    {
        final HelpFragment fragment = new HelpFragment();

        // Supply the help text, image and header flag as arguments.
        final Bundle args = new Bundle();
        args.putInt(HELP_TEXT_ID, helpTextId);
        args.putInt(HELP_IMAGE_ID, helpImageId);
        args.putBoolean(HELP_HEADER_SHOW, showHeader);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments the ids stay 0 and the header flag stays false.
        if (args != null) {
            helpTextId = args.getInt(HELP_TEXT_ID);
            helpImageId = args.getInt(HELP_IMAGE_ID);
            showHeader = args.getBoolean(HELP_HEADER_SHOW);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_help, container, false);
        tvHelpText = (TextView) v.findViewById(R.id.helpTextView);
        ivHelpImage = (ImageView) v.findViewById(R.id.helpImageView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets the TextView scroll long help text by itself, without an enclosing ScrollView.
        tvHelpText.setMovementMethod(new ScrollingMovementMethod());
        tvHelpText.setText(helpTextId);
        ivHelpImage.setImageResource(helpImageId);
        // The header is only ever made visible here; when the flag is false, the layout's own
        // visibility is kept.
        if (showHeader) {
            getView().findViewById(R.id.help_header).setVisibility(View.VISIBLE);
        }
    }
}
