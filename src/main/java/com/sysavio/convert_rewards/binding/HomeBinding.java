/*
 * Abstract base shared by the home screen bindings. It holds typed references to the home layout's
 * ad view, menu buttons, points display, drawer container, toolbar and included drawer binding,
 * plus the view model that subclasses store. Subclasses map their own view arrays and pass the
 * views to the constructor, using null for views their layout lacks, and implement setViewModel().
 */
package com.sysavio.convert_rewards.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sysavio.convert_rewards.viewmodel.HomeVM;

public abstract class HomeBinding extends ViewDataBinding {

    public final AdView adView;

    public final ImageView arrow;

    /**
     * Typed as View rather than Button, so subclasses that attach click listeners cast them first.
     */
    public final View btnBuyFromStore;

    public final View btnFeedback;

    public final View btnPaymentReceived;

    public final LinearLayout btnPlay;

    public final View btnRequestPayout;

    public final View btnViewYourPurchases;

    public final LinearLayout buttonLayout;

    public final FrameLayout drawerContainer;

    /**
     * Nested binding of the included drawer layout; it is registered with setContainedBinding() in
     * the constructor.
     */
    public final DrawerBinding drawerPopup;

    public final ImageView fruitStoreImage;

    public final TextView pointsLabel;

    public final RelativeLayout pointsLayout;

    public final TextView pointsText;

    public final View toolbar;

    /**
     * Protected, so each subclass's setViewModel() writes it; ButtonsBinding reads it on every
     * click.
     */
    protected HomeVM mViewModel;

    protected HomeBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
            , AdView adView1, ImageView arrow1, View btnBuyFromStore1, View btnFeedback1, View btnPaymentReceived1, LinearLayout btnPlay1, View btnRequestPayout1, View btnViewYourPurchases1, LinearLayout buttonLayout1, ImageView fruitStoreImage1, DrawerBinding drawerPopup1, FrameLayout drawerContainer1, TextView pointsLabel1, TextView pointsText1, RelativeLayout pointsLayout1, View toolbar1) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adView = adView1;
        this.arrow = arrow1;
        this.btnBuyFromStore = btnBuyFromStore1;
        this.btnFeedback = btnFeedback1;
        this.btnPaymentReceived = btnPaymentReceived1;
        this.btnPlay = btnPlay1;
        this.btnRequestPayout = btnRequestPayout1;
        this.btnViewYourPurchases = btnViewYourPurchases1;
        this.buttonLayout = buttonLayout1;
        this.fruitStoreImage = fruitStoreImage1;
        this.drawerPopup = drawerPopup1;
        // Registers the drawer binding as a child of this one, so the library treats it as part of
        // this binding's tree.
        setContainedBinding(drawerPopup);
        this.drawerContainer = drawerContainer1;
        this.pointsLabel = pointsLabel1;
        this.pointsText = pointsText1;
        this.pointsLayout = pointsLayout1;
        this.toolbar = toolbar1;
    }

    public abstract void setViewModel(HomeVM viewModel);
}
