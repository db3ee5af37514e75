/*
 * Callback for a tap on one forecast list item.
 */
package com.velnenor.xperiaweather.views.binding;

public interface ForecastItemHandlers {
    void onForecastItemClicked(ForecastItemModel item);
}
