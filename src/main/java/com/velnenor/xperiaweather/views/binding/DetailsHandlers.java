/*
 * Callbacks for taps on the details card and on its link.
 */
package com.velnenor.xperiaweather.views.binding;

public interface DetailsHandlers {
    void onCardClicked(DetailsModel details);
    void onLinkClicked(DetailsModel details);
}
