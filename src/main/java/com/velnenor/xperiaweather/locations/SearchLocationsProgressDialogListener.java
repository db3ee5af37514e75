/*
 * Declares one package-private callback, onProgressCancelled, taking no arguments and returning
 * nothing.
 */
package com.velnenor.xperiaweather.locations;

interface SearchLocationsProgressDialogListener {

    void onProgressCancelled();
}
