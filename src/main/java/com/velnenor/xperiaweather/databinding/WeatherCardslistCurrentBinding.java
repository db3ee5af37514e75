/*
 * Binds a current-weather card layout to a CurrentWeatherModel and a CurrentWeatherHandlers. Each
 * setter stores its variable, sets a dirty bit and requests a rebind. executeBindings later takes
 * and clears the dirty bits under the lock, reads every value from the model, and pushes text,
 * visibility, icon, click state, content descriptions and time zone into the views. Two click
 * callbacks, created with ids 1 and 2, both come back through _internalCallbackOnClick to the
 * handlers' temperature-click method. The constructor maps the views once and ends with
 * invalidateAll, so the first pass binds every view.
 */
package com.velnenor.xperiaweather.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.views.binding.CurrentWeatherHandlers;
import com.velnenor.xperiaweather.views.binding.CurrentWeatherModel;

public class WeatherCardslistCurrentBinding
        extends ViewDataBinding
        implements OnClickListener.Listener{
    private static final IncludedLayouts sIncludes;
    /**
     * Maps layout ids to binding slots for views found by id rather than by a binding tag; only
     * the temperature layout is listed, in slot 9.
     */
    private static final SparseIntArray sViewsWithIds;
    public final RelativeLayout currentLayout;
    public final TextView currentRealFeelView;
    public final TextView currentTemperatureHighView;
    public final LinearLayout currentTemperatureLayout;
    public final TextView currentTemperatureLowView;
    public final TextView currentTemperatureView;
    public final TextClock currentTimeView;
    public final ImageView currentWeatherStateIconView;
    public final TextView currentWeatherStateView;
    private CurrentWeatherHandlers mHandlers;
    private final View.OnClickListener mCallback5;
    private final View.OnClickListener mCallback4;
    /**
     * Bit 1 marks a model change, 2 a handlers change and 4 a full invalidation. executeBindings
     * also sets 8 or 0x10 for the time-zone branch and 0x20 or 0x40 for the icon branch. Every
     * write to it outside executeBindings is done under synchronized(this).
     */
    private long mDirtyFlags;
    private CurrentWeatherModel mModel;
    /**
     * The LinearLayout in slot 4, kept private; it receives the second click callback.
     */
    private final LinearLayout mboundView4;

    static{
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.current_temperature_layout, 9);
    }

    public WeatherCardslistCurrentBinding(DataBindingComponent bindingComponent, View root){
        super(bindingComponent, root, 0);
        // All bits are set while the views are mapped; invalidateAll at the end replaces them with
        // 4.
        this.mDirtyFlags = -1L;
        // Fills a 10-slot array from the root view; the slot numbers used below index this array.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.currentLayout = (RelativeLayout) bindings[0];
        this.currentLayout.setTag(null);
        this.currentRealFeelView = (TextView) bindings[8];
        this.currentRealFeelView.setTag(null);
        this.currentTemperatureHighView = (TextView) bindings[5];
        this.currentTemperatureHighView.setTag(null);
        // The only view without setTag(null), since it comes from sViewsWithIds rather than from a
        // binding tag.
        this.currentTemperatureLayout = (LinearLayout) bindings[9];
        this.currentTemperatureLowView = (TextView) bindings[6];
        this.currentTemperatureLowView.setTag(null);
        this.currentTemperatureView = (TextView) bindings[3];
        this.currentTemperatureView.setTag(null);
        this.currentTimeView = (TextClock) bindings[1];
        this.currentTimeView.setTag(null);
        this.currentWeatherStateIconView = (ImageView) bindings[2];
        this.currentWeatherStateIconView.setTag(null);
        this.currentWeatherStateView = (TextView) bindings[7];
        this.currentWeatherStateView.setTag(null);
        this.mboundView4 = (LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // The number given here comes back as sourceId in _internalCallbackOnClick: 2 for
        // mboundView4 and 1 for the temperature view.
        this.mCallback5 = new OnClickListener(this, 2);
        this.mCallback4 = new OnClickListener(this, 1);
        // Sets bit 4 and requests a rebind, so the first executeBindings pass writes every view.
        invalidateAll();
    }

    public static WeatherCardslistCurrentBinding inflate(LayoutInflater inflater,
                                                         ViewGroup root,
                                                         boolean attachToRoot){
        // Delegates with the default DataBindingComponent.
        return inflate(inflater, root, attachToRoot,
                       DataBindingUtil.getDefaultComponent());
    }

    public static WeatherCardslistCurrentBinding inflate(LayoutInflater inflater,
                                                         ViewGroup root,
                                                         boolean attachToRoot,
                                                         DataBindingComponent bindingComponent){
        // Inflates weather_cardslist_current, and the cast expects that layout to produce this
        // binding class.
        return (WeatherCardslistCurrentBinding) DataBindingUtil.inflate(inflater,
                                                                        R.layout.weather_cardslist_current, root,
                                                                        attachToRoot, bindingComponent);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0){
        // Both ids call the same handler method with the current model, which may be null. When no
        // handlers are set, a click does nothing.
        switch (sourceId) {
            case 1: {
                // The fields are read at click time, so the most recently set model and handlers
                // are used without any rebind.
                CurrentWeatherModel model = this.mModel;
                CurrentWeatherHandlers handlers = this.mHandlers;
                if (handlers != null) {
                    handlers.onTemperatureClicked(model);
                }
                return;
            }
            case 2: {
                CurrentWeatherModel model = this.mModel;
                CurrentWeatherHandlers handlers = this.mHandlers;
                if (handlers != null) {
                    handlers.onTemperatureClicked(model);
                }
                return;
            }
            default:
            return;
        }
    }

    @Override
    protected void executeBindings(){
        long dirtyFlags;
        // The flags are copied and cleared under the lock, so a setter called during this pass
        // sets fresh bits and causes another pass rather than being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        CurrentWeatherModel model = this.mModel;
        int currentWeatherStateIconViewVisibility = 0;
        int currentTimeViewVisibility = 0;
        boolean modelHasData = false;
        String modelRealFeel = null;
        String modelCurrentTemperatureHigh = null;
        String modelCurrentTemperatureLow = null;
        String modelCurrentTemperature = null;
        Drawable modelWeatherIcon = null;
        String modelWeatherSummary = null;
        String modelRealFeelDescription = null;
        String modelCurrentTemperatureHighDescription = null;
        String modelCurrentTemperatureLowDescription = null;
        String modelCurrentTemperatureDescription = null;
        String modelWeatherSummaryDescription = null;
        String modelCurrentTime = null;
        // Bit 1 marks a model change, bit 4 a full invalidation.
        if ((dirtyFlags & 5L) != 0L) {
            // These stay false when the model is null. The icon is then hidden (4), the clock is
            // shown (0), and all text becomes null.
            boolean modelHasWeatherIcon = false;
            boolean modelIsSameTimeZone = false;
            if (model != null) {
                modelHasData = model.hasData();
                modelHasWeatherIcon = model.hasWeatherIcon();
                modelWeatherSummaryDescription = model.getWeatherSummaryDescription();
                modelIsSameTimeZone = model.isSameTimeZone();
                modelWeatherIcon = model.getWeatherIcon();
                modelRealFeel = model.getRealFeel();
                modelCurrentTemperatureHighDescription = model.getCurrentTemperatureHighDescription();
                modelCurrentTemperatureLowDescription = model.getCurrentTemperatureLowDescription();
                modelCurrentTemperatureHigh = model.getCurrentTemperatureHigh();
                modelWeatherSummary = model.getWeatherSummary();
                modelCurrentTemperatureLow = model.getCurrentTemperatureLow();
                modelRealFeelDescription = model.getRealFeelDescription();
                modelCurrentTemperatureDescription = model.getCurrentTemperatureDescription();
                modelCurrentTime = model.getCurrentTime();
                modelCurrentTemperature = model.getCurrentTemperature();
            }
            if (modelHasWeatherIcon) {
                dirtyFlags |= 0x40L;
            } else {
                dirtyFlags |= 0x20L;
            }
            // 0 is VISIBLE and 4 is INVISIBLE; for example, a model without an icon gives 4, so
            // the icon keeps its space.
            currentWeatherStateIconViewVisibility = modelHasWeatherIcon ? 0 : 4;
            if (modelIsSameTimeZone) {
                dirtyFlags |= 8L;
            } else {
                dirtyFlags |= 0x10L;
            }
            // This is the inverse of the icon rule: a model in the same time zone hides the clock
            // with 4, otherwise it is shown with 0.
            currentTimeViewVisibility = modelIsSameTimeZone ? 4 : 0;
        }
        // A handlers-only change (bit 2) writes no view, because the callbacks read mHandlers when
        // clicked.
        if ((dirtyFlags & 5L) != 0L) {
            TextViewBindingAdapter.setText(this.currentRealFeelView, modelRealFeel);
            TextViewBindingAdapter.setText(this.currentTemperatureHighView, modelCurrentTemperatureHigh);
            TextViewBindingAdapter.setText(this.currentTemperatureLowView, modelCurrentTemperatureLow);
            TextViewBindingAdapter.setText(this.currentTemperatureView, modelCurrentTemperature);
            // The third argument sets clickability, so the temperature view only reacts to clicks
            // when the model reports data.
            ViewBindingAdapter.setOnClick(this.currentTemperatureView, this.mCallback4, modelHasData);
            this.currentTimeView.setVisibility(currentTimeViewVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.currentWeatherStateIconView, modelWeatherIcon);
            this.currentWeatherStateIconView.setVisibility(currentWeatherStateIconViewVisibility);
            TextViewBindingAdapter.setText(this.currentWeatherStateView, modelWeatherSummary);
            ViewBindingAdapter.setOnClick(this.mboundView4, this.mCallback5, modelHasData);
            // Content descriptions are guarded by API 4 and TextClock.setTimeZone by API 17.
            if (this.getBuildSdkInt() >= 4) {
                this.currentRealFeelView.setContentDescription(modelRealFeelDescription);
                this.currentTemperatureHighView.setContentDescription(modelCurrentTemperatureHighDescription);
                this.currentTemperatureLowView.setContentDescription(modelCurrentTemperatureLowDescription);
                this.currentTemperatureView.setContentDescription(modelCurrentTemperatureDescription);
                this.currentWeatherStateView.setContentDescription(modelWeatherSummaryDescription);
            }
            if (this.getBuildSdkInt() >= 17) {
                // The string returned by getCurrentTime is passed as the clock's time zone id.
                this.currentTimeView.setTimeZone(modelCurrentTime);
            }
        }
    }

    @Override
    public boolean hasPendingBindings(){
        synchronized (this) {
            // Returns true while any dirty bit remains, including the branch bits 8 to 0x40 left
            // from a pass.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void invalidateAll(){
        synchronized (this) {
            // Replaces every bit with 4, which executeBindings handles like a model change.
            this.mDirtyFlags = 4L;
        }
        requestRebind();
    }

    public void setHandlers(CurrentWeatherHandlers Handlers){
        this.mHandlers = Handlers;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        // Property id 1 matches the handlers id used in setVariable.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 2 is the model and id 1 is the handlers; any other id returns false. A variable of
        // the wrong type makes the cast throw.
        if (2 == variableId) {
            setModel((CurrentWeatherModel) variable);
        }
        else if (1 == variableId) {
            setHandlers((CurrentWeatherHandlers) variable);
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

    public void setModel(CurrentWeatherModel Model){
        this.mModel = Model;
        synchronized (this) {
            // Bit 1 makes the next pass rewrite every view from the model.
            this.mDirtyFlags |= 1L;
        }
        // Property id 2 matches the model id used in setVariable.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
}
