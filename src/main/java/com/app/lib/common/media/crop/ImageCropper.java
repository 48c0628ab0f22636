/*
 * Builder gathers the aspect ratio, crop shape, guidelines and output uri and passes them to
 * ImageCropActivity as extras. It starts that activity for a result under CROP_IMAGE_REQUEST_CODE.
 * The ImageCropper it returns holds the calling activity and the output uri. The caller keeps that
 * object, sets a listener and forwards onActivityResult to it; only then is the written image
 * decoded and delivered. Each setting has a default except the output uri.
 */
package com.app.lib.common.media.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.droidinfinity.commonutilities.widgets.pickers.image.CropImageView;

import java.io.InputStream;

/**
 * Image crop flow: Builder.start(activity) opens ImageCropActivity (pick an image, crop it to the
 * requested shape and ratio, written to the output uri) and returns the cropper; the activity
 * forwards its onActivityResult here and the cropped image reaches the OnCropListener.
 */
public class ImageCropper {

    /**
     * Public so callers can recognise the result; it differs from the 204 that ImageCropActivity
     * uses for its own picker.
     */
    public static final int CROP_IMAGE_REQUEST_CODE = 203;

    /**
     * Package-private extra keys, read back by ImageCropActivity under the same names.
     */
    static final String EXTRA_OUTPUT_URI = "crop_output_uri";
    static final String EXTRA_ASPECT_X = "crop_aspect_x";
    static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    static final String EXTRA_CROP_SHAPE = "crop_shape";
    static final String EXTRA_GUIDELINES = "crop_guidelines";

    private final Activity activity;
    private final Uri outputUri;
    /**
     * Must be set before the result arrives; without it the result is dropped.
     */
    private OnCropListener onCropListener;

    private ImageCropper(Activity activity, Uri outputUri) {
        this.activity = activity;
        this.outputUri = outputUri;
    }

    public void setOnCropListener(OnCropListener onCropListener) {
        this.onCropListener = onCropListener;
    }

    /**
     * Reads the crop written to the output uri and hands it to the listener; other request codes,
     * a cancelled crop or an unreadable result are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CROP_IMAGE_REQUEST_CODE || resultCode != Activity.RESULT_OK || onCropListener == null) return;
        // Prefers the uri the activity put in the result and falls back to the builder's output
        // uri; on success the activity returns that same uri.
        Uri uri = data != null && data.getData() != null ? data.getData() : outputUri;
        if (uri == null) return;
        try {
            InputStream stream = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                // Decoded at full size with no down-sampling; the crop comes from a source image
                // already limited to 2048px per side.
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
            // A file that doesn't decode is dropped without a callback.
            if (bitmap != null) onCropListener.onImageCropped(uri, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnCropListener {
        void onImageCropped(Uri uri, Bitmap bitmap);
    }

    public static class Builder {
        /**
         * The defaults here match the fallbacks ImageCropActivity uses when an extra is missing.
         */
        private int aspectX = 1;
        private int aspectY = 1;
        private CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
        private CropImageView.GuidelineMode guidelines = CropImageView.GuidelineMode.ON_TOUCH;
        /**
         * No default; without one, ImageCropActivity cancels when Crop is pressed.
         */
        private Uri outputUri;

        public Builder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Builder setCropShape(CropImageView.CropShape cropShape) {
            this.cropShape = cropShape;
            return this;
        }

        public Builder setGuidelines(CropImageView.GuidelineMode guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public Builder setOutputUri(Uri outputUri) {
            this.outputUri = outputUri;
            return this;
        }

        public ImageCropper start(Activity activity) {
            Intent intent = new Intent(activity, ImageCropActivity.class);
            intent.putExtra(EXTRA_OUTPUT_URI, outputUri);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            // Sent as name() because ImageCropActivity parses it back with valueOf.
            intent.putExtra(EXTRA_CROP_SHAPE, cropShape.name());
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            activity.startActivityForResult(intent, CROP_IMAGE_REQUEST_CODE);
            // Returned after the launch; setting the listener afterwards still works because the
            // result only arrives in a later onActivityResult.
            return new ImageCropper(activity, outputUri);
        }
    }
}
