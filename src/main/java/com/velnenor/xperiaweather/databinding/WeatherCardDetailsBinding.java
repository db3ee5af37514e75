/*
 * Binds a summary card to a DetailsModel and sends two kinds of clicks to a DetailsHandlers:
 * clicks on the card and clicks on the extended forecast link. Each setter stores its variable,
 * sets a dirty bit and requests a rebind. executeBindings copies and clears the bits under the
 * object lock and reads the model. It then sets the card's visibility and clickable state, the
 * summary text, the alert icon's visibility, and the link colour, chosen from a day or a night
 * colour resource. The two click listeners carry source ids 1 and 2, and _internalCallbackOnClick
 * picks the handler method by that id, reading handlers and model at click time.
 */
package com.velnenor.xperiaweather.databinding;

import android.databinding.generated.callback.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.views.binding.DetailsHandlers;
import com.velnenor.xperiaweather.views.binding.DetailsModel;

public class WeatherCardDetailsBinding extends android.databinding.ViewDataBinding  implements OnClickListener.Listener {

    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    public final android.support.v7.widget.CardView cardView;
    public final android.widget.TextView extendedForecastLink;
    public final android.widget.ImageButton weatherAlertIcon;
    public final android.widget.TextView weatherSummary;
    /**
     * Source id 2, for the link. It is attached to extendedForecastLink only on full rebinds.
     */
    private final android.view.View.OnClickListener mCallback2;
    /**
     * Source id 1, for the card. It is set on every model pass together with the card's clickable
     * state.
     */
    private final android.view.View.OnClickListener mCallback1;
    // variables
    private DetailsModel mModel;
    private DetailsHandlers mHandlers;
    // dirty flags
    private long mDirtyFlags = -1L;

    public WeatherCardDetailsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: 0 is the card, 1 the alert icon button, 2 the summary text and 3 the link.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cardView = (android.support.v7.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.extendedForecastLink = (android.widget.TextView) bindings[3];
        this.extendedForecastLink.setTag(null);
        this.weatherAlertIcon = (android.widget.ImageButton) bindings[1];
        this.weatherAlertIcon.setTag(null);
        this.weatherSummary = (android.widget.TextView) bindings[2];
        this.weatherSummary.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        // Called last, after both listeners exist, so the first pass (flags 0x4) can attach them.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x4 marks a full rebind, next to 0x1 for the model and 0x2 for the handlers.
                // Overwriting drops pending bits without loss, because 0x4 passes the 0x5 mask and
                // the model is read again.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the handlers-only bit 0x2, which updates no view.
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
            setModel((DetailsModel) variable);
        }
        else if (1 == variableId) {
            setHandlers((DetailsHandlers) variable);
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

    public void setModel(DetailsModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // The bit is set under the lock, so it is not lost if executeBindings is copying the
            // flags at the same time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setHandlers(DetailsHandlers Handlers) {
        this.mHandlers = Handlers;
        synchronized(this) {
            // Bit 0x2 is outside the 0x5 mask, so new handlers change no view. Both click cases
            // read mHandlers when the click happens.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing happen in one locked step, so a setter running during this pass
            // leaves its bit for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DetailsModel Model = mModel;
        String ModelDetailsContent = null;
        boolean ModelHasData = false;
        int ExtendedForecastLinkTextColor = 0;
        boolean ModelIsDaytime = false;
        boolean ModelHasWeatherWarning = false;
        boolean ModelHasDetailsContent = false;
        int WeatherAlertIconVisibility = 0;
        int CardViewVisibility = 0;
        // Read variable from Model.
        boolean flag = (dirtyFlags & 0x5L) != 0;
        if (flag) {
            // A null model leaves every boolean false and the content null. The card is then GONE
            // and not clickable, the alert is GONE, the link takes the night colour and the
            // summary is cleared.
            if (Model != null) {
                // read Model.hasDetailsContent()
                ModelHasDetailsContent = Model.hasDetailsContent();
                // read Model.getDetailsContent()
                ModelDetailsContent = Model.getDetailsContent();
                // read Model.hasData()
                ModelHasData = Model.hasData();
                // read Model.isDaytime()
                ModelIsDaytime = Model.isDaytime();
                // read Model.hasWeatherWarning()
                ModelHasWeatherWarning = Model.hasWeatherWarning();
            }
        }
        if (flag) {
            if ((dirtyFlags & 0x5L) != 0) {
                // Conditional Bindings
                if (ModelHasData) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
                
            }
            if ((dirtyFlags & 0x5L) != 0) {
                // Conditional Bindings
                if (ModelIsDaytime) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
                
            }
            if ((dirtyFlags & 0x5L) != 0) {
                // Conditional Bindings
                if (ModelHasWeatherWarning) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
                
            }
        }
        if (flag) {
            CardViewVisibility = ModelHasData ? android.view.View.VISIBLE : android.view.View.GONE;
            // Example: isDaytime true resolves day_time_link_color and false resolves
            // night_time_link_color. The colour is looked up through the link view.
            ExtendedForecastLinkTextColor = getColorFromResource(this.extendedForecastLink, ModelIsDaytime ? R.color.day_time_link_color : R.color.night_time_link_color);
            WeatherAlertIconVisibility = ModelHasWeatherWarning ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.cardView.setVisibility(CardViewVisibility);
            // Sets mCallback1 as the card's listener and makes the card clickable only when
            // hasDetailsContent is true. A card without content, or with a null model, keeps the
            // listener but is not clickable.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.cardView, mCallback1, ModelHasDetailsContent);
            this.extendedForecastLink.setTextColor(ExtendedForecastLinkTextColor);
            this.weatherAlertIcon.setVisibility(WeatherAlertIconVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.weatherSummary, ModelDetailsContent);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The link listener is attached only on full rebinds and stays attached; model changes
            // never remove it.
            this.extendedForecastLink.setOnClickListener(mCallback2);
        }
    }
    // --Listener Stub Implementations--
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        // The source id selects the action: 1 calls onCardClicked, 2 calls onLinkClicked, and any
        // other id does nothing. In both cases handlers and model are copied to locals first; null
        // handlers drop the click, and a null model is passed as it is.
        switch(sourceId) {
            //card
            case 1: {
                // localize variables for thread safety
                // cardHandlers
                DetailsHandlers cardHandlers = mHandlers;
                // cardModel
                DetailsModel cardModel = mModel;
                // cardHandlers != null
                boolean getboolean = false;


                getboolean = cardHandlers != null;
                // cardHandlers.onCardClicked(cardModel) 

                if (getboolean) {
                    cardHandlers.onCardClicked(cardModel);
                }
                break;
            }
            //extended_forecast_link
            case 2: {
                // localize variables for thread safety
                // cardHandlers
                DetailsHandlers cardHandlers = mHandlers;
                // cardModel
                DetailsModel cardModel = mModel;
                // cardHandlers != null
                boolean getboolean = false;


                getboolean = cardHandlers != null;
                // cardHandlers.onLinkClicked(cardModel) 

                if (getboolean) {
                    cardHandlers.onLinkClicked(cardModel);
                }
                break;
            }
        }
    }
    /**
     * Uses the default DataBindingComponent; the four-argument overload lets a caller supply its
     * own.
     */
    public static WeatherCardDetailsBinding inflate(LayoutInflater inflater,  ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static WeatherCardDetailsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<WeatherCardDetailsBinding>inflate(inflater, com.velnenor.xperiaweather.R.layout.weather_card_details, root, attachToRoot, bindingComponent);
    }

}
