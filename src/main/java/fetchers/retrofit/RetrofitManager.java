/*
 * Fetches city, alert, forecast and current-condition data over HTTP and returns each as a Cursor
 * shaped by a schema class. Every public getter takes a single-permit semaphore, stores the target
 * class, its columns and the values to inject in instance fields, then runs the Retrofit call
 * synchronously. CursorConverter reads those fields while turning the body into a Cursor through
 * JSONConverter, so the semaphore keeps them consistent across threads. On an id of "0", a non-2xx
 * reply or any exception, a getter returns an empty cursor with the schema's columns.
 */
package fetchers.retrofit;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fetchers.Utils;
import fetchers.parsers.JSONConverter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import provider.model.schema.Alert;
import provider.model.schema.City;
import provider.model.schema.Condition;
import provider.model.schema.Forecast;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class RetrofitManager {

    /**
     * HOST and BASE_URL are built in the constructor from URL_PREFIX, which must be assigned
     * before the first getInstance call.
     */
    private static String HOST;
    public static String BASE_URL;
    public static String URL_PREFIX;
    /**
     * One permit: only one request at a time owns mValuesToInject, mClazz and mColumns.
     */
    private static final Semaphore SEMAPHORE = new Semaphore(1);
    private static RetrofitManager INSTANCE;
    private final Converter.Factory converterFactory;
    private final Retrofit.Builder mBuilder;
    private final OkHttpClient.Builder mClientBuilder;
    private final CertificatePinner.Builder mCertificatePinnerBuilder;
    private Retrofit mClientForAccuWeather;
    private AccuWeather mApiForAccuWeather;
    /**
     * Rebuilt by each getter before its call; the converter also adds forecast headline values to
     * it.
     */
    private ContentValues mValuesToInject;

    private Context mContext;
    private Class mClazz;
    private String[] mColumns;

    /**
     * Lazily creates one shared instance; the context from the first call is kept for all later
     * calls.
     */
    public static synchronized RetrofitManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new RetrofitManager(context);
        }
        return INSTANCE;
    }

    private RetrofitManager(Context context) {
        mContext = context;

        HOST = URL_PREFIX + ".accuweather.com";
        // The system property weather.base.url, when set, points the app at another server.
        BASE_URL = System.getProperty("weather.base.url", "https://" + HOST);
        // Runs on every request: appends the apikey query parameter and replaces the User-Agent
        // header.
        mClientBuilder = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                HttpUrl.Builder urlBuilder = original.url().newBuilder()
                        .addQueryParameter("apikey",
                                new AccuWeatherApiKey(mContext).toString());

                String uniqueID = fetchers.Utils.getUniqueID(mContext);

                String phoneInfo = "";
                String agent = System.getProperty("http.agent");
                String appVersion;
                try {
                    appVersion = mContext.getPackageManager().
                            getPackageInfo(mContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    // If this app's own package entry is not found, the request is aborted with a
                    // SecurityException.
                    throw new SecurityException(e);
                }

                if (!TextUtils.isEmpty(agent)) {
                    // Extracts the device part of the system HTTP agent. Example: "Dalvik/2.1.0
                    // (Linux; U; Android 9; Model X Build/ABC)" splits around the parentheses into
                    // "Dalvik/2.1.0" and "Linux; U; Android 9; Model X Build/ABC", then on "; "
                    // into four parts, giving phoneInfo "Android 9; Model X Build/ABC". With fewer
                    // parts phoneInfo stays empty.
                    String temp[] = agent.split("\\s*[()]\\s*");
                    if (temp.length > 1) {
                        temp = temp[1].split("; ");
                        if (temp.length > 3) {
                            phoneInfo = temp[2] + "; " + temp[3];
                        }
                    }
                }
                // A fixed label, then "(versionName-uniqueID)-", then phoneInfo, which may be
                // empty.
                String userAgent = "Xperia Weather(" + appVersion + "-" + uniqueID + ")-" + phoneInfo;
                Request request = original.newBuilder().url(urlBuilder.build())
                        .header("User-Agent", userAgent).build();
                return chain.proceed(request);
            }
        });

        mClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        mClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        // Responses are cached up to 10 MiB in the app cache directory.
        mClientBuilder.cache(new Cache(mContext.getCacheDir(), 10 * 1024 * 1024 /* 10 MiB */));
        // A CursorConverter is returned for every response type, which fits because every
        // AccuWeather method is declared as Call<Cursor>.
        converterFactory = new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                    Annotation[] annotations,
                                                                    Retrofit retrofit) {
                return new CursorConverter();
            }
        };

        // Only certificates matching one of these two pins are accepted for HOST; a mismatch fails
        // the call, which the getters catch and log.
        mCertificatePinnerBuilder = new CertificatePinner.Builder();
        mCertificatePinnerBuilder.add(HOST,
                "sha256/zUIraRNo+4JoAYA7ROeWjARtIoN4rIEbCpfCRQT6N6A=",
                "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=");
        mClientBuilder.certificatePinner(mCertificatePinnerBuilder.build());

        mBuilder = new Retrofit.Builder();
        mBuilder.baseUrl(BASE_URL);
        mBuilder.client(mClientBuilder.build());
        mBuilder.addConverterFactory(converterFactory);
        mClientForAccuWeather = mBuilder.client(mClientBuilder.build()).build();
        mApiForAccuWeather = mClientForAccuWeather.create(AccuWeather.class);
    }

    /**
     * Looks up one city by id and marks it as not the current location; an id of "0" returns the
     * empty cursor without any request.
     */
    public Cursor getCityForId(String cityId) {
        Cursor cursor = new MatrixCursor(City.COLUMN_NAMES);
        if (cityId.equals("0"))
            return cursor;
        try {
            // Acquired before the fields are set, because the converter reads them while execute()
            // runs on this thread.
            SEMAPHORE.acquireUninterruptibly();
            mValuesToInject = new ContentValues();
            mValuesToInject.put("City_Data_Source", AccuWeather.class.getSimpleName());
            mValuesToInject.put("City_IsCurrentLocation", 0);
            mClazz = City.class;
            mColumns = City.COLUMN_NAMES;
            String languageCode = Utils.getDefaultSupportedLanguageCode(mContext.getResources());
            retrofit2.Response<Cursor> mCallback = mApiForAccuWeather.getCityInfo(cityId, languageCode)
                    .execute();
            // On a non-2xx reply the empty cursor built above is returned.
            if (mCallback.isSuccessful())
                cursor = mCallback.body();
        } catch (Exception e) {
            Log.e("[RetrofitManager]", "getCityForId: ", e);
        } finally {
            SEMAPHORE.release();
        }
        return cursor;
    }

    /**
     * Same flow as getCityForId for alerts; the city id is injected as Alert_City_Key into every
     * alert row.
     */
    public Cursor getAlertsForId(String cityId) {
        Cursor cursor = new MatrixCursor(Alert.COLUMN_NAMES);
        if (cityId.equals("0"))
            return cursor;

        try {
            SEMAPHORE.acquireUninterruptibly();
            mValuesToInject = new ContentValues();
            mValuesToInject.put("Alert_City_Key", cityId);
            mValuesToInject.put("Alert_Data_Source", AccuWeather.class.getSimpleName());
            mClazz = Alert.class;
            mColumns = Alert.COLUMN_NAMES;
            String languageCode = Utils.getDefaultSupportedLanguageCode(mContext.getResources());
            retrofit2.Response<Cursor> mCallback = mApiForAccuWeather.getAlerts(cityId, languageCode)
                    .execute();
            if (mCallback.isSuccessful())
                cursor = mCallback.body();
        } catch (Exception e) {
            Log.e("[RetrofitManager]", "getAlertsForId: ", e);
        } finally {
            SEMAPHORE.release();
        }
        return cursor;
    }

    /**
     * Same flow for the daily forecast; City_Key is injected unprefixed, matching the one key
     * JSONConverter leaves without a prefix, and CursorConverter adds headline fields during the
     * call.
     */
    public Cursor getForecast5DayForId(String cityId) {
        Cursor cursor = new MatrixCursor(Forecast.COLUMN_NAMES);
        if (cityId.equals("0"))
            return cursor;

        try {
            SEMAPHORE.acquireUninterruptibly();
            mValuesToInject = new ContentValues();
            mValuesToInject.put("City_Key", cityId);
            mValuesToInject.put("Forecast_Type", "DAILY");
            mValuesToInject.put("Forecast_Data_Source", AccuWeather.class.getSimpleName());
            mClazz = Forecast.class;
            mColumns = Forecast.COLUMN_NAMES;
            String languageCode = Utils.getDefaultSupportedLanguageCode(mContext.getResources());
            retrofit2.Response<Cursor> mCallback = mApiForAccuWeather.getForecast5Days(cityId, languageCode)
                    .execute();
            if (mCallback.isSuccessful())
                cursor = mCallback.body();
        } catch (Exception e) {
            Log.e("[RetrofitManager]", "getForecast5DayForId: ", e);
        } finally {
            SEMAPHORE.release();
        }
        return cursor;
    }

    /**
     * Same flow for current conditions, with the city id injected as Condition_City_Key.
     */
    public Cursor getCurrentConditionsForId(String cityId) {
        Cursor cursor = new MatrixCursor(Condition.COLUMN_NAMES);
        if (cityId.equals("0"))
            return cursor;

        try {
            SEMAPHORE.acquireUninterruptibly();
            mValuesToInject = new ContentValues();
            mValuesToInject.put("Condition_City_Key", cityId);
            mValuesToInject.put("Condition_Data_Source", AccuWeather.class.getSimpleName());
            mClazz = Condition.class;
            mColumns = Condition.COLUMN_NAMES;
            String languageCode = Utils.getDefaultSupportedLanguageCode(mContext.getResources());
            retrofit2.Response<Cursor> mCallback = mApiForAccuWeather.getCurrentCondition(cityId,
                    languageCode).execute();
            if (mCallback.isSuccessful())
                cursor = mCallback.body();
        } catch (Exception e) {
            Log.e("[RetrofitManager]", "getCurrentConditionsForId: ", e);
        } finally {
            SEMAPHORE.release();
        }
        return cursor;
    }

    /**
     * Searches cities by text, choosing autocomplete or precise search by shouldAutocomplete. An
     * empty autocomplete result is retried as autocomplete in "en-us", and any result still empty
     * is retried as a precise search in "en-us". So an autocomplete query with no hits can make
     * three requests: localized autocomplete, English autocomplete, English precise. No
     * current-location flag is injected.
     */
    public Cursor getCitiesForSearch(String query, boolean shouldAutocomplete) {
        Cursor cursor = new MatrixCursor(City.COLUMN_NAMES);

        try {
            SEMAPHORE.acquireUninterruptibly();
            mValuesToInject = new ContentValues();
            mValuesToInject.put("City_Data_Source", AccuWeather.class.getSimpleName());
            mClazz = City.class;
            mColumns = City.COLUMN_NAMES;
            String languageCode = Utils.getDefaultSupportedLanguageCode(mContext.getResources());
            retrofit2.Response<Cursor> mCallback;
            if (shouldAutocomplete) {
                mCallback = mApiForAccuWeather.getAutocompleteLocationsForSearch(query,
                        languageCode).execute();
            } else {
                mCallback = mApiForAccuWeather.getPreciseLocationsForSearch(query,
                        languageCode).execute();
            }
            if (mCallback.isSuccessful())
                cursor = mCallback.body();
            // Fall back to an English search when the localized one finds nothing
            if (shouldAutocomplete && cursor != null && cursor.getCount() == 0) {
                cursor = getAutocompleteCursor(cursor, query, "en-us");
            }
            // Also reached when the first reply was non-2xx, since cursor is then the empty
            // placeholder with count 0.
            if (cursor != null && cursor.getCount() == 0) {
                cursor = getPreciseCursor(cursor, query, "en-us");
            }
        } catch (Exception e) {
            Log.e("[RetrofitManager]", "getCitiesForSearch: ", e);
        } finally {
            SEMAPHORE.release();
        }
        return cursor;
    }

    /**
     * Called while getCitiesForSearch holds the semaphore, so the converter still sees the City
     * fields. Returns the passed cursor unchanged on a non-2xx reply; an IOException reaches the
     * caller's catch.
     */
    private Cursor getAutocompleteCursor(Cursor cursor, String query, String languageCode)
            throws IOException {
        retrofit2.Response<Cursor> mCallback = mApiForAccuWeather.getAutocompleteLocationsForSearch
                (query, languageCode).execute();
        if (mCallback.isSuccessful())
            cursor = mCallback.body();
        return cursor;
    }

    /**
     * Precise-search counterpart of getAutocompleteCursor with the same contract.
     */
    private Cursor getPreciseCursor(Cursor cursor, String query, String languageCode)
            throws IOException {
        retrofit2.Response<Cursor> mCallback = mApiForAccuWeather.getPreciseLocationsForSearch(query,
                languageCode).execute();
        if (mCallback.isSuccessful())
            cursor = mCallback.body();
        return cursor;
    }

    /**
     * Resolves a coordinate pair to a city and marks it as the current location. The query joins
     * lat and lon with a comma in Java double formatting, so 47.6 and -122.3 give "47.6,-122.3".
     */
    public Cursor getCityForLocation(double lat, double lon) {
        Cursor cursor = new MatrixCursor(City.COLUMN_NAMES);
        try {
            SEMAPHORE.acquireUninterruptibly();
            mValuesToInject = new ContentValues();
            mValuesToInject.put("City_Data_Source", AccuWeather.class.getSimpleName());
            mValuesToInject.put("City_IsCurrentLocation", 1);
            mClazz = City.class;
            mColumns = City.COLUMN_NAMES;
            String languageCode = Utils.getDefaultSupportedLanguageCode(mContext.getResources());
            retrofit2.Response<Cursor> mCallback = mApiForAccuWeather.getCurrentCity(lat + "," + lon,
                    languageCode).execute();
            if (mCallback.isSuccessful()) {
                cursor = mCallback.body();
            }
        } catch (Exception e) {
            Log.e("[RetrofitManager]", "getCityForLocation: ", e);
        } finally {
            SEMAPHORE.release();
        }
        return cursor;
    }

    /**
     * Inner class so it can read mClazz, mColumns and mValuesToInject, which the calling getter
     * set before execute().
     */
    private class CursorConverter implements Converter<ResponseBody, Cursor> {
        @Override
        public Cursor convert(ResponseBody value) throws IOException {
            JsonParser jsonParser = new JsonParser();
            JsonElement json = jsonParser.parse(value.string());
            String jsonString = json.toString();
            // Only the 5-day forecast shape, an object with both DailyForecasts and Headline, is
            // unwrapped to its DailyForecasts array, with headline values injected into every row;
            // other replies are converted whole.
            if (json.isJsonObject() && json.getAsJsonObject().get("DailyForecasts") != null
                    && json.getAsJsonObject().get("Headline") != null) {
                jsonString = json.getAsJsonObject().get("DailyForecasts").toString();
                JsonObject root = ((JsonObject) json).get("Headline").getAsJsonObject();
                String forecastMobileLink = root.get("MobileLink").getAsString();
                String forecastShortSummary = root.get("Text").getAsString();
                mValuesToInject.put("Extended_forecast_mobile_link_Metric", forecastMobileLink);
                mValuesToInject.put("Extended_forecast_mobile_link_Imperial",
                        forecastMobileLink.replace("unit=c", "unit=f"));
                mValuesToInject.put("Forecast_Weather_Summary", forecastShortSummary);
            }
            return JSONConverter.jsonStringToCursor(mClazz, jsonString, mColumns, mValuesToInject);
        }
    }
}
