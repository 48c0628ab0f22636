/*
 * Builds a small card in code: an icon, a bold 20sp title and a message, stacked and centred with
 * 24dp padding and themed colours. The window background is made transparent so that only the
 * card's own background shows. Both a tap on the card and a touch outside the window dismiss the
 * dialog. The setters only forward to the inner views, so they work before or after show.
 */
package app.core.tips.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.text.AppThemeUtils;
import app.core.text.DensityUtils;

/**
 * Small tip or congratulation dialog: an icon over a title and a message; a tap anywhere closes
 * it.
 */
public class TipDialog extends Dialog {
    private final LinearLayout contentView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;

    public TipDialog(Context context) {
        super(context);
        // This must run before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtils.dpToPx(24.0F, context.getResources());

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setPadding(padding, padding, padding, padding);
        contentView.setBackgroundColor(AppThemeUtils.getBackgroundColor(context));

        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(AppThemeUtils.getPrimaryTextColor(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(AppThemeUtils.getSecondaryTextColor(context));

        contentView.addView(iconView);
        contentView.addView(titleView);
        contentView.addView(messageView);
        // The listener is on the whole card. The icon and text views are not clickable by default,
        // so a tap on any of them reaches this listener and closes the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        // Without the transparent drawable, the default dialog frame would show around the card's
        // rectangle.
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    /**
     * Replaces the theme background set in the constructor.
     */
    public void setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    /**
     * Sets how strongly the screen behind is dimmed, from 0 (none) to 1 (fully dark).
     */
    public void setDimAmount(float amount) {
        if (getWindow() != null)
            getWindow().setDimAmount(amount);
    }
}
