/*
 * Shows one dialog at a time through static state. createWarningDialog first closes any open
 * dialog, builds a new one from a layout, and records it with its progress views in static fields.
 * updateProgressBar writes into those views, and dismissDialog clears the fields before closing.
 * The dismiss listener also clears them, so a late dismiss of an old dialog cannot wipe its
 * replacement's state.
 */
package com.pelledor.JS12379.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelledor.JS12379.R;

/**
 * 提示对话框。同一时间只有一个（静态），新建时关闭旧的。
 * dismissOnPositive true: a confirm dialog, either button closes it. false: the update dialog; the
 * positive button turns it into a progress view (driven by updateProgressBar, closed at 100) and
 * only the negative button stays. The negative button always closes the dialog.
 */
public class EaseDialog {

    /**
     * The open dialog, or null. The three progress fields below belong to it and are set and
     * cleared together with it.
     */
    private static Dialog dialog;
    private static View progressLayout;
    private static ProgressBar progressBar;
    private static TextView progressText;

    public interface onDialogClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public static void createWarningDialog(Context context, String title, String message, String positiveText,
                                           String negativeText, final boolean dismissOnPositive,
                                           final onDialogClickListener listener) {
        // Closing the previous dialog first keeps the static fields pointing at only one dialog.
        dismissDialog();

        // The parent is null because the Dialog becomes the view's parent in setContentView below.
        View view = LayoutInflater.from(context).inflate(R.layout.ease_dialog, null);
        ((TextView) view.findViewById(R.id.ease_dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.ease_dialog_message)).setText(message);
        final Button positive = (Button) view.findViewById(R.id.ease_dialog_positive);
        final View buttonDivider = view.findViewById(R.id.ease_dialog_button_divider);
        Button negative = (Button) view.findViewById(R.id.ease_dialog_negative);
        positive.setText(positiveText);
        negative.setText(negativeText);

        final Dialog newDialog = new Dialog(context, R.style.ease_dialog);
        newDialog.setContentView(view);
        // Touches outside do not close it. Back may still cancel it, which runs the dismiss
        // listener below.
        newDialog.setCanceledOnTouchOutside(false);
        newDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only forget the views when the dialog closing is still the current one.
                if (dialog == newDialog) {
                    dialog = null;
                    progressLayout = null;
                    progressBar = null;
                    progressText = null;
                }
            }
        });
        dialog = newDialog;
        progressLayout = view.findViewById(R.id.ease_dialog_progress_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.ease_dialog_progress);
        progressText = (TextView) view.findViewById(R.id.ease_dialog_progress_text);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnPositive) {
                    dismissDialog();
                } else {
                    // 更新：显示下载进度，隐藏确认按钮（避免重复下载）
                    positive.setVisibility(View.GONE);
                    buttonDivider.setVisibility(View.GONE);
                    // Starting at 0 reveals the progress row at once. For example, a later
                    // updateProgressBar(40) sets both the bar and the text to 40, and 100 closes
                    // the dialog.
                    updateProgressBar(0);
                }
                // The listener runs after the dialog's own change, so in the confirm case it is
                // called with the dialog already closed.
                if (listener != null) listener.onPositiveClick();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the listener runs first, while the dialog is still open, and the dialog is
                // closed afterwards.
                if (listener != null) listener.onNegativeClick();
                dismissDialog();
            }
        });
        newDialog.show();
    }

    /**
     * 下载进度（0-100）。Shows the progress row of the open dialog; 100 closes it. Nothing happens
     * when no dialog is open.
     */
    public static void updateProgressBar(int progress) {
        // Also ignores calls that arrive after the dialog has closed, because the fields are then
        // null.
        if (dialog == null || progressBar == null) return;
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        progressText.setText(progressText.getContext().getString(R.string.ease_dialog_progress, progress));
        if (progress >= 100) {
            dismissDialog();
        }
    }

    public static void dismissDialog() {
        if (dialog != null) {
            // The fields are cleared before dismiss, so the dismiss listener finds that the
            // recorded dialog no longer matches and does nothing more.
            Dialog d = dialog;
            dialog = null;
            progressLayout = null;
            progressBar = null;
            progressText = null;
            if (d.isShowing()) d.dismiss();
        }
    }
}
