/*
 * Builds and shows a simple alert dialog from one inflated layout with a title, a message and up
 * to two buttons. Callers set text, flags and listeners through the chained setters. They then
 * call build, which reads those fields once to fill the views and wire the buttons, and then show,
 * which displays the dialog that build stored. The static helpers run that sequence for common
 * cases: a plain alert, an OK-only notice, yes/no confirmations and a delete confirmation. Fields
 * are read only during build, so setters called after build do not change the dialog already made.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import com.android.droidinfinity.commonutilities.widgets.basic.FlatButton;
import com.android.droidinfinity.commonutilities.widgets.basic.LabelView;
import com.android.droidinfinity.commonutilities.widgets.basic.TitleView;

public class DialogBuilder {

    private String title;
    private String message;
    private View.OnClickListener acceptListener;
    private View.OnClickListener cancelListener;
    private String cancelText;
    private String acceptText;
    private boolean showCancel;
    /**
     * When true, build ignores acceptText and showCancel: the accept button gets the OK label and
     * the cancel button is hidden.
     */
    private boolean okOnly = false;
    /**
     * Set by build and read by show and by the default button handlers; it is null until build has
     * run.
     */
    private AlertDialog dialog;

    /**
     * Shows a titled message with one accept button labelled OK. Unlike the other helpers, this
     * dialog can then be closed with back or an outside tap, because setCancelable(true) after
     * show overrides the false that build set.
     */
    public static AlertDialog showAlert(BaseActivity activity, String title, String message) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(title)
                .setMessage(message)
                .setAcceptText(activity.getString(StringRes.label_ok))
                .setCancelText(null)
                .setShowCancel(false)
                .build(activity);

        AlertDialog dialog = dialogBuilder.show();
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * Shows a message with no title and one OK button. A null onClick falls back to a handler that
     * only dismisses; a non-null one replaces that handler, so it must dismiss the dialog itself
     * if the dialog should close.
     */
    public static AlertDialog showOk(BaseActivity activity, String message, View.OnClickListener onClick) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setMessage(message)
                .setOkOnly(true)
                .setShowCancel(false)
                .setAcceptListener(onClick)
                .build(activity);

        return dialogBuilder.show();
    }

    public static AlertDialog showConfirm(BaseActivity activity, String title, String message, View.OnClickListener onClick) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setMessage(message)
                .setOkOnly(false)
                .setShowCancel(true)
                .setTitle(title)
                .setAcceptText(activity.getString(StringRes.label_yes))
                .setCancelText(activity.getString(StringRes.label_no))
                .setAcceptListener(onClick)
                .build(activity);

        return dialogBuilder.show();
    }

    /**
     * Uses fixed resource strings for the title and message, so the caller supplies no text; only
     * the yes button runs onClick.
     */
    public static AlertDialog showDeleteConfirm(BaseActivity activity, View.OnClickListener onClick) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(activity.getString(StringRes.info_are_you_sure))
                .setMessage(activity.getString(StringRes.error_delete_confirmation))
                .setOkOnly(false)
                .setShowCancel(true)
                .setAcceptText(activity.getString(StringRes.label_yes))
                .setCancelText(activity.getString(StringRes.label_no))
                .setAcceptListener(onClick)
                .build(activity);

        return dialogBuilder.show();
    }

    public static AlertDialog showMessage(BaseActivity activity, String message) {
        return showOk(activity, message, null);
    }

    /**
     * Passes a null negative action, so the no button falls back to plain dismissal.
     */
    public static AlertDialog showMessageWithAction(BaseActivity activity, String message, View.OnClickListener positiveAction) {
        return showYesNo(activity, message, positiveAction, null);
    }

    public static AlertDialog showYesNo(BaseActivity activity, String message, View.OnClickListener positiveAction, View.OnClickListener negativeAction) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setMessage(message)
                .setOkOnly(false)
                .setShowCancel(true)
                .setTitle(activity.getString(StringRes.info_are_you_sure))
                .setAcceptText(activity.getString(StringRes.label_yes))
                .setCancelText(activity.getString(StringRes.label_no))
                .setAcceptListener(positiveAction)
                .setCancelListener(negativeAction)
                .build(activity);

        return dialogBuilder.show();
    }

    /**
     * build must run first. Otherwise dialog is null, and the NullPointerException is caught and
     * printed like any other failure from show, so null is returned.
     */
    public AlertDialog show() {
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public DialogBuilder setAcceptListener(View.OnClickListener acceptListener) {
        this.acceptListener = acceptListener;
        return this;
    }

    public DialogBuilder build(final BaseActivity activity) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(LayoutRes.dialog_simple_alert, null);
        dialogBuilder.setView(dialogView);
        // The dialog cannot be closed by back or an outside tap, so one of its buttons has to
        // dismiss it; showAlert is the only helper here that turns this back on.
        dialogBuilder.setCancelable(false);

        dialog = dialogBuilder.create();

        // Requested on the created dialog before show is ever called.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TitleView titleView = (TitleView) dialogView.findViewById(ViewIds.title);
        // A null title hides the title view with GONE so it takes no space; showOk and showMessage
        // never set a title and rely on this.
        if (title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        LabelView messageView = (LabelView) dialogView.findViewById(ViewIds.message);
        messageView.setText(message);
        Button okButton = (FlatButton) dialogView.findViewById(ViewIds.button_accept);
        Button cancelButton = (FlatButton) dialogView.findViewById(ViewIds.button_cancel);

        if (okOnly) {
            // Uses the OK string resource even when acceptText was set.
            okButton.setText(StringRes.label_ok);
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);

            // A supplied listener replaces dismissal rather than adding to it: with acceptListener
            // set, the dialog stays open after the click unless that listener closes it.
            okButton.setOnClickListener(acceptListener != null ? acceptListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The default handlers read the dialog field at click time, so after a
                        // second build on the same builder they dismiss the newer dialog.
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            // With a null acceptText the button keeps whatever text the layout gives it.
            if (acceptText != null) {
                okButton.setText(acceptText);
            }
            okButton.setOnClickListener(acceptListener != null ? acceptListener : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            });
            // With showCancel false, cancelText and cancelListener have no effect.
            if (!showCancel) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                if (cancelText != null) {
                    cancelButton.setText(cancelText);
                }
                cancelButton.setOnClickListener(cancelListener != null ? cancelListener : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }

        return this;
    }

    public DialogBuilder setAcceptText(String acceptText) {
        this.acceptText = acceptText;
        return this;
    }

    public DialogBuilder setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public DialogBuilder setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public DialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public DialogBuilder setOkOnly(boolean okOnly) {
        this.okOnly = okOnly;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }
}
