/*
 * The constructor inflates dialog_builder once into a dialog without a title. The setters change
 * that view and return the builder for chaining, and show displays the dialog and returns it so
 * the caller can close it.
 */
package com.sysavio.convert_rewards.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.binding.DialogBinding;

/**
 * Builds a message dialog with up to two text buttons; a button that is not set stays hidden.
 */
public class DialogBuilder {

    private Dialog dialog;
    private DialogBinding binding;

    public DialogBuilder(Context context) {
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.dialog_builder, null, false);
        dialog.setContentView(binding.getRoot());
        // Both buttons start hidden and only a setter call shows one, so a builder with no buttons
        // set shows just the message.
        binding.positiveButtonText.setVisibility(View.GONE);
        binding.negativeButtonText.setVisibility(View.GONE);
    }

    public DialogBuilder setMessage(String message) {
        binding.messageText.setText(message);
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        return setButton(binding.positiveButtonText, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        return setButton(binding.negativeButtonText, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private DialogBuilder setButton(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. Nothing
                // here dismisses the dialog, so the listener must do it, and the listener is
                // called without a null check.
                listener.onClick(dialog, which);
            }
        });
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
