package com.brabevex.corelibrary.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.controller.ImageLoader;

import java.io.File;

import timber.log.Timber;

/**
 * A activity that shows a pop up to a snap image preview.
 * In this activity, you can see the Image preview along with a possibility
 * to write a choosenCaption and a scrollable/zoomable Imageview for a better preview.
 * The caption field is optional to display.
 * To call this Activity use it like this for example:
 *
 * <pre>
 * {@code
 * Intent intent = new Intent(this, SnapPreviewActivity.class);
 * intent.putExtra("image_path","value");
 * if (spinner.getSelectedItem() instanceof Presets) {
 *     intent.putExtra(SnapPreviewActivity.SHOW_CAPTION,false);
 * }
 * startActivityForResult(intent,0);
 * }
 * </pre>
 *
 * The activity implements also, state saving logic behaviour
 *
 * The result from this activity, gives a bundle with a possible caption written.
 * Type of choosenCaption = @link{@link String}.
 * Recovery it in your activity/fragment as following:
 * <pre>
 * {@code
 * protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
 *  if (resultCode != Activity.RESULT_OK)
 *      return;
 *  if (requestCode == REQUEST_IMAGE_PREVIEW)
 *      if (intent != null) {
 *          if (intent.getExtras() == null)
 *              return;
 *          if (intent.getExtras().containsKey(SnapPreviewActivity.CAPTION_TEXT))
 *              choosenCaption = intent.getExtras().getString(SnapPreviewActivity.CAPTION_TEXT);
 *      }
 * }
 * }
 * </pre>
 *
 * The layout it uses is the `activity_zoom`, containing the caption layout.
 * It could also receive 2 caption extras, choosenCaption:
 *
 * {@link SnapPreviewActivity#CAPTION_TEXT}: String. It requires also the boolean true
 * {@link SnapPreviewActivity#SHOW_CAPTION} as for the visibility of caption layout
 *
 * Each of these extras apply in some context:
 *
 *
 * {@link SnapPreviewActivity#SHOW_CAPTION} is essential to determine the visibility of layout. If not specified,
 * it doesn't show
 */

public class SnapPreviewActivity extends AppCompatActivity {


    /**
     * Intent extra keys; CAPTION_TEXT is also the result extra and the saved-state key.
     */
    public static final String SHOW_CAPTION = "show_caption";
    public static final String CAPTION_TEXT = "caption_text";
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_URL = "image_URL";

    private ImageView imageView;
    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_zoom);

        imageView = (ImageView)findViewById(R.id.snapshot_IV);
        // Enables zooming and panning on the image
        mAttacher = new PhotoViewAttacher(imageView);


        // Without extras no image is loaded and the caption layout keeps the visibility set in the
        // layout.
        if (getIntent() != null &&
                getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();
            loadImagePreview(args);
            // The caption is shown only when SHOW_CAPTION is present and true; a missing key hides
            // it.
            if (args.containsKey(SHOW_CAPTION) &&
                    args.getBoolean(SHOW_CAPTION)) {
                updateCaption(args);
            } else
                findViewById(R.id.caption_layout).setVisibility(View.GONE);
        }
    }

    private void updateCaption(Bundle args) {
        TextView captionTV = (TextView) findViewById(R.id.snapshot_text);
        captionTV.requestFocus();
        // Appends rather than replaces, so any text already in the field is kept ahead of the
        // passed caption.
        if (args.getString(CAPTION_TEXT) != null)
            captionTV.append(args.getString(CAPTION_TEXT));
    }

    private void loadImagePreview(Bundle args) {
        // Get path extra
        if (args.containsKey(IMAGE_PATH)) {
            String imagePath = args.getString(IMAGE_PATH);
            Timber.d("ImagePath: %s",imagePath);
            ImageLoader.loadImage(this, new File(imagePath), imageView,
                    new ImageLoader.OnLoadCallback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden on both success and error so it never outlives
                            // the load.
                            findViewById(R.id.central_progress).setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            // Same as success: the spinner must go even when loading fails.
                            findViewById(R.id.central_progress).setVisibility(View.GONE);

                        }
                    });
        } else {
            String imageURL = args.getString(IMAGE_URL);
            Timber.d("ImageURL: %s",imageURL);
            ImageLoader.loadImage(this, imageURL, imageView,
                    new ImageLoader.OnLoadCallback() {
                        @Override
                        public void onSuccess() {
                            findViewById(R.id.central_progress).setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {
                            findViewById(R.id.central_progress).setVisibility(View.GONE);

                        }
                    });
        }
    }


    /**
     * This happens when the user clicks the send button to close this activity
     *
     * @param sender The send button
     */
    @SuppressWarnings("UnusedParameters")
    public void onSendAction(View sender) {
        TextView captionTV = (TextView) findViewById(R.id.snapshot_text);
        Intent result = new Intent();
        // An empty caption adds no extra, so the caller sees CAPTION_TEXT absent rather than an
        // empty string.
        if (!captionTV.getText().toString().isEmpty())
            result.putExtra(CAPTION_TEXT, captionTV.getText().toString());

        // The result must be set before finishing to reach the caller's onActivityResult.
        setResult(Activity.RESULT_OK, result);
        onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the caption saved under CAPTION_TEXT in onSaveInstanceState, unless the view
        // hierarchy above already brought the field's text back.
        if (savedInstanceState != null && ((TextView) findViewById(R.id.snapshot_text)).length() == 0)
            updateCaption(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // save the caption
        TextView captionTV = (TextView) findViewById(R.id.snapshot_text);
        // Saved even when empty; updateCaption skips only a null value.
        savedInstanceState.putString(CAPTION_TEXT, captionTV.getText().toString());

        // Always call the superclass so it saves the view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }
}
