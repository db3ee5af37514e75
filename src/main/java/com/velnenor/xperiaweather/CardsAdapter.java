/*
 * Drives a RecyclerView of four weather cards (current weather, conditions, forecast, details).
 * Their order lives in mItems as layout resource ids, which double as view types and item ids.
 * onCreateViewHolder picks a holder by that id, and onBindViewHolder feeds every holder from the
 * shared WeatherFragmentCursors, which swapCursor replaces wholesale before triggering a full
 * rebind. Drag and swipe arrive through ItemTouchHelperAdapter, and the first and last positions
 * are fixed, so only middle cards can move or be removed. While a card is dragged, the view given
 * to setFreezeView is disabled, so setFreezeView must run before any drag begins.
 */
package com.velnenor.xperiaweather;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.xperiaweather.databinding.WeatherCardConditionsBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardDetailsBinding;
import com.velnenor.xperiaweather.databinding.WeatherCardslistCurrentBinding;
import com.velnenor.xperiaweather.utils.ChromeCustomTabHelper;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.views.ForecastWeatherView;
import com.velnenor.xperiaweather.views.binding.CardModel;
import com.velnenor.xperiaweather.views.binding.CurrentWeatherHandlers;
import com.velnenor.xperiaweather.views.binding.CurrentWeatherModel;
import com.velnenor.xperiaweather.views.binding.DetailsHandlers;
import com.velnenor.xperiaweather.views.binding.DetailsModel;
import com.velnenor.xperiaweather.views.binding.conditions.ConditionsModel;
import com.velnenor.xperiaweather.views.recycler.reorder.ItemTouchHelperAdapter;
import com.velnenor.xperiaweather.views.recycler.reorder.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardsAdapter
        extends RecyclerView.Adapter<CardsAdapter.BaseViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Used to build the card models and to launch URLs from card clicks.
     */
    private final Activity mActivity;

    private WeatherFragmentCursors mWeatherCursors;
    /**
     * Card order as layout resource ids; each entry is both the view type and the item id of its
     * card.
     */
    private List<Integer> mItems = new ArrayList<>(5);
    /**
     * Disabled during a drag and re-enabled afterwards; the holders use it without a null check,
     * so it has to be set through setFreezeView before the first drag.
     */
    private View mFreezeView;
    /**
     * Installed on the three detail slots of the conditions card so each slot can open a context
     * menu.
     */
    private View.OnCreateContextMenuListener mConditionsMenuListener;

    CardsAdapter(Activity activity,
                 WeatherFragmentCursors cursors,
                 View.OnCreateContextMenuListener menuListener) {

        mActivity = activity;
        mWeatherCursors = cursors;
        mConditionsMenuListener = menuListener;

        // Fills mItems in display order, so current weather becomes the fixed header at 0 and
        // details the fixed footer at 3.
        addCards();
    }

    @Override
    public void onItemDismiss(int position) {
        // Header and footer can't be swiped away; the call just returns and the card stays in the
        // list.
        if (isFixedItem(position)) {
            return;
        }
        remove(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // A move touching either end is refused. With the initial four cards, onItemMove(1, 2)
        // swaps conditions and forecast, while onItemMove(0, 1) leaves the list untouched.
        if (isFixedItem(fromPosition) || isFixedItem(toPosition)) {
            return;
        }
        // The swap and the notification use the same two positions, so the RecyclerView's view of
        // the order matches mItems.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void add(int type, int index) {
        // The type always goes to the end of mItems; index is used only for the change
        // notification, and addCards passes 0 to 3 to match where its four appends land.
        mItems.add(type);
        notifyItemInserted(index);
    }

    public void remove(int position) {
        // Removes by position through List.remove(int). The footer is recomputed from the size, so
        // removing a middle card from four makes position 2 the new fixed footer.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    private void addCards() {
        add(R.layout.weather_cardslist_current, 0);
        add(R.layout.weather_card_conditions, 1);
        add(R.layout.weather_card_forecast, 2);
        add(R.layout.weather_card_details, 3);
    }


    /**
     * Swaps cursors for data binding.
     *
     * @param newCursors The new cursors to be used.
     * @return Returns the old cursors.
     */
    public WeatherFragmentCursors swapCursor(WeatherFragmentCursors newCursors) {
        // Passing the current cursors again returns null and triggers no rebind.
        if (newCursors == mWeatherCursors) {
            return null;
        }
        // The old cursors are returned unclosed; closing them is left to the caller.
        WeatherFragmentCursors oldCursors = mWeatherCursors;
        mWeatherCursors = newCursors;
        // Every card reads from these cursors, so all of them are rebound.
        notifyDataSetChanged();
        return oldCursors;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType is one of the four layout ids from mItems; forecast inflates a plain view,
        // while the other three use their generated binding classes.
        switch (viewType) {

            case R.layout.weather_card_conditions: {
                WeatherCardConditionsBinding binding =
                        WeatherCardConditionsBinding.inflate(inflater, parent, false);
                viewHolder = new ConditionsViewHolder(binding);
                break;
            }
            case R.layout.weather_card_forecast: {
                View view = inflater.inflate(R.layout.weather_card_forecast, parent, false);
                viewHolder = new ForecastViewHolder(view);
                break;
            }
            case R.layout.weather_card_details: {
                WeatherCardDetailsBinding binding =
                        WeatherCardDetailsBinding.inflate(inflater, parent, false);
                viewHolder = new DetailsViewHolder(binding);
                break;
            }
            case R.layout.weather_cardslist_current: {
                WeatherCardslistCurrentBinding binding =
                        WeatherCardslistCurrentBinding.inflate(inflater, parent, false);
                viewHolder = new CurrentWeatherViewHolder(binding);
                break;
            }
            // Any other id means mItems holds a type this adapter can't build.
            default:
                throw new RuntimeException(
                        "There is no type that matches the type " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int pos) {

        int viewType = holder.getItemViewType();

        // Both stay null when no cursors are set, and the models and the forecast holder then
        // receive null.
        Cursor aggregateCursor = null;
        Cursor forecastCursor = null;

        if (mWeatherCursors != null) {
            aggregateCursor = mWeatherCursors.getAggregateCursor();
            forecastCursor = mWeatherCursors.getForecastCursor();
        }

        ConditionsViewHolder conditionsViewHolder;
        ForecastViewHolder forecastViewHolder;
        DetailsViewHolder detailsViewHolder;
        CurrentWeatherViewHolder currentWeatherViewHolder;

        switch (viewType) {

            case R.layout.weather_card_conditions:
                conditionsViewHolder = (ConditionsViewHolder) holder;
                conditionsViewHolder.bind(
                        ConditionsModel.newInstance(mActivity, aggregateCursor));
                break;

            // Forecast gets both cursors: its rows come from forecastCursor and its GMT offset
            // from aggregateCursor.
            case R.layout.weather_card_forecast:
                forecastViewHolder = (ForecastViewHolder) holder;
                forecastViewHolder.update(forecastCursor, aggregateCursor);
                break;

            case R.layout.weather_card_details:
                detailsViewHolder = (DetailsViewHolder) holder;
                detailsViewHolder.bind(DetailsModel.newInstance(mActivity, aggregateCursor));
                break;

            case R.layout.weather_cardslist_current:
                currentWeatherViewHolder = (CurrentWeatherViewHolder) holder;
                currentWeatherViewHolder.bind(
                        CurrentWeatherModel.newInstance(mActivity, aggregateCursor));
                break;

            default:
                throw new RuntimeException(
                        "There is no type that matches the type " + viewType);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position maps straight to the layout id; for example, position 2 of the initial list
        // returns R.layout.weather_card_forecast.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The layout id serves as the item id, which is unique while each card type appears only
        // once in mItems.
        return mItems.get(position);
    }

    void setFreezeView(View freezeView) {
        mFreezeView = freezeView;
    }

    private boolean isFooter(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * Fixed positions are 0 and size - 1; with a single card, both refer to the same position.
     */
    private boolean isFixedItem(int position) {
        return isHeader(position) || isFooter(position);
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * Common holder for every card; its drag callbacks lock and unlock mFreezeView.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemSelected() {
            // Disabling it and making it unclickable keeps mFreezeView from reacting while a card
            // is held.
            mFreezeView.setEnabled(false);
            mFreezeView.setClickable(false);
        }

        @Override
        public void onItemClear() {
            // Restores mFreezeView once the card is dropped or the swipe ends.
            mFreezeView.setEnabled(true);
            mFreezeView.setClickable(true);
        }
    }

    /**
     * Ties a data-binding layout B to the model M bound into it; subclasses only supply
     * setBindingVariables.
     */
    abstract class BindingViewHolder<B extends ViewDataBinding, M extends CardModel>
            extends BaseViewHolder {

        protected B binding;

        BindingViewHolder(B binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        final void bind(M model) {
            setBindingVariables(model);
            // Applies the new variables immediately instead of on the next frame, so the card
            // shows the new model before the RecyclerView lays it out.
            binding.executePendingBindings();
        }

        abstract void setBindingVariables(M model);
    }

    class ConditionsViewHolder extends BindingViewHolder<WeatherCardConditionsBinding, ConditionsModel> {

        ConditionsViewHolder(WeatherCardConditionsBinding binding) {
            super(binding);
        }

        @Override
        void setBindingVariables(ConditionsModel model) {
            binding.setModel(model);
            // The listener is set on each bind, so a recycled holder still carries it.
            binding.detailsPositionLeft.setOnCreateContextMenuListener(mConditionsMenuListener);
            binding.detailsPositionCenter.setOnCreateContextMenuListener(mConditionsMenuListener);
            binding.detailsPositionRight.setOnCreateContextMenuListener(mConditionsMenuListener);
        }

        @Override
        public String toString() {
            return ConditionsViewHolder.class.getSimpleName();
        }
    }

    class DetailsViewHolder extends BindingViewHolder<WeatherCardDetailsBinding, DetailsModel>
            implements DetailsHandlers {

        DetailsViewHolder(WeatherCardDetailsBinding binding) {
            super(binding);
        }

        @Override
        void setBindingVariables(DetailsModel model) {
            binding.setModel(model);
            // The holder itself is the handler, so clicks in the layout come back to onCardClicked
            // and onLinkClicked.
            binding.setHandlers(this);
        }

        @Override
        public String toString() {
            return DetailsViewHolder.class.getSimpleName();
        }

        @Override
        public void onCardClicked(DetailsModel details) {
            // Opens the model's details URL without a custom tabs callback.
            ChromeCustomTabHelper.getInstance().launchUrl(mActivity, details.getDetailsUrl(), null);
        }

        @Override
        public void onLinkClicked(DetailsModel details) {
            ChromeCustomTabHelper.getInstance()
                    .launchUrl(mActivity, details.getExtendedForecastUrl(), null);
        }
    }

    class CurrentWeatherViewHolder
            extends BindingViewHolder<WeatherCardslistCurrentBinding, CurrentWeatherModel>
            implements CurrentWeatherHandlers {

        CurrentWeatherViewHolder(WeatherCardslistCurrentBinding binding) {
            super(binding);
        }

        @Override
        void setBindingVariables(CurrentWeatherModel model) {
            binding.setModel(model);
            binding.setHandlers(this);
        }

        @Override
        public void onTemperatureClicked(CurrentWeatherModel current) {
            // Tapping the temperature opens the hourly forecast URL.
            ChromeCustomTabHelper.getInstance()
                    .launchUrl(mActivity, current.getForecastHourlyUrl(), null);
        }
    }

    class ForecastViewHolder extends BaseViewHolder {

        ForecastWeatherView forecast;

        ForecastViewHolder(View itemView) {
            super(itemView);
            // Looked up once here and reused by every update.
            forecast = (ForecastWeatherView) itemView.findViewById(R.id.forecastView);
        }

        void update(Cursor forecastCursor, Cursor aggregateCursor) {
            // Visible only when the forecast cursor exists and has at least one row; moveToFirst
            // also leaves the cursor on that first row.
            forecast.setVisibility(forecastCursor != null && forecastCursor.moveToFirst()
                    ? View.VISIBLE : View.GONE);

            // moveToFirst puts the aggregate cursor on its first row before Utils reads the
            // offset; without a row, the offset falls back to 0.
            float gmtOffset = aggregateCursor != null && aggregateCursor.moveToFirst()
                    ? Utils.getGmtOffset(aggregateCursor) : 0;

            // The cursor is handed over even when it is null or empty, in which case the view has
            // already been hidden.
            forecast.changeCursor(forecastCursor, gmtOffset);
        }

        @Override
        public String toString() {
            return ForecastViewHolder.class.getSimpleName();
        }
    }

    /**
     * Pairs the aggregate and forecast cursors so they are swapped, observed and closed together;
     * either one may be null.
     */
    static class WeatherFragmentCursors {

        private Cursor aggregateCursor;
        private Cursor forecastCursor;


        WeatherFragmentCursors(Cursor aggregateCursor, Cursor forecastCursor) {
            this.aggregateCursor = aggregateCursor;
            this.forecastCursor = forecastCursor;
        }

        Cursor getAggregateCursor() {
            return aggregateCursor;
        }

        Cursor getForecastCursor() {
            return forecastCursor;
        }

        /**
         * The same observer goes on both cursors, and null cursors are skipped.
         */
        void registerContentObserver(ContentObserver contentObserver) {
            if (aggregateCursor != null) {
                aggregateCursor.registerContentObserver(contentObserver);
            }
            if (forecastCursor != null) {
                forecastCursor.registerContentObserver(contentObserver);
            }
        }

        /**
         * True only when each cursor is null or closed. A closed aggregate cursor with a null
         * forecast cursor counts as closed, but an open forecast cursor makes the result false.
         */
        boolean isClosed() {
            boolean aggregateCursorClosed = aggregateCursor == null || aggregateCursor.isClosed();
            boolean forecastCursorClosed = forecastCursor == null || forecastCursor.isClosed();
            return aggregateCursorClosed && forecastCursorClosed;
        }

        /**
         * Closes whichever cursors are non-null and still open, so a second call has no further
         * effect.
         */
        void close() {
            if (aggregateCursor != null && !aggregateCursor.isClosed()) {
                aggregateCursor.close();
            }
            if (forecastCursor != null && !forecastCursor.isClosed()) {
                forecastCursor.close();
            }
        }
    }
}
