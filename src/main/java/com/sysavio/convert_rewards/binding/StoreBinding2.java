package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.sysavio.convert_rewards.R;

public class StoreBinding2 extends ViewDataBinding {
    
    private static final ViewDataBinding.b_2 includedLayouts = null;
    
    private static final android.util.SparseIntArray viewIdMap = new android.util.SparseIntArray();
    static {
        viewIdMap.put(R.id.tb_widget, 1);
        viewIdMap.put(R.id.rv_store, 2);
        viewIdMap.put(R.id.empty_text, 3);
        viewIdMap.put(R.id.admob_adview, 4);
    }
    private long dirtyFlags = -1L;
    // views
    public final com.google.android.gms.ads.AdView adView;
    public final android.widget.RelativeLayout emptyContainer;
    private final android.widget.RelativeLayout rootLayout;
    public final android.support.v7.widget.RecyclerView storeList;
    public final View toolbar;

    public StoreBinding2(android.databinding.f bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 5, includedLayouts, viewIdMap);
        this.adView = (com.google.android.gms.ads.AdView) bindings[4];
        this.emptyContainer = (android.widget.RelativeLayout) bindings[3];
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.storeList = (android.support.v7.widget.RecyclerView) bindings[2];
        this.toolbar = (View) bindings[1];
        a(root);
        markDirty();
    }

    @Override
    protected void b() {
        synchronized(this) {
                this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean c() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirty() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        e();
    }

}
