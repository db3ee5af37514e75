/*
 * Binds a card of up to three weather conditions (left, center and right) to a ConditionsModel.
 * setModel stores the model, sets dirty bit 0x1 and requests a rebind, while invalidateAll sets
 * bit 0x2 instead. executeBindings copies and clears the bits under the object lock. When either
 * bit is set, it reads hasData and the three ConditionItem objects, writes each item's text, top
 * drawable and content description into its TextView, and shows or hides the whole card. There is
 * no click handling, and instances come from the static inflate methods for the
 * weather_card_conditions layout.
 */
package com.velnenor.xperiaweather.databinding;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.views.binding.conditions.ConditionItem;
import com.velnenor.xperiaweather.views.binding.conditions.ConditionsModel;

public class WeatherCardConditionsBinding extends android.databinding.ViewDataBinding {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // currentDetailsView has no bound value, so it is found through its view id and lands in
        // slot 4 instead of being located by binding index.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.current_details_view, 4);
    }
    // views
    public final android.support.v7.widget.CardView cardView;
    public final android.widget.LinearLayout currentDetailsView;
    public final android.widget.TextView detailsPositionCenter;
    public final android.widget.TextView detailsPositionLeft;
    public final android.widget.TextView detailsPositionRight;
    // variables
    private ConditionsModel mModel;
    // dirty flags
    private long mDirtyFlags = -1L;

    public WeatherCardConditionsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Five slots: 0 is the card, 1 the left text, 2 the center text, 3 the right text and 4
        // the details container found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cardView = (android.support.v7.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        // Unlike the other views, its tag is not reset, and executeBindings never writes to it.
        this.currentDetailsView = (android.widget.LinearLayout) bindings[4];
        this.detailsPositionCenter = (android.widget.TextView) bindings[2];
        this.detailsPositionCenter.setTag(null);
        this.detailsPositionLeft = (android.widget.TextView) bindings[1];
        this.detailsPositionLeft.setTag(null);
        this.detailsPositionRight = (android.widget.TextView) bindings[3];
        this.detailsPositionRight.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Overwriting drops a pending model bit without loss, because 0x2 alone passes the
                // 0x3 mask and the model is read again.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while either bit is set, so a model set before the first pass is still reported
            // as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 2, the model, is accepted; every other id returns false. A value that
        // is not a ConditionsModel throws ClassCastException at the cast.
        if (2 == variableId) {
            setModel((ConditionsModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field of the variables is observed, so no change is handled.
        return false;
    }

    public void setModel(ConditionsModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // The bit is set under the lock, so it survives a concurrent executeBindings copy and
            // is seen on the pass that requestRebind schedules.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing happen in one locked step, so bits a setter sets during this
            // pass remain for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ConditionsModel Model = mModel;
        boolean ModelHasData = false;
        int CardViewVisibility = 0;
        ConditionItem ModelCenterCondition = null;
        ConditionItem ModelRightCondition = null;
        ConditionItem ModelLeftCondition = null;
        Drawable ModelRightConditionDrawable = null;
        Drawable ModelLeftConditionDrawable = null;
        String ModelRightConditionDrawableDescription = null;
        String ModelLeftConditionText = null;
        Drawable ModelCenterConditionDrawable = null;
        String ModelLeftConditionDrawableDescription = null;
        String ModelRightConditionText = null;
        String ModelCenterConditionDrawableDescription = null;
        String ModelCenterConditionText = null;
        // Read variable from Model.
        boolean flag = (dirtyFlags & 0x3L) != 0;
        if (flag) {
            // With a null model, hasData stays false and all three items stay null, so the card
            // becomes GONE and every text, drawable and description is set to null.
            if (Model != null) {
                // read Model.hasData()
                ModelHasData = Model.hasData();
                // read Model.getCenterCondition()
                ModelCenterCondition = Model.getCenterCondition();
                // read Model.getRightCondition()
                ModelRightCondition = Model.getRightCondition();
                // read Model.getLeftCondition()
                ModelLeftCondition = Model.getLeftCondition();
            }
        }
            if ((dirtyFlags & 0x3L) != 0) {
                // Conditional Bindings
                if (ModelHasData) {
                    dirtyFlags |= 0x8L;
                } else {
                    dirtyFlags |= 0x4L;
                }
                
            }
        if (flag) {
            // Example: hasData true gives VISIBLE, while false (including a null model) gives
            // GONE, which also frees the card's layout space. Each position below is null-checked
            // on its own, so a model may supply only some items: a missing item clears that
            // position's text, icon and description while the others still show. The item's
            // drawable, drawableDescription and text are read as plain fields.
            CardViewVisibility = ModelHasData ? android.view.View.VISIBLE : android.view.View.GONE;


            // null-guards
            if (ModelCenterCondition != null) {
                // read Model.getCenterCondition().drawable
                ModelCenterConditionDrawable = ModelCenterCondition.drawable;
                // read Model.getCenterCondition().drawableDescription
                ModelCenterConditionDrawableDescription = ModelCenterCondition.drawableDescription;
                // read Model.getCenterCondition().text
                ModelCenterConditionText = ModelCenterCondition.text;
            }
            // null-guards
            if (ModelRightCondition != null) {
                // read Model.getRightCondition().drawable
                ModelRightConditionDrawable = ModelRightCondition.drawable;
                // read Model.getRightCondition().text
                ModelRightConditionText = ModelRightCondition.text;
                // read Model.getRightCondition().drawableDescription
                ModelRightConditionDrawableDescription = ModelRightCondition.drawableDescription;
            }
            // null-guards
            if (ModelLeftCondition != null) {
                // read Model.getLeftCondition().text
                ModelLeftConditionText = ModelLeftCondition.text;
                // read Model.getLeftCondition().drawableDescription
                ModelLeftConditionDrawableDescription = ModelLeftCondition.drawableDescription;
                // read Model.getLeftCondition().drawable
                ModelLeftConditionDrawable = ModelLeftCondition.drawable;
            }
        }
        // All three positions are written together whenever either bit is set. onFieldChange
        // handles no change, so an edited ConditionItem only shows after setModel or invalidateAll
        // runs again.
        if ((dirtyFlags & 0x3L) != 0) {
            this.cardView.setVisibility(CardViewVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailsPositionCenter, ModelCenterConditionText);
            // The condition icon goes above the text as the TextView's top compound drawable, and
            // a null drawable clears it.
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.detailsPositionCenter, ModelCenterConditionDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailsPositionLeft, ModelLeftConditionText);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.detailsPositionLeft, ModelLeftConditionDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailsPositionRight, ModelRightConditionText);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.detailsPositionRight, ModelRightConditionDrawable);
            // Each content description is written only when getBuildSdkInt() is at least 4;
            // otherwise the views keep the description they already had.
            if (getBuildSdkInt() >= 4) {
            this.detailsPositionCenter.setContentDescription(ModelCenterConditionDrawableDescription);
            }
            if (getBuildSdkInt() >= 4) {
            this.detailsPositionLeft.setContentDescription(ModelLeftConditionDrawableDescription);
            }
            if (getBuildSdkInt() >= 4) {
            this.detailsPositionRight.setContentDescription(ModelRightConditionDrawableDescription);
            }
        }
    }
    /**
     * Uses the default DataBindingComponent; the four-argument overload takes an explicit one.
     */
    public static WeatherCardConditionsBinding inflate(LayoutInflater inflater,  ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static WeatherCardConditionsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<WeatherCardConditionsBinding>inflate(inflater, com.velnenor.xperiaweather.R.layout.weather_card_conditions, root, attachToRoot, bindingComponent);
    }

}
