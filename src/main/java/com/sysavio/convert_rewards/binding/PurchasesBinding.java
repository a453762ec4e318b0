/*
 * Data-binding class for a purchases list screen. It maps a five-slot array into fields for the
 * toolbar, a RecyclerView, an empty-state layout and an ad banner. No data is bound; the flag
 * methods only track the rebind scheduled at construction.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;

public class PurchasesBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_widget, 1);
        // The list uses the rv_store ID at index 2, the same ID StoreBinding maps.
        sViewsWithIds.put(R.id.rv_store, 2);
        sViewsWithIds.put(R.id.empty_text, 3);
        sViewsWithIds.put(R.id.admob_adview, 4);
    }

    public final AdView adView;

    public final RelativeLayout emptyLayout;

    public final RecyclerView purchasesRecyclerView;

    public final View toolbar;

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1;

    public PurchasesBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root plus four IDs. The casts need the layout's views to match AdView,
        // RelativeLayout, RecyclerView and View at these indices.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.adView = (AdView) bindings[4];
        this.emptyLayout = (RelativeLayout) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.purchasesRecyclerView = (RecyclerView) bindings[2];
        this.toolbar = (View) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Cleared under the lock, so a concurrent invalidateAll() either lands before and is
            // consumed here, or lands after and stays pending.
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
        // No variables are declared, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
