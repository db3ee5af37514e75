/*
 * Shows up to three forecast items filled from a cursor of forecast rows, skipping the first row.
 * The constructor inflates three item bindings once. swapCursor stores the new cursor and GMT
 * offset and rebinds each item with a model built from successive rows, and changeCursor also
 * closes the cursor it replaced. Tapping an item opens that row's hourly forecast URL in a custom
 * tab.
 */
package com.velnenor.xperiaweather.views;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.velnenor.xperiaweather.databinding.ForecastItemBinding;
import com.velnenor.xperiaweather.utils.ChromeCustomTabHelper;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.views.binding.ForecastItemModel;

import java.util.GregorianCalendar;

public class ForecastWeatherView extends LinearLayout {

    /**
     * Fixed at three bindings, which matches the loop bounds in inflateForecastItems and
     * onDataChanged.
     */
    private final ForecastItemBinding[] itemList;
    private Cursor cursor;
    private float gmtOffset;

    public ForecastWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemList = new ForecastItemBinding[3];
        inflateForecastItems();
    }

    public ForecastWeatherView(Context context) {
        this(context, null);
    }

    public ForecastWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns the replaced cursor without closing it, or null when c is already the current
     * cursor. In that case gmtOffset is still stored but the items are not rebound, so changing
     * only the offset does not refresh the weekdays.
     */
    public Cursor swapCursor(Cursor c, float gmtOffset) {
        this.gmtOffset = gmtOffset;
        if (c == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        cursor = c;
        onDataChanged();
        return oldCursor;
    }

    /**
     * Closes the previous cursor, so a caller must not keep using a cursor it passed in earlier.
     */
    public void changeCursor(Cursor cursor, float gmtOffset) {
        Cursor oldCursor = swapCursor(cursor, gmtOffset);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    private void inflateForecastItems() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 3; i++) {
            ForecastItemBinding view = ForecastItemBinding.inflate(inflater, this, true);
            itemList[i] = view;
        }
        // Runs while the cursor is still null, so swapCursor returns early and no item has a model
        // yet.
        changeCursor(null, gmtOffset);
    }

    private void onDataChanged() {
        // Binding starts at row 1, so a cursor with fewer than two rows leaves every item unbound.
        if (cursor == null || !cursor.moveToPosition(1)) {
            return;
        }
        GregorianCalendar calendar = Utils.getCalendar(gmtOffset);
        int i = 0;
        // The cursor position goes to getWeekday, so rows 1, 2 and 3 fill items 0, 1 and 2. The
        // loop stops after three items or at the last row, and items beyond the available rows
        // keep whatever model they held before.
        do {
            String weekday = Utils.getWeekday(getContext(), calendar, cursor.getPosition());
            ForecastItemModel forecastItem = new ForecastItemModel(getContext(), cursor, weekday);
            itemList[i].setModel(forecastItem);
            itemList[i].setHandlers(model ->
                    ChromeCustomTabHelper.getInstance().launchUrl(getContext(), model
                            .getForecastHourlyUrl(), null));
        } while (cursor.moveToNext() && ++i < 3);
    }
}
