/*
 * Data-binding class for a billing screen layout. The constructor maps the inflated view tree into
 * an eight-slot array and keeps typed references to its seven views with IDs. No variables or
 * expressions are bound, so the flag methods only track whether a rebind is pending, and
 * executeBindings() just clears that state.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;

public class BillingBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array; index 0 is reserved for the root
        // layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_subscribe, 1);
        sViewsWithIds.put(R.id.v_subscribe, 2);
        sViewsWithIds.put(R.id.tv_billing_premium_desc, 3);
        sViewsWithIds.put(R.id.tv_billing_price, 4);
        sViewsWithIds.put(R.id.btn_billing_buy, 5);
        sViewsWithIds.put(R.id.v_billing_price, 6);
        sViewsWithIds.put(R.id.iv_fruit_store, 7);
    }

    public final Button buyButton;

    public final ImageView premiumImage;

    public final TextView premiumDescText;

    public final View priceDivider;

    public final TextView priceText;

    public final View subscribeDivider;

    public final TextView subscribeText;

    private final RelativeLayout rootLayout;
    /**
     * Starts with every bit set, so hasPendingBindings() is true until the first executeBindings()
     * clears it.
     */
    private long mDirtyFlags = -1;

    public BillingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eight slots: the root at index 0 plus indices 1 to 7 from sViewsWithIds. The casts below
        // assume each ID resolves to a view of the matching class, or they throw
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.buyButton = (Button) bindings[5];
        this.premiumImage = (ImageView) bindings[7];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.premiumDescText = (TextView) bindings[3];
        this.priceText = (TextView) bindings[4];
        this.subscribeText = (TextView) bindings[1];
        this.priceDivider = (View) bindings[6];
        this.subscribeDivider = (View) bindings[2];
        setRootTag(root);
        // Sets the single dirty bit and schedules a rebind, so the binding is executed once after
        // creation.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // The layout declares no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
