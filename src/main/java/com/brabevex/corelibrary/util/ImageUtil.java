/*
 * Lets the user add a photo by camera or gallery, crops it square with UCrop, and hands the result
 * back through an UploadImageCallback; it also has helpers to save, share, encode and round
 * bitmaps. The flow starts in selectImage, which checks permissions and then calls
 * dispatchTakePictureIntent or pickFromGallery. The host then forwards its activity results to
 * processUserImage, which starts performCrop and later handleCropResult. The camera path stores
 * its output Uri on the callback with setMediaOutputUri, and performCrop reads it back with
 * getMediaOutputUri, so the callback must keep that Uri between the two results. The camera,
 * gallery and crop screens are started only when the callback is itself an Activity or a support
 * Fragment.
 */
package com.brabevex.corelibrary.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.corelibrary.R;
import com.brabevex.corelibrary.listener.UploadImageCallback;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Util class for images and media files
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /**
     * Request codes handed to CoreInterface.requestPermission, so the host can tell whether a
     * permission result answers the camera choice or the gallery choice.
     */
    public static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 0x10;
    public static final int REQUEST_CAMERA_ACCESS_PERMISSION = 0x11;

    /**
     * Request codes for startActivityForResult; processUserImage switches on them next to
     * UCrop.REQUEST_CROP, so all three must stay distinct for that switch to compile.
     */
    public static final int PIC_CAMERA = 1;
    public static final int PIC_GALLERY = 2;


    // code for select image
    public static void selectImage(final UploadImageCallback imageCallback) {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(imageCallback.getContext());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                dialog.dismiss();

                // Item indexes follow the items array: 0 is the camera and 1 the gallery; Cancel
                // (2) matches no case, so only the dismiss above takes effect.
                switch (item)
                {
                    case 0:
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            if (ActivityCompat.checkSelfPermission(imageCallback.getContext(),
                                    Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {


                                // When the permission is missing and the context can ask for it,
                                // the break leaves the switch right after the request, so the
                                // camera is not launched on this tap and the user picks the option
                                // again once it is granted; a context that is not a CoreInterface
                                // goes on to the launch below.
                                if(imageCallback.getContext() instanceof CoreInterface) {
                                    ((CoreInterface) imageCallback.getContext()).
                                            requestPermission(Manifest.permission.CAMERA,
                                                    imageCallback.getContext().getString(R.string.camera_permission_needed),
                                                    REQUEST_CAMERA_ACCESS_PERMISSION);
                                    break;
                                }
                            }
                        }

                        dispatchTakePictureIntent(imageCallback);

                        break;
                    case 1:
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            if (ActivityCompat.checkSelfPermission(imageCallback.getContext(),
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                // Same pattern as the camera case, asking for storage read access
                                // before the gallery chooser.
                                if(imageCallback.getContext() instanceof CoreInterface) {
                                    ((CoreInterface) imageCallback.getContext())
                                            .requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    imageCallback.getContext().getString(R.string.permission_read_storage_rationale),
                                                    REQUEST_STORAGE_READ_ACCESS_PERMISSION);
                                    break;
                                }
                            }
                        }

                        pickFromGallery(imageCallback);
                        break;
                }
            }
        });
        builder.show();
    }

    // code for save image and share it
    public static void shareImage(Context context, Bitmap bitmap, String dir, String subject, String text) {
        try {
            // Any failure while saving or sharing, such as an IOException from the write or an
            // exception from FileProvider, is only printed and nothing is shared.
            String file = saveScreenshots(context, bitmap, dir);
            shareImage(context, file, subject, text);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 50 into the app's external Pictures directory, asks the
     * media scanner to index it, and returns the absolute path that shareImage then wraps in a
     * content Uri.
     */
    public static String saveScreenshots(Context context, Bitmap bitmap, String dir) throws IOException {

        String path = createFile(context, dir);

        FileOutputStream fOut = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
        fOut.close();
        addPicToGallery(context, path);

        return path;
    }

    @NonNull
    private static String createFile(Context context, String dir) {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The result has the form <storage>/<dir>_<yyyy_MM_dd_HH_mm_ss>.jpeg; two saves with the
        // same dir within the same second get the same name, and the later write replaces the
        // earlier file.
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        return storageDir + "/"+dir+"_"+timeStamp + ".jpeg";
    }

    private static void addPicToGallery(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static void shareImage(Context context, String file, String subject, String text) {

        final File path = new File(file);

        // The Uri comes from the app's FileProvider, and the receiving app reads it through the
        // temporary read grant added below.
        Uri contentUri = getUriFromFile(context, path);
        if(contentUri == null) return;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Temp permission for receiving app to read this file
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The MIME type is looked up through the provider, so the share target sees the type the
        // FileProvider reports for the .jpeg file.
        shareIntent.setType(context.getContentResolver().getType(contentUri));
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
    }

    private static Uri getUriFromFile(Context context, File path) {
        // The authority is the package name plus ".fileprovider" and must match a provider the app
        // declares; getUriForFile throws IllegalArgumentException when no provider matches or the
        // file lies outside its configured paths.
        return FileProvider.getUriForFile(context,context.getPackageName() + ".fileprovider", path);
    }


    /**
     * Dispatch the user to the phones default Camera app with this request
     */
    public static void dispatchTakePictureIntent(UploadImageCallback callback) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // If no app can handle the capture intent, the method returns without any feedback to the
        // user.
        if (intent.resolveActivity(callback.getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;

            try {
                // An IOException here is logged and leaves photoFile null, which the else branch
                // below reports.
                photoFile = createImageFile(callback.getContext());
            } catch (IOException ex) {
                // Error occurred while creating the File
                Timber.e("Can't create photoFile:%s", ex.getMessage());

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // NOTE: when using FileProvider, use getUriForFile(context, authority, file)
                // First param - this is for the Context.
                // 2nd param - this is for the authority(FileProvider) which is generally prefixed by the bundle ID
                // 3rd param is the file with the camera data in it

                // NOTE: For Android 5.0 and below, we can use Uri.fromFile
                Uri outputFileUri;

                //Android 5.0 and below
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                    //Application provide access to a private file using the file:// URI
                    outputFileUri = Uri.fromFile(photoFile);
                }
                else {
                    // Above Android 5.0
                    outputFileUri = getUriFromFile(callback.getContext(), photoFile);
                }

                // Stored on the callback so that performCrop can find the captured file when the
                // PIC_CAMERA result comes back.
                callback.setMediaOutputUri(outputFileUri);

                //Tell the camera to request a certain filename
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                // A callback that is neither an Activity nor a support Fragment gets its Uri set
                // but no camera launch.
                if (callback instanceof Activity) {
                    ((Activity) callback).startActivityForResult(intent, PIC_CAMERA);
                } else if (callback instanceof Fragment) {
                    ((Fragment) callback).startActivityForResult(intent, PIC_CAMERA);
                }
            }
            else {
                //photoFile is null
                Timber.e("photoFile is Null!:");
            }
        }
    }

    /**
     * This function creates the image file
     *
     * @return the file
     * @throws IOException
     */
    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts random characters between prefix and suffix, so each call yields
        // a new empty file named like JPEG_<yyyyMMdd_HHmmss>_<random>.png; it throws IOException
        // if the directory cannot be written.
        return File.createTempFile(imageFileName, ".png", storageDir);
    }

    /**
     * Handles dispatching the user to the Gallery app to get an image
     */
    public static void pickFromGallery(UploadImageCallback callback) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream; the
        // result arrives under PIC_GALLERY.
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (callback instanceof Activity) {
            ((Activity) callback).startActivityForResult(Intent.createChooser(intent, callback.getContext().getString(R.string.label_select_picture)), PIC_GALLERY);
        } else if (callback instanceof Fragment) {
            ((Fragment) callback).startActivityForResult(Intent.createChooser(intent, callback.getContext().getString(R.string.label_select_picture)), PIC_GALLERY);
        }
    }

    /**
     * Handle the user's response from the calling intents.
     * This includes, pictures and cropped pictures
     */
    public static void processUserImage(int requestCode, int resultCode, Intent data,UploadImageCallback callback){
        // The crop error is checked before requestCode, so a failed crop never reaches the switch,
        // nor does a cancelled camera, gallery or crop.
        if(resultCode==UCrop.RESULT_ERROR) {
            handleCropError(callback.getContext(),data);
        }
        else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // User has picked an image either from the Galler or Camera
                //So crop it!
                case PIC_CAMERA:
                // Camera and gallery share one path: performCrop takes its source from
                // callback.getMediaOutputUri() and does not read data.
                case PIC_GALLERY:
                    //The picked image from  PIC_CAMERA / PIC_GALLERY or the Camera is saved in outputFileUri
                    performCrop(callback);
                    break;

                // User has finished cropping the image
                case UCrop.REQUEST_CROP:
                    // Here data carries UCrop's output Uri, which handleCropResult reads with
                    // UCrop.getOutput.
                    handleCropResult(data, callback);
                    break;
            }
        }
    }

    /**
     * What happens when an image has finished cropping
     */
    private static void handleCropResult(@NonNull Intent resultIntent, UploadImageCallback callback) {
        try {

            // On success onFinished is called twice, first with the Uri and then with the decoded
            // Bitmap if decoding works; any exception, including one thrown from the callback, is
            // only logged.
            final Uri resultUri = UCrop.getOutput(resultIntent);
            if (resultUri != null) {

                //For only Uri
                callback.onFinished(resultUri);

                //For bitmap
                Timber.d("ImageUtil");
                Bitmap bitmap = getBitmapFromUri(callback.getContext(), resultUri);
                if (bitmap != null) {
                    callback.onFinished(bitmap);
                }

            } else {
                Toast.makeText(callback.getContext(), "Can't Crop image!", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            Timber.d("Exception %s",e.getMessage());
        }
    }

    public static Bitmap getBitmapFromUri(Context context, Uri sourceUri){
        try {
            // Decodes the full-size image through the ContentResolver; an IOException yields null,
            // so callers check the result.
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), sourceUri);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * What happens when an image cannot be cropped
     */
    private static void handleCropError(Context context, @NonNull Intent result) {

            try {

                // Both branches show the same message; they differ only in the toast duration and
                // in logging the Throwable when UCrop supplied one.
                if (UCrop.getError(result) != null) {
                    Timber.e(UCrop.getError(result), "handleCropError: ");
                    Toast.makeText(context, "Can't Crop image!",
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Can't Crop image!",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Start up the Crop activity
     */
    private static void performCrop(UploadImageCallback callback) {
        File photoOutputFile = null;
        try {
            // A fresh temp file is created for each crop, so the cropped output never overwrites
            // the source image.
            photoOutputFile = createImageFile(callback.getContext());
        } catch (IOException ex) {
            // Error occurred while creating the File
            Timber.e("Can't create photoOutputFile:%s", ex.getMessage());
        }

        Uri sourceUri = callback.getMediaOutputUri();
        if(sourceUri != null && photoOutputFile != null) {

            Uri destinationUri = Uri.fromFile(photoOutputFile);
            Timber.d(sourceUri.toString());
            Timber.d(destinationUri.toString());
            // The crop is forced square and capped at 1024 px per side; UCrop returns to the
            // Activity or Fragment with requestCode UCrop.REQUEST_CROP, which processUserImage
            // handles.
            if(callback instanceof Activity)
                UCrop.of(sourceUri, destinationUri)
                        .withAspectRatio(1, 1)
                        .withMaxResultSize(1024, 1024)
                        .start((Activity) callback);
            else if(callback instanceof Fragment)
                UCrop.of(sourceUri, destinationUri).withAspectRatio(1, 1).withMaxResultSize(1024, 1024)
                        .start(callback.getContext(),(Fragment)callback);
        }else {
            // Reached when either the source Uri or the destination file is missing, although the
            // message names only the source.
            Timber.e("MediaOutputUri is Null!");
        }

    }

    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > 1) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }

            image = Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
            return image;
        } else {
            return image;
        }
    }

    /**
     * Decodes the file at full size and recompresses it as JPEG at quality 50, returning the
     * bytes.
     */
    static public byte[] getEncodedJPEGImage(String imagePath) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        stream.close();
        return byteArray;
    }

    static public byte[] getEncodedPNGImage(Context context,Uri imageUri) throws
            IOException {
        return  getEncodedPNGImage(getBitmapFromUri(context,imageUri));
    }

    /**
     * PNG is lossless, so the quality argument of 100 does not change the output.
     */
    static public byte[] getEncodedPNGImage(Bitmap bitmap) throws
            IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        stream.close();
        return byteArray;
    }

    public static Bitmap getCircularBitmap( Bitmap bitmap) {
        Bitmap output;


        // The output is a square whose side is the shorter edge; for example, a 200x100 source
        // gives a 100x100 output.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        } else{
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getWidth(), Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        // rect spans the whole source and is drawn 1:1 onto the smaller square, so only the
        // top-left part survives; for 200x100, the left 100x100 pixels are kept.
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        float r = 0;

        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Integer division happens before the float assignment: a 101 px edge gives r = 50,
            // and the circle then leaves the last row or column transparent.
            r = bitmap.getHeight() / 2;
        } else {
            r = bitmap.getWidth() / 2;
        }

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(r, r, r, paint);
        // SRC_IN keeps bitmap pixels only where the opaque circle was drawn; the transparent clear
        // above leaves everything outside the circle empty, so the gray color acts only as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
