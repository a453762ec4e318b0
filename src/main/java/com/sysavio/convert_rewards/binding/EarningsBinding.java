/*
 * Data-binding class for an earnings screen. It maps an eleven-slot view array into typed fields
 * for the toolbar, a graph area with four texts and a divider, a product list, an empty-state
 * layout and an ad banner. There are no variables or expressions, so the flag methods only track
 * whether the rebind after construction has run.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;

public class EarningsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The index given to each ID fixes where its view lands in the bindings array: the toolbar
        // at 1 through the ad view at 10, with 0 for the root.
        sViewsWithIds.put(R.id.tb_widget, 1);
        sViewsWithIds.put(R.id.graph_lay, 2);
        sViewsWithIds.put(R.id.text, 3);
        sViewsWithIds.put(R.id.total_per, 4);
        sViewsWithIds.put(R.id.text1, 5);
        sViewsWithIds.put(R.id.month_per, 6);
        sViewsWithIds.put(R.id.view, 7);
        sViewsWithIds.put(R.id.rv_products_purchases, 8);
        sViewsWithIds.put(R.id.empty_text, 9);
        sViewsWithIds.put(R.id.admob_adview, 10);
    }

    public final TextView labelText1;

    public final AdView adView;

    public final RelativeLayout emptyLayout;

    public final LinearLayout graphLayout;

    public final TextView labelText;

    public final TextView monthPerText;

    public final RecyclerView productsRecyclerView;

    public final TextView totalPerText;

    public final View divider;

    public final View toolbar;

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1;

    public EarningsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eleven slots for the root plus ten IDs; a count smaller than the highest index plus one
        // would overflow the array during mapping.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.adView = (AdView) bindings[10];
        this.emptyLayout = (RelativeLayout) bindings[9];
        this.graphLayout = (LinearLayout) bindings[2];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.monthPerText = (TextView) bindings[6];
        // Typed as the support library RecyclerView, so the layout must use that same class at
        // rv_products_purchases.
        this.productsRecyclerView = (RecyclerView) bindings[8];
        this.toolbar = (View) bindings[1];
        this.labelText = (TextView) bindings[3];
        this.labelText1 = (TextView) bindings[5];
        this.totalPerText = (TextView) bindings[4];
        this.divider = (View) bindings[7];
        setRootTag(root);
        // Sets the dirty flag to 1 and schedules a rebind, so hasPendingBindings() stays true
        // until executeBindings() clears it.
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
        // No variables are declared, so any id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
