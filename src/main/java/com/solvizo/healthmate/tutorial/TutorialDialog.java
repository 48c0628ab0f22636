/*
 * Builds and shows a cancelable tutorial dialog from resource ids: an optional image, two optional
 * titles, a required first text and an optional second text. Passing -1 for the image, a title or
 * the second text hides that view, while the first text is always set. The dialog is already
 * showing when it is returned, and its accept button dismisses it.
 */
package com.solvizo.healthmate.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;
import com.solvizo.healthmate.R;

public class TutorialDialog {

    /**
     * Returns null without showing anything when context is null; scaleType 0 gives FIT_CENTER, 1
     * gives CENTER_CROP and any other value FIT_XY, applied only when an image id is given.
     */
    public static AlertDialog show(Context context, int imageId, int scaleType, int titleText1, int contentText1, int titleText2, int contentText2) {
        if (context == null) {
            return null;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.TransparentTheme);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_tutorial, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        final AlertDialog dialog = dialogBuilder.create();
        // The title bar must be removed before the dialog is shown, since requestWindowFeature has
        // to come before the window content is set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ImageView image = (ImageView) dialogView.findViewById(R.id.image);
        TextView title1 = (TitleView) dialogView.findViewById(R.id.title1);
        TextView title2 = (TitleView) dialogView.findViewById(R.id.title2);
        TextView content1 = (LabelView) dialogView.findViewById(R.id.content1);
        TextView content2 = (LabelView) dialogView.findViewById(R.id.content2);
        Button okButton = (FlatButton) dialogView.findViewById(R.id.button_accept);

        // The image view is hidden with GONE when no image is given, so it takes no space in the
        // layout.
        if (imageId != -1) {
            if (scaleType == 0) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if (scaleType == 1) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            image.setVisibility(View.VISIBLE);
            image.setImageResource(imageId);
        } else {
            image.setVisibility(View.GONE);
        }



        if (titleText1 != -1) {
            title1.setVisibility(View.VISIBLE);
            title1.setText(titleText1);
        } else {
            title1.setVisibility(View.GONE);
        }

        if (titleText2 != -1) {
            title2.setVisibility(View.VISIBLE);
            title2.setText(titleText2);
        } else {
            title2.setVisibility(View.GONE);
        }

        // contentText1 has no -1 check, so callers must always pass a real string resource.
        content1.setText(contentText1);

        if (contentText2 != -1) {
            content2.setVisibility(View.VISIBLE);
            content2.setText(contentText2);
        } else {
            content2.setVisibility(View.GONE);
        }

        // The accept button is the only in-dialog way to close it; being cancelable, the dialog
        // also closes on back.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returned already shown, so the caller can keep it to dismiss later.
        return dialog;
    }
}
