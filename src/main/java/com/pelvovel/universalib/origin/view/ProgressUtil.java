package com.pelvovel.universalib.origin.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvovel.universalib.R;

/**
 * The one loading dialog of the app: BaseActivity.showProgressBar shows it, hideProgressBar and
 * the share pages (once their screenshot is ready) hide it. Showing it again replaces the text,
 * or moves it to the new activity.
 */
public final class ProgressUtil {

    /**
     * One dialog for the whole app. sOwner is the activity whose window holds it, so it must not
     * outlive that activity.
     */
    private static Dialog sDialog;
    private static Activity sOwner;

    private ProgressUtil() {
    }

    public static void show(Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A Dialog lives in the window of the activity it was built with, so a request from
        // another activity closes it and builds a new one.
        if (sDialog != null && sOwner != activity) {
            hide();
        }
        if (sDialog == null) {
            Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.universalib_dialog_progress);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Back closes it, a tap beside it does not.
            dialog.setCanceledOnTouchOutside(false);
            sDialog = dialog;
            sOwner = activity;
        }
        TextView text = sDialog.findViewById(R.id.universalib_progress_text);
        if (text != null) {
            text.setText(msg);
            // An empty or null message hides the text view.
            text.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        }
        if (!sDialog.isShowing()) {
            sDialog.show();
        }
    }

    public static void hide() {
        Dialog dialog = sDialog;
        // Fields are cleared before dismiss, so even a failing dismiss leaves no stale dialog and
        // the next show builds a new one.
        sDialog = null;
        sOwner = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException | IllegalStateException ignored) {
                // the window was already gone with its activity
            }
        }
    }

    /** Hides the dialog only if it belongs to this activity (called when the activity ends). */
    public static void hide(Activity owner) {
        // An ending activity does not close a dialog now owned by another activity.
        if (sOwner == owner) {
            hide();
        }
    }

    /** True while the dialog is shown. */
    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }
}
