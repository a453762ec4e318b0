/*
 * Data-binding class for a dialog layout with a title, a message, and negative and positive button
 * texts, held as typed fields mapped from a five-slot array. It binds no variables or expressions,
 * so its flag methods only record whether a rebind is pending.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysavio.convert_rewards.R;

public class DialogBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvTitle, 1);
        sViewsWithIds.put(R.id.tvMessage, 2);
        sViewsWithIds.put(R.id.tvButtonNegative, 3);
        sViewsWithIds.put(R.id.tvButtonPositive, 4);
    }

    public final TextView messageText;

    public final TextView negativeButtonText;

    public final TextView positiveButtonText;

    public final TextView titleText;

    private final FrameLayout rootLayout;
    private long mDirtyFlags = -1;

    public DialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: the root at index 0 and the four text views at indices 1 to 4 given by
        // sViewsWithIds. Each cast expects the view with that ID to be a TextView.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.negativeButtonText = (TextView) bindings[3];
        this.positiveButtonText = (TextView) bindings[4];
        this.messageText = (TextView) bindings[2];
        this.titleText = (TextView) bindings[1];
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, which only clears the flag.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Cleared under the lock, so hasPendingBindings() returns false after this pass.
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
