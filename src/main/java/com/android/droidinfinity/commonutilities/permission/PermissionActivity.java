/*
 * Runs one permission request on behalf of PermissionManager and reports the outcome as a
 * broadcast. onCreate reads the permission list and gathers rationale messages for the permissions
 * that Android says need explaining. It then requests at once, or only after the user acknowledges
 * a non-cancelable dialog. The requested flag survives recreation, so a recreated activity waits
 * for the pending result instead of asking again. onRequestPermissionsResult fills in denials for
 * an interrupted request, then sendResult broadcasts and finishes.
 */
package com.android.droidinfinity.commonutilities.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Arrays;

/**
 * Transparent activity started by PermissionManager: requests the permissions it is given
 * ("__permissions__"), showing the matching "__rational_messages__" first where Android asks for a
 * rationale, then broadcasts the permissions and their grant results ("__grant_results__") to
 * PermissionManager.Receiver and finishes.
 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * Results with any other request code are ignored, so only this activity's own request
     * produces a broadcast.
     */
    private static final int REQUEST_CODE = 1001;

    private String[] permissions;

    private boolean requested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("__permissions__");
        // With nothing to ask, the activity finishes without sending any broadcast, so the
        // receiver hears nothing.
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        // A request was already made before recreation and its result still comes to
        // onRequestPermissionsResult; skipping the rest avoids a second system prompt.
        if (savedInstanceState != null && savedInstanceState.getBoolean("__requested__")) {
            requested = true;
            return;
        }
        String[] rationaleMessages = getIntent().getStringArrayExtra("__rational_messages__");
        StringBuilder rationale = new StringBuilder();
        if (rationaleMessages != null) {
            // Messages pair with permissions by index. Surplus entries on either side are ignored,
            // and a null message skips its permission.
            for (int i = 0; i < permissions.length && i < rationaleMessages.length; i++) {
                if (rationaleMessages[i] != null && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    // Several rationales are joined by a blank line; for example, messages A and B
                    // become "A\n\nB".
                    if (rationale.length() > 0) rationale.append("\n\n");
                    rationale.append(rationaleMessages[i]);
                }
            }
        }
        if (rationale.length() == 0) {
            requestPermissions();
            return;
        }
        // Because the dialog cannot be cancelled, OK is the only way to dismiss it, and pressing
        // OK makes the request.
        new AlertDialog.Builder(this)
                .setMessage(rationale.toString())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions();
                    }
                })
                .show();
    }

    private void requestPermissions() {
        // The flag is set before the request, so onSaveInstanceState records it even if it runs
        // while the system prompt is showing.
        requested = true;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("__requested__", requested);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) return;
        // An interrupted request gives empty arrays: every permission then counts as denied.
        if (grantResults.length < this.permissions.length) {
            grantResults = new int[this.permissions.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
            // The parameter is replaced by the full asked list, so the broadcast pairs every
            // requested permission with a denial.
            permissions = this.permissions;
        }
        sendResult(permissions, grantResults);
    }

    private void sendResult(String[] permissions, int[] grantResults) {
        // Results travel as two parallel arrays, where grant result i belongs to permission i.
        Intent result = new Intent(this, PermissionManager.Receiver.class);
        result.putExtra("__permissions__", permissions);
        result.putExtra("__grant_results__", grantResults);
        sendBroadcast(result);
        finish();
        // Zero animations make the activity disappear without a visible transition.
        overridePendingTransition(0, 0);
    }
}
