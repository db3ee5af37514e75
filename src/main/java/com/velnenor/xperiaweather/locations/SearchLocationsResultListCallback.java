package com.velnenor.xperiaweather.locations;

/**
 * Allows managing result of a single item selection from a search
 * locations result list.
 *
 */
interface SearchLocationsResultListCallback {

    /**
     * Add selected city and finish with result.
     * @param position the item position that was selected.
     */
    public void finishWithItemAsResult(int position);

}
