/*
 * Builds its screen in code: a CropImageView above a row with Cancel and Crop buttons, set up from
 * the extras that ImageCropper.Builder writes. On a fresh start it launches the system content
 * picker. The picked uri is kept in sourceUri and saved with the instance state, so a recreated
 * activity decodes the image again instead of asking for a new pick. Failures also end in
 * RESULT_CANCELED: an image that can't be decoded, no crop, no output uri, or a write error.
 */
package com.app.lib.common.media.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.droidinfinity.commonutilities.widgets.pickers.image.CropImageView;
import com.solvizo.healthmate.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by ImageCropper: lets the user pick an image, shows it in a CropImageView with the
 * requested shape, ratio and guidelines, and on Crop writes the cropped image to the output uri
 * and finishes with RESULT_OK and that uri. Cancelling either step finishes with RESULT_CANCELED.
 */
public class ImageCropActivity extends AppCompatActivity {

    /**
     * Request code for the picker started here; 203 is the code the caller uses for this activity.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 204;
    /**
     * Longest side, in pixels, allowed for the decoded source image.
     */
    private static final int MAX_SIZE = 2048;

    private CropImageView cropImageView;
    private Uri outputUri;
    private Uri sourceUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // May be null when the builder had no output uri; saveCrop then cancels.
        outputUri = intent.getParcelableExtra(ImageCropper.EXTRA_OUTPUT_URI);
        cropImageView = new CropImageView(this);
        // A missing ratio extra falls back to 1:1, the same as the builder's defaults.
        cropImageView.setAspectRatio(intent.getIntExtra(ImageCropper.EXTRA_ASPECT_X, 1), intent.getIntExtra(ImageCropper.EXTRA_ASPECT_Y, 1));
        // Enums arrive as their names; Enum.valueOf throws IllegalArgumentException for a name the
        // enum lacks.
        cropImageView.setCropShape(CropImageView.CropShape.valueOf(valueOr(intent.getStringExtra(ImageCropper.EXTRA_CROP_SHAPE), "RECTANGLE")));
        cropImageView.setGuidelines(CropImageView.GuidelineMode.valueOf(valueOr(intent.getStringExtra(ImageCropper.EXTRA_GUIDELINES), "ON_TOUCH")));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1: the crop view fills whatever space the button row leaves.
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_CANCELED, null);
            }
        });
        Button crop = new Button(this);
        crop.setText(R.string.label_crop);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        buttons.addView(cancel);
        buttons.addView(crop);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // Restores the uri saved in onSaveInstanceState.
        sourceUri = savedInstanceState == null ? null : savedInstanceState.getParcelable("source_uri");
        // There are three cases: restored with a picked uri, so show it again; a fresh start, so
        // open the picker; restored without a uri, so the picker is still open and its result will
        // arrive in onActivityResult, and launching another picker would open a second one.
        if (sourceUri != null) {
            showImage(sourceUri);
        } else if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_REQUEST_CODE);
        }
    }

    private static String valueOr(String value, String fallback) {
        return value == null ? fallback : value;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("source_uri", sourceUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores results for anything but the picker.
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        // Backing out of the picker, or a result with no uri, ends the whole flow.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        sourceUri = data.getData();
        showImage(sourceUri);
    }

    private void showImage(Uri uri) {
        Bitmap bitmap = decode(uri);
        // An unreadable image cancels the crop instead of showing an empty view.
        if (bitmap == null) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    /**
     * Decodes the image, halving its size until neither side exceeds MAX_SIZE.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // First pass reads only the width and height; no pixels are allocated.
            bounds.inJustDecodeBounds = true;
            InputStream stream = getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(stream, null, bounds);
            } finally {
                // The stream is used up by the first decode, so the second pass opens it again.
                stream.close();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit. For example, a 5000x3000 image tries 1
            // (5000 > 2048), then 2 (2500 > 2048), then stops at 4 (1250x750).
            while (bounds.outWidth / options.inSampleSize > MAX_SIZE || bounds.outHeight / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            stream = getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(stream, null, options);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            // Any failure, including a null stream from the resolver, becomes null, and showImage
            // then cancels.
            e.printStackTrace();
            return null;
        }
    }

    private void saveCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped == null || outputUri == null) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        // Picks the format from the output path's extension, ignoring case: "photo.PNG" is written
        // as PNG, and any other name is written as JPEG.
        String path = outputUri.getPath() == null ? "" : outputUri.getPath().toLowerCase();
        Bitmap.CompressFormat format = path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream stream = getContentResolver().openOutputStream(outputUri);
            try {
                // Quality 90 applies to JPEG; PNG is lossless and ignores it.
                cropped.compress(format, 90, stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishWith(RESULT_CANCELED, null);
            return;
        }
        // Returns the output uri in the result data, which ImageCropper reads first.
        finishWith(RESULT_OK, outputUri);
    }

    private void finishWith(int resultCode, Uri uri) {
        Intent result = new Intent();
        // Cancel results carry an empty intent with no data.
        if (uri != null) result.setData(uri);
        setResult(resultCode, result);
        finish();
    }
}
