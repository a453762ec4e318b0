/*
 * Data-binding class for a feedback form. It maps a thirteen-slot view array into typed fields:
 * email and feedback EditTexts, a TextView at the inputName ID, an attached-image area with a
 * cancel icon, a submit button, a review section, the toolbar and an ad banner. No data is bound,
 * so the dirty flag only records whether the rebind scheduled at construction is still pending.
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.R;

public class FeedbackBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Twelve IDs take indices 1 to 12 and the root takes index 0, giving the thirteen slots
        // mapped below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tb_widget, 1);
        sViewsWithIds.put(R.id.playstore_lay, 2);
        sViewsWithIds.put(R.id.review, 3);
        sViewsWithIds.put(R.id.inputName, 4);
        sViewsWithIds.put(R.id.inputEmail, 5);
        sViewsWithIds.put(R.id.inputfeedback, 6);
        sViewsWithIds.put(R.id.attached, 7);
        sViewsWithIds.put(R.id.image_layout, 8);
        sViewsWithIds.put(R.id.attached_image, 9);
        sViewsWithIds.put(R.id.cancel, 10);
        sViewsWithIds.put(R.id.btn_submit, 11);
        sViewsWithIds.put(R.id.admob_adview, 12);
    }

    public final AdView adView;

    public final ImageView attachedIcon;

    public final ImageView attachedImage;

    public final ImageView cancelButton;

    public final EditText emailInput;

    public final EditText feedbackInput;

    public final RelativeLayout imageLayout;

    public final TextView nameLabel;

    public final LinearLayout playStoreLayout;

    public final Button submitButton;

    public final TextView reviewText;

    public final View toolbar;

    private final RelativeLayout rootLayout;
    private long mDirtyFlags = -1;

    public FeedbackBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The casts rely on the layout's classes: inputName is cast to TextView, while inputEmail
        // and inputfeedback are cast to EditText. Changing a view's class in the layout means
        // changing the field type here.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.adView = (AdView) bindings[12];
        this.attachedIcon = (ImageView) bindings[7];
        this.attachedImage = (ImageView) bindings[9];
        this.submitButton = (Button) bindings[11];
        this.cancelButton = (ImageView) bindings[10];
        this.imageLayout = (RelativeLayout) bindings[8];
        this.emailInput = (EditText) bindings[5];
        this.nameLabel = (TextView) bindings[4];
        this.feedbackInput = (EditText) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's tag once mapping is done; setRootTag() then links the root view to
        // this binding.
        this.rootLayout.setTag(null);
        this.playStoreLayout = (LinearLayout) bindings[2];
        this.reviewText = (TextView) bindings[3];
        this.toolbar = (View) bindings[1];
        setRootTag(root);
        // Schedules the only rebind this binding needs, which does nothing but clear the flag.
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
        // No variables are declared, so every id returns false and the form views are reachable
        // only through the public fields.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
