/*
 * Marker type shared by the card models; it declares no methods.
 */
package com.velnenor.xperiaweather.views.binding;

public interface CardModel {
}
