/*
 * Binding for the home layout, with the drawer popup included as a nested binding. mapBindings()
 * fills a seventeen-slot view array, builds the include at index 3 as a DrawerBinding, and the
 * entries are passed to HomeBinding. Each pass reaches the drawer too: executeBindings() runs the
 * drawer's bindings, hasPendingBindings() also asks the drawer, and invalidateAll() marks both. No
 * click listeners are set by this class.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.viewmodel.HomeVM;

public class HomeBindingImpl extends HomeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // setIncludes() records that the view at index 1, the drawer container, holds the
        // drawer_popup include, whose binding goes to index 3 of the seventeen slots.
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(1, new String[]{"drawer_popup"}, new int[]{3}, new int[]{R.layout.drawer_popup});
        sViewsWithIds = new SparseIntArray();
        // These IDs fill indices 2 and 4 to 16; 0 is the root, 1 the drawer container and 3 the
        // drawer include.
        sViewsWithIds.put(R.id.tb_widget, 2);
        sViewsWithIds.put(R.id.admob_adview, 4);
        sViewsWithIds.put(R.id.iv_fruit_store, 5);
        sViewsWithIds.put(R.id.button_layout, 6);
        sViewsWithIds.put(R.id.btn_buy_from_store, 7);
        sViewsWithIds.put(R.id.btn_request_payout, 8);
        sViewsWithIds.put(R.id.btn_view_your_purchases, 9);
        sViewsWithIds.put(R.id.btn_payment_recieved, 10);
        sViewsWithIds.put(R.id.btn_feedback, 11);
        sViewsWithIds.put(R.id.btn_play, 12);
        sViewsWithIds.put(R.id.points_layout, 13);
        sViewsWithIds.put(R.id.arrow, 14);
        sViewsWithIds.put(R.id.poin, 15);
        sViewsWithIds.put(R.id.points, 16);
    }

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1;

    public HomeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private HomeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (AdView) bindings[4]
                , (ImageView) bindings[14]
                , (View) bindings[7]
                , (View) bindings[11]
                , (View) bindings[10]
                , (LinearLayout) bindings[12]
                , (View) bindings[8]
                , (View) bindings[9]
                , (LinearLayout) bindings[6]
                , (ImageView) bindings[5]
                , (DrawerBinding) bindings[3]
                , (FrameLayout) bindings[1]
                , (TextView) bindings[15]
                , (TextView) bindings[16]
                , (RelativeLayout) bindings[13]
                , (View) bindings[2]
        );
        // Index 1 has no entry in sViewsWithIds, so the container's tag is cleared here just like
        // the root's.
        this.drawerContainer.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(HomeVM viewModel) {
        // Only stores the reference in mViewModel; executeBindings() in this class never reads it.
        this.mViewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the drawer's pending bindings in the same pass, which clears the drawer's flag too.
        executeBindingsOn(drawerPopup);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if either this binding or the drawer is dirty: flags 0 here with drawer flags 1
        // still returns true.
        if (drawerPopup.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 is the only bit this binding uses. The drawer is invalidated first, so when the
            // rebind runs, executeBindings() finds both marked dirty.
            mDirtyFlags = 4;
        }
        drawerPopup.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Id 1 is the view model, the same id ButtonsBinding accepts; other ids return false.
        if (variableId == 1) {
            setViewModel((HomeVM) value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
