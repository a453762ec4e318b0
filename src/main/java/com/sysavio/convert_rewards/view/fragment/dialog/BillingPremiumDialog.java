/*
 * Bottom-sheet dialog that inflates the premium billing layout through data binding and can show a
 * product price. The observer writes skuPrice into priceText and flushes the binding at once,
 * ignoring null values. It uses binding, which exists only after onCreateView, so it may only be
 * attached to a LiveData once the view has been created.
 */
package com.sysavio.convert_rewards.view.fragment.dialog;

import android.arch.lifecycle.Observer;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.binding.BillingBinding;
import com.sysavio.convert_rewards.room.entity.SkuDetails;

public class BillingPremiumDialog extends BottomSheetDialogFragment {

    private static final String TAG = BillingPremiumDialog.class.getName();
    private BillingBinding binding;

    private Observer<SkuDetails> observer = new Observer<SkuDetails>() {
        @Override
        public void onChanged(SkuDetails skuDetails) {

            if (skuDetails != null) {

                binding.priceText.setText(skuDetails.skuPrice);
                binding.executePendingBindings();
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToParent is false because the fragment adds the returned root to the container
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_billing_premium, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
    }

    private void init() {

    }



}
