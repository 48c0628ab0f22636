package app.share;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.core.tips.factory.IntentPickerSheet;

import com.solvizo.healthmate.R;

/**
 * Shares the "share_content" argument as plain text through a sheet of the apps that can send
 * it; picking one starts that app and closes the dialog.
 */
public class IntentPickerDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String content = getArguments() != null ? getArguments().getString("share_content", "") : "";
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);

        Dialog dialog = new Dialog(requireActivity());
        IntentPickerSheet sheet = new IntentPickerSheet(requireActivity(), shareIntent,
                getString(R.string.label_share), new IntentPickerSheet.OnTargetSelectedListener() {
            @Override
            public void onTargetSelected(IntentPickerSheet.ResolvedTarget target) {
                startActivity(target.createIntent(shareIntent));
                dismiss();
            }
        });
        dialog.setContentView(sheet);
        return dialog;
    }
}
