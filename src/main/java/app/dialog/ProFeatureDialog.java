/*
 * Shows a cancelable dialog whose message is the info_pro_feature string, a space, and the given
 * feature text. Its one button dismisses the dialog and then starts a separate screen through a
 * custom implicit intent action. The dialog is returned already showing, so callers can keep a
 * reference to it or dismiss it later.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.StyleRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;

@SuppressLint("InflateParams")
public class ProFeatureDialog {
    public static AlertDialog showProFeatureDialog(BaseActivity activity,
                                                          String feature) {
        View dialogView = activity.getLayoutInflater()
                .inflate(LayoutRes.dialog_pro_feature_info, null);
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(activity, StyleRes.TransparentTheme);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FlatButton okButton = (FlatButton) dialogView.findViewById(ViewIds.button);
        LabelView messageText = (LabelView) dialogView.findViewById(ViewIds.message);

        messageText.setText(activity.getString(StringRes.info_pro_feature) + " " + feature);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the next screen starts, so it is not left open
                // behind that screen.
                dialog.dismiss();
                openPurchaseDetail(activity);
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * The intent carries only an action string. If no installed activity declares that action,
     * startActivity throws ActivityNotFoundException.
     */
    public static void openPurchaseDetail(BaseActivity activity) {
        activity.startActivity(new Intent("com.solvizo.health_mate.intent.PURCHASE_DETAIL"));
    }
}
