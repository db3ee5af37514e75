/*
 * Declares the Retrofit endpoints of the weather service; every method returns Call<Cursor> and
 * sends a language query parameter beside the fixed options written into its path.
 */
package fetchers.retrofit;

import android.database.Cursor;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccuWeather {

    /**
     * {cityId} is replaced by the path argument; metric=true requests metric units.
     */
    @GET("forecasts/v1/daily/5day/{cityId}?metric=true&details=true")
    Call<Cursor> getForecast5Days(@Path("cityId") String cityId, @Query("language") String language);

    @GET("alerts/v1/{cityId}")
    Call<Cursor> getAlerts(@Path("cityId") String cityId, @Query("language") String language);

    @GET("currentconditions/v1/{cityId}.json?metric=true&details=true")
    Call<Cursor> getCurrentCondition(@Path("cityId") String cityId, @Query("language") String language);

    @GET("locations/v1/cities/autocomplete.json?details=true")
    Call<Cursor> getAutocompleteLocationsForSearch(@Query("q") String query, @Query("language") String language);

    @GET("locations/v1/cities/search.json?details=true")
    Call<Cursor> getPreciseLocationsForSearch(@Query("q") String query, @Query("language") String language);

    @GET("locations/v1/{cityId}.json")
    Call<Cursor> getCityInfo(@Path("cityId") String cityId, @Query("language") String language);

    /**
     * q takes a "lat,lon" string such as "47.6,-122.3".
     */
    @GET("locations/v1/cities/geoposition/search.json")
    Call<Cursor> getCurrentCity(@Query("q") String query, @Query("language") String language);
}
