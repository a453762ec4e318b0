/*
 * Maps layouts to their binding classes: getLayoutId turns a root view tag into a layout id, and
 * getDataBinder turns a layout id into a new binding over that inflated view. The NAMES and
 * LAYOUTS arrays serve the first step and the if chain serves the second, so adding a layout means
 * changing both. Unknown input yields 0 or null rather than an exception.
 */
package android.databinding;

import android.view.View;

import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.binding.BillingBinding;
import com.sysavio.convert_rewards.binding.DialogBinding;
import com.sysavio.convert_rewards.binding.DrawerBinding;
import com.sysavio.convert_rewards.binding.EarningsBinding;
import com.sysavio.convert_rewards.binding.FeedbackBinding;
import com.sysavio.convert_rewards.binding.HomeBindingImpl;
import com.sysavio.convert_rewards.binding.MessageDialogBinding;
import com.sysavio.convert_rewards.binding.PurchasesBinding;
import com.sysavio.convert_rewards.binding.StoreBinding;
import com.sysavio.convert_rewards.binding.RequestPayoutBinding;

/**
 * Normally generated for the app: DataBindingUtil creates one by this name and asks it for the
 * binding of each layout. The layouts carry the tag "layout/<name>_0" on their root.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Parallel to LAYOUTS: entry i names the layout whose id sits at LAYOUTS[i], so both arrays
     * must keep the same order and length.
     */
    private static final String[] NAMES = {"activity_home", "drawer_popup", "activity_store",
            "activity_view_purchases", "payment_recieved", "request_payout", "dialog_progress",
            "dialog_billing_premium", "dialog_builder", "activity_feedback"};
    private static final int[] LAYOUTS = {R.layout.activity_home, R.layout.drawer_popup, R.layout.activity_store,
            R.layout.activity_view_purchases, R.layout.payment_recieved, R.layout.request_payout, R.layout.dialog_progress,
            R.layout.dialog_billing_premium, R.layout.dialog_builder, R.layout.activity_feedback};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each layout id picks the binding class written beside it, for example
        // activity_view_purchases yields EarningsBinding and payment_recieved yields
        // PurchasesBinding.
        if (layoutId == R.layout.activity_home) {
            return new HomeBindingImpl(component, view);
        } else if (layoutId == R.layout.drawer_popup) {
            return new DrawerBinding(component, view);
        } else if (layoutId == R.layout.activity_store) {
            return new StoreBinding(component, view);
        } else if (layoutId == R.layout.activity_view_purchases) {
            return new EarningsBinding(component, view);
        } else if (layoutId == R.layout.payment_recieved) {
            return new PurchasesBinding(component, view);
        } else if (layoutId == R.layout.request_payout) {
            return new RequestPayoutBinding(component, view);
        } else if (layoutId == R.layout.dialog_progress) {
            return new MessageDialogBinding(component, view);
        } else if (layoutId == R.layout.dialog_billing_premium) {
            return new BillingBinding(component, view);
        } else if (layoutId == R.layout.dialog_builder) {
            return new DialogBinding(component, view);
        } else if (layoutId == R.layout.activity_feedback) {
            return new FeedbackBinding(component, view);
        }
        // A layout id not in the chain gives null, which the caller receives instead of a binding.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No binding is ever built over several root views, so this overload always returns null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        for (int i = 0; i < NAMES.length; i++) {
            // The tag must match exactly: "layout/activity_store_0" matches index 2 and returns
            // R.layout.activity_store, while any other suffix or name falls through.
            if (("layout/" + NAMES[i] + "_0").equals(tag)) {
                return LAYOUTS[i];
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only ids 0 and 1 have names; every other id maps to null.
        return localId == 0 ? "_all" : localId == 1 ? "viewModel" : null;
    }
}
