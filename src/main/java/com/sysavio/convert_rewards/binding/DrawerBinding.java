/*
 * Maps a fourteen-slot view array into typed fields for the drawer's container layouts, its menu
 * entries, and its name and phone texts. The root is a RevealFrameLayout from the io.codetail
 * library. No variables or expressions are bound, so the flag methods do no view work of their
 * own.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;

import io.codetail.widget.RevealFrameLayout;

/**
 * Binding for drawer_popup, included by HomeBindingImpl at index 3. HomeBindingImpl passes its
 * rebinds, pending checks and invalidateAll() calls down to this class.
 */
public class DrawerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Indices 1 to 13 come from these IDs and index 0 is the root, so mapBindings() needs 14
        // slots; adding an ID here needs a larger count below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llDrawerLayout, 1);
        sViewsWithIds.put(R.id.llDrawerContainer, 2);
        sViewsWithIds.put(R.id.logout, 3);
        sViewsWithIds.put(R.id.share, 4);
        sViewsWithIds.put(R.id.tvWaiterName, 5);
        sViewsWithIds.put(R.id.info, 6);
        sViewsWithIds.put(R.id.faq, 7);
        sViewsWithIds.put(R.id.rate, 8);
        sViewsWithIds.put(R.id.llDrawerMyOrders, 9);
        sViewsWithIds.put(R.id.name, 10);
        sViewsWithIds.put(R.id.username, 11);
        sViewsWithIds.put(R.id.phone, 12);
        sViewsWithIds.put(R.id.phonenumber, 13);
    }

    public final LinearLayout drawerContainer;

    public final LinearLayout drawerLayout;

    public final LinearLayout faqLayout;

    public final LinearLayout infoLayout;

    public final TextView nameText;

    public final TextView phoneNumberText;

    public final TextView phoneText;

    public final RevealFrameLayout revealLayout;

    public final TextView usernameText;

    public final LinearLayout logoutLayout;

    public final LinearLayout myOrdersLayout;

    public final LinearLayout rateLayout;

    public final LinearLayout shareLayout;

    public final TextView waiterNameText;

    /**
     * -1 keeps hasPendingBindings() true until the first executeBindings(), so the home binding's
     * pending check also reports true for a new drawer.
     */
    private long mDirtyFlags = -1;

    public DrawerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast below must match the class of the view with that ID in the drawer layout, or
        // construction throws ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.faqLayout = (LinearLayout) bindings[7];
        this.infoLayout = (LinearLayout) bindings[6];
        this.drawerContainer = (LinearLayout) bindings[2];
        this.drawerLayout = (LinearLayout) bindings[1];
        this.myOrdersLayout = (LinearLayout) bindings[9];
        this.logoutLayout = (LinearLayout) bindings[3];
        this.nameText = (TextView) bindings[10];
        this.phoneText = (TextView) bindings[12];
        this.phoneNumberText = (TextView) bindings[13];
        this.rateLayout = (LinearLayout) bindings[8];
        this.revealLayout = (RevealFrameLayout) bindings[0];
        this.revealLayout.setTag(null);
        this.shareLayout = (LinearLayout) bindings[4];
        this.waiterNameText = (TextView) bindings[5];
        this.usernameText = (TextView) bindings[11];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Reached from HomeBindingImpl.executeBindings() through executeBindingsOn(), so
            // clearing the flag here is what lets the home binding's pending check become false.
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

    /**
     * Called from HomeBindingImpl.invalidateAll() as well, so the drawer is marked dirty together with the
     * home screen.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variables are declared, so the home binding cannot pass its view model down here;
        // every id returns false.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
