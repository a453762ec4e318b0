/*
 * Binds the request_payout layout, which has no variables. The constructor finds each tagged view
 * once through mapBindings and keeps it in a field, and a rebind only clears the dirty flag.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sysavio.convert_rewards.R;

public class RequestPayoutBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    
    /**
     * Maps view ids to their slots in the bindings array; slot 0 is the root, so the four ids take
     * slots 1 to 4.
     */
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        viewIdMap.put(R.id.tb_widget, 1);
        viewIdMap.put(R.id.rv_store, 2);
        viewIdMap.put(R.id.empty_text, 3);
        viewIdMap.put(R.id.admob_adview, 4);
    }
    /**
     * Starting at -1 sets every bit, so a new binding reports pending bindings until
     * executeBindings first runs.
     */
    private long dirtyFlags = -1L;
    // views
    public final com.google.android.gms.ads.AdView adView;
    public final android.widget.RelativeLayout emptyContainer;
    private final android.widget.RelativeLayout rootLayout;
    public final android.support.v7.widget.RecyclerView storeList;
    public final View toolbar;

    public RequestPayoutBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // 5 counts the root plus the four mapped ids; adding an id to viewIdMap means raising this
        // count so that the new slot stays in range.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap);
        this.adView = (com.google.android.gms.ads.AdView) bindings[4];
        this.emptyContainer = (android.widget.RelativeLayout) bindings[3];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        // The root's layout tag is cleared, and setRootTag then stores this binding on the root
        // view.
        this.rootLayout.setTag(null);
        this.storeList = (android.support.v7.widget.RecyclerView) bindings[2];
        this.toolbar = (View) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
                // There are no expressions, so the only work is marking everything as bound.
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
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
