/*
 * Provides a static no-op counterpart for each Callback default method. Each one takes the
 * callback as an explicit first parameter, followed by the method's own arguments, and none of
 * them reads its parameters or has any effect.
 */
package com.velnenor.xperiaweather.utils;

import android.database.Cursor;

public abstract class WeatherAsyncQueryHandlerWrapper$Callback$$CC {
public static void onQueryComplete(WeatherAsyncQueryHandlerWrapper.Callback callback, Cursor cursor) {
}
public static void onInsertComplete(WeatherAsyncQueryHandlerWrapper.Callback callback) {
}
public static void onDeleteComplete(WeatherAsyncQueryHandlerWrapper.Callback callback) {
}
public static void onUpdateComplete(WeatherAsyncQueryHandlerWrapper.Callback callback) {
}
public static void onAlertQueryComplete(WeatherAsyncQueryHandlerWrapper.Callback callback, Cursor cursor) {
}
}
