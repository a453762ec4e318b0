/*
 * Alternative binding for the home layout that fills the shared HomeBinding fields from a
 * nine-slot view array and wires the five menu buttons to the view model. The constructor creates
 * one click listener per button, each carrying a source id, and invalidateAll() sets the flag that
 * makes executeBindings() attach them. A click then comes back through _internalCallbackOnClick(),
 * which passes the clicked view to the view model. HomeBinding fields that this layout has no view
 * for are passed as null.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;
import com.sysavio.convert_rewards.viewmodel.HomeVM;

public class ButtonsBinding extends HomeBinding implements android.databinding.generated.callback.OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The five buttons have no entry here; they take indices 1 to 5 of the bindings array, the
        // root takes 0, and these three IDs take 6 to 8, for nine slots in all.
        sViewsWithIds.put(R.id.tb_widget, 6);
        sViewsWithIds.put(R.id.admob_adview, 7);
        sViewsWithIds.put(R.id.iv_fruit_store, 8);
    }

    private final CoordinatorLayout rootLayout;
    private final View.OnClickListener clickCallback2;
    private final View.OnClickListener clickCallback1;
    private final View.OnClickListener clickCallback5;
    private final View.OnClickListener clickCallback4;
    private final View.OnClickListener clickCallback3;
    /**
     * -1 sets every bit until the constructor's invalidateAll() replaces it with 0x4.
     */
    private long mDirtyFlags = -1;

    public ButtonsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ButtonsBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Null goes to arrow, btnPlay, buttonLayout, drawerPopup, drawerContainer and the three
        // points views, so code holding this binding must not rely on those fields being set.
        super(bindingComponent, root, 1
                , (AdView) bindings[7]
                , null
                , (View) bindings[1]
                , (View) bindings[5]
                , (View) bindings[4]
                , null
                , (View) bindings[3]
                , (View) bindings[2]
                , null
                , (ImageView) bindings[8]
                , null
                , null
                , null
                , null
                , null
                , (View) bindings[6]
        );
        // The button tags are cleared once the views have been placed in the bindings array.
        this.btnBuyFromStore.setTag(null);
        this.btnFeedback.setTag(null);
        this.btnPaymentReceived.setTag(null);
        this.btnRequestPayout.setTag(null);
        this.btnViewYourPurchases.setTag(null);
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The int is the source id that _internalCallbackOnClick(int, View) switches on. Per executeBindings(): 1 buy from store, 2
        // view purchases, 3 request payout, 4 payment received, 5 feedback.
        clickCallback2 = new android.databinding.generated.callback.OnClickListener(this, 2);
        clickCallback1 = new android.databinding.generated.callback.OnClickListener(this, 1);
        clickCallback5 = new android.databinding.generated.callback.OnClickListener(this, 5);
        clickCallback4 = new android.databinding.generated.callback.OnClickListener(this, 4);
        clickCallback3 = new android.databinding.generated.callback.OnClickListener(this, 3);
        // Sets flag 0x4 and schedules the first rebind, which is where the listeners get attached;
        // until it runs, the buttons have no click listener.
        invalidateAll();
    }

    // Every button click is forwarded to the view model when one is set.
    @Override
    public final void _internalCallbackOnClick(int _sourceId, View callbackArg_0) {
        boolean viewModelJavaLangObjectNull = false;
        HomeVM viewModel;
        // An id outside 1 to 5 matches no case and the click is ignored.
        switch (_sourceId) {
            case 1: {

                // All five cases do the same thing; the button is identified only by the view
                // passed on to onClick(), not by the source id.
                viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {

                viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onClick(callbackArg_0);
                }
                break;
            }
            case 3: {

                viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onClick(callbackArg_0);
                }
                break;
            }
            case 4: {

                viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onClick(callbackArg_0);
                }
                break;
            }
            case 5: {

                viewModel = mViewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onClick(callbackArg_0);
                }
                break;
            }
        }
    }

    @Override
    public void setViewModel(HomeVM viewModel) {
        // Sets bit 0x2, but executeBindings() only checks 0x4. Changing the model therefore never re-attaches
        // the listeners, which read mViewModel at click time anyway.
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of property id 1, the same id setVariable() accepts for the view
        // model.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are taken and cleared under the lock, so a concurrent setViewModel() or
            // invalidateAll() lands in the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        HomeVM viewModel = mViewModel;
        // Example: after invalidateAll() and then setViewModel() the flags are 0x6, and 0x6 & 0x4
        // is nonzero, so the listeners are attached. Flags of 0x2 alone give 0 and attach nothing.
        if ((dirtyFlags & 0x4L) != 0) {
            ((Button) this.btnBuyFromStore).setOnClickListener(clickCallback1);
            ((Button) this.btnFeedback).setOnClickListener(clickCallback5);
            ((Button) this.btnPaymentReceived).setOnClickListener(clickCallback4);
            ((Button) this.btnRequestPayout).setOnClickListener(clickCallback3);
            ((Button) this.btnViewYourPurchases).setOnClickListener(clickCallback2);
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
     * Replaces all flags with 0x4, the bit executeBindings() checks before attaching listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Variable id 1 is the view model; any other id returns false, so the caller knows the
        // value was not applied.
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
