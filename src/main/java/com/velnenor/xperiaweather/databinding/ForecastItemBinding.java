/*
 * Binds one forecast row to a ForecastItemModel and sends row clicks to a ForecastItemHandlers.
 * Each setter stores its variable, ORs a bit into mDirtyFlags and requests a rebind.
 * executeBindings then copies and clears those bits under the object lock and writes the model's
 * values into the day text, the temperature text and the weather icon. The handlers are never
 * written into a view: the row's click listener is attached once and reads mHandlers and mModel
 * when the click happens. Instances come from the static inflate methods, which inflate the
 * forecast_item layout.
 */
package com.velnenor.xperiaweather.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.xperiaweather.views.binding.ForecastItemHandlers;
import com.velnenor.xperiaweather.views.binding.ForecastItemModel;

public class ForecastItemBinding extends android.databinding.ViewDataBinding  implements OnClickListener.Listener {

    /**
     * The layout has no included layouts and no views mapped by id only, so both tables stay null
     * when passed to mapBindings.
     */
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    public final android.widget.TextView forecastDay;
    public final android.widget.TextView forecastTemperature;
    public final android.widget.ImageView forecastWeatherIcon;
    /**
     * Root RelativeLayout, in slot 0 of the mapped bindings. It is private because its only use is
     * to carry the row click listener.
     */
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Single listener with source id 1. It forwards clicks to _internalCallbackOnClick, which
     * ignores the id because this binding has only one click source.
     */
    private final android.view.View.OnClickListener mCallback3;
    // variables
    private ForecastItemModel mModel;
    private ForecastItemHandlers mHandlers;
    // dirty flags
    private long mDirtyFlags = -1L;

    public ForecastItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots, matching the casts below: 0 is the root, 1 the day text, 2 the icon and 3
        // the temperature.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.forecastDay = (android.widget.TextView) bindings[1];
        this.forecastDay.setTag(null);
        this.forecastTemperature = (android.widget.TextView) bindings[3];
        this.forecastTemperature.setTag(null);
        this.forecastWeatherIcon = (android.widget.ImageView) bindings[2];
        this.forecastWeatherIcon.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 marks a full rebind, next to 0x1 for the model and 0x2 for the handlers.
                // Overwriting drops any pending bits without loss, because 0x4 alone passes the
                // 0x5 mask and the model is read again.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, even the handlers-only bit 0x2, although a pass with just that
            // bit updates no view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 2 selects the model and id 1 the handlers; any other id returns false. A
        // value of the wrong type throws ClassCastException at the cast.
        if (2 == variableId) {
            setModel((ForecastItemModel) variable);
        }
        else if (1 == variableId) {
            setHandlers((ForecastItemHandlers) variable);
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

    public void setModel(ForecastItemModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // The bit is set under the lock, so it cannot be lost between executeBindings reading
            // and clearing the flags. If a pass has already taken its copy, the bit stays set for
            // the pass that requestRebind schedules.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setHandlers(ForecastItemHandlers Handlers) {
        this.mHandlers = Handlers;
        synchronized(this) {
            // Bit 0x2 is outside the 0x5 mask, so a handlers change alone updates no view. The new
            // handlers still take effect because the click callback reads mHandlers when it fires.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing happen in one locked step, so a setter that runs during this
            // pass marks a fresh bit for the next pass instead of having it wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ForecastItemModel Model = mModel;
        String ModelForecastDay = null;
        String ModelForecastWeatherIconDescription = null;
        Drawable ModelForecastWeatherIcon = null;
        Spannable ModelForecastTemperature = null;
        // Read variable from Model.
        boolean flag = (dirtyFlags & 0x5L) != 0;
        if (flag) {
            // With a null model all four locals stay null, so the writes below clear the texts,
            // the icon and its description.
            if (Model != null) {
                // read Model.getForecastDay()
                ModelForecastDay = Model.getForecastDay();
                // read Model.getForecastWeatherIconDescription()
                ModelForecastWeatherIconDescription = Model.getForecastWeatherIconDescription();
                // read Model.getForecastWeatherIcon()
                ModelForecastWeatherIcon = Model.getForecastWeatherIcon();
                // read Model.getForecastTemperature()
                ModelForecastTemperature = Model.getForecastTemperature();
            }
        }
        if (flag) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.forecastDay, ModelForecastDay);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.forecastTemperature, ModelForecastTemperature);
            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.forecastWeatherIcon, ModelForecastWeatherIcon);
            // The content description is written only when getBuildSdkInt() is at least 4.
            if (getBuildSdkInt() >= 4) {
            this.forecastWeatherIcon.setContentDescription(ModelForecastWeatherIconDescription);
            }
        }
        // The root listener is attached only on full rebinds; model or handler changes never
        // attach it again.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback3);
        }
    }
    // --Listener Stub Implementations--
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        // localize variables for thread safety
        // forecastHandlers
        ForecastItemHandlers forecastHandlers = mHandlers;
        // forecastModel
        ForecastItemModel forecastModel = mModel;
        // forecastHandlers != null
        boolean getboolean = false;


        // Handlers and model are copied into locals first, so a concurrent setter cannot swap them
        // between the null check and the call. With no handlers the click is dropped, while a null
        // model is still passed through.
        getboolean = forecastHandlers != null;
        // forecastHandlers.onForecastItemClicked(forecastModel) 

        if (getboolean) {
            forecastHandlers.onForecastItemClicked(forecastModel);
        }
    }
    /**
     * Uses the default DataBindingComponent; the four-argument overload lets a caller supply its
     * own.
     */
    public static ForecastItemBinding inflate(LayoutInflater inflater,  ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ForecastItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<ForecastItemBinding>inflate(inflater, com.velnenor.xperiaweather.R.layout.forecast_item, root, attachToRoot, bindingComponent);
    }

}
