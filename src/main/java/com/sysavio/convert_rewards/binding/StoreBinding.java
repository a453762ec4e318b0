/*
 * Data-binding class for a store screen, holding a toolbar, a RecyclerView and an ad banner mapped
 * from a four-slot array. No variables or expressions are bound. Once the rebind scheduled in the
 * constructor has cleared the flag, hasPendingBindings() returns false until invalidateAll() is
 * called again.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;

public class StoreBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Three IDs give indices 1 to 3; with the root at 0, this needs the 4 slots passed to
        // mapBindings().
        sViewsWithIds.put(R.id.tb_widget, 1);
        sViewsWithIds.put(R.id.rv_store, 2);
        sViewsWithIds.put(R.id.admob_adview, 3);
    }

    public final AdView adView;

    public final RecyclerView recyclerView;

    public final View toolbar;

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1;

    public StoreBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.adView = (AdView) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root tag is cleared before setRootTag() links the root to this binding.
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[2];
        this.toolbar = (View) bindings[1];
        setRootTag(root);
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
            // 1 is the only flag value used, since nothing is bound beyond marking a rebind as
            // pending.
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
