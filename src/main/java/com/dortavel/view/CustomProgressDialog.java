/*
 * Keeps at most one loading dialog on screen, held in a static field. Showing a new dialog first
 * closes the previous one, and closing dismisses the dialog and forgets it. The dialog is a
 * progress spinner above a message, built in code and not dismissible by touching outside it.
 */
package com.dortavel.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortavel.R;

/**
 * 全局共用的加载对话框
 */
public class CustomProgressDialog extends Dialog {
    private static CustomProgressDialog progressDialog;

    private CustomProgressDialog(Context context, String message) {
        super(context, R.style.CustomProgressDialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public static void showProgressDialog(Context context, String message) {
        // Closing first keeps two dialogs from stacking when show is called again before close.
        closeProgressDialog();
        progressDialog = new CustomProgressDialog(context, message);
        progressDialog.show();
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is cleared even when the dialog is not showing, so it does not keep the
            // dialog and its context.
            progressDialog = null;
        }
    }
}
