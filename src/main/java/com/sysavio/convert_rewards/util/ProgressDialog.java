/*
 * A dialog that cannot be cancelled and shows a message in the dialog_progress layout. The view is
 * inflated in onCreate, which runs on the first show or create(), so binding stays null until then
 * and the message is read only at that point.
 */
package com.sysavio.convert_rewards.util;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.binding.MessageDialogBinding;

public class ProgressDialog extends AlertDialog {

    /**
     * Set once at construction; there is no setter, so a different message needs a new dialog.
     */
    private String message;
    MessageDialogBinding binding;

    public ProgressDialog(Context context, String message) {
        super(context, R.style.ProgressDialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.dialog_progress, null, false);
        setContentView(binding.getRoot());
        // Neither a touch outside nor the back key closes this dialog, so the code that shows it
        // must dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // A null message keeps the text from the layout.
        if (message != null) {
            binding.messageText.setText(message);
        }
    }
}
