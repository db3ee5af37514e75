/*
 * A RelativeLayout that fills its inflated child views from a WeatherSet: current, high and low
 * temperature texts, a real-feel text, a weather state text and icon, a TextClock, and three
 * configurable detail slots. onFinishInflate looks up the temperature view and fills every text
 * with empty placeholders. updateWeather stores the set and sets the clock's time zone. Only when
 * the set has a current condition and a mapper was given earlier through setWeatherMapper does it
 * also fill the texts, the detail slots, the icon and a combined content description.
 * Integer.MIN_VALUE serves as the "no value" marker, which each setter turns into a short no-value
 * symbol or an empty text.
 */
package com.velnenor.xperiaweather.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import com.velnenor.weatherservice.forecast.CurrentCondition;
import com.velnenor.weatherservice.forecast.ForecastCondition;
import com.velnenor.weatherservice.forecast.WeatherSet;
import com.velnenor.weatherservice.utils.TemperatureUnit;
import com.velnenor.xperiaweather.R;
import com.velnenor.xperiaweather.mapper.WeatherMapper;
import com.velnenor.xperiaweather.settings.ApplicationSettings;
import com.velnenor.xperiaweather.utils.CompatUtils;
import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.utils.WeatherDetails;
import com.velnenor.xperiaweather.utils.WindSpeedUnit;

import java.util.Locale;
import java.util.TimeZone;

/**
 * View that displays current weather information.
 */
public class CurrentWeatherView extends RelativeLayout {

    /**
     * Maps a weather type to an icon resource; stays null until setWeatherMapper receives a
     * non-null value, and while null, updateWeather changes nothing but the clock's time zone.
     */
    private WeatherMapper mWeatherMapper;

    /**
     * Last non-null set given to updateWeather; null after inflation, which initTemperatureView,
     * showDetailsView and the public updateDetailViews check before reading it.
     */
    private WeatherSet mWeatherSet;

    /**
     * The same view setTemperatureText fills with the current temperature, so its content
     * description starts as the temperature one and, after a successful update, has the weather
     * text appended.
     */
    private TextView mTemperatureView;

    /**
     * Delegates to the three-argument constructor with no attributes and style 0; child views are
     * only looked up once inflation finishes.
     */
    public CurrentWeatherView(Context context) {
        this(context, null);
    }

    public CurrentWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurrentWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Check if the provided weather detail is already selected and used in any of the position
     * views.
     *
     * @param weatherDetails Detail that is checked if it is used.
     * @param appSettings To get what weather details that are used.
     * @return true if used. False if not used.
     */
    private boolean areWeatherDetailsUsed(WeatherDetails weatherDetails,
            ApplicationSettings appSettings) {
        // Reads all three slots' stored settings on every call, so the slot being checked counts
        // its own stored value as used; for example, a left slot stored as PRECIPITATION makes
        // PRECIPITATION "used" even when checking for that same slot.
        Resources res = getResources();
        return weatherDetails.equals(appSettings.getWeatherDetailsLeft(res))
                || weatherDetails.equals(appSettings.getWeatherDetailsCenter(res))
                || weatherDetails.equals(appSettings.getWeatherDetailsRight(res));
    }

    /**
     * Compares against the names in the weather_details_values resource array and returns on the
     * first match; an empty array gives false, and an array entry that is not an enum constant
     * name makes valueOf throw IllegalArgumentException, which is not caught here.
     */
    private boolean areWeatherDetailsValid(WeatherDetails weatherDetails) {
        String[] allowedDetails = getResources().getStringArray(R.array.weather_details_values);
        for (String weatherDetailsString : allowedDetails) {
            if (weatherDetails.equals(WeatherDetails.valueOf(weatherDetailsString))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the first unused weather detail, from all possible choices. The list of possible choices
     * is filtered by the allowed details.
     *
     * @param appSettings To check which details are used in other positions and to check which
     *          details that are unused.
     * @return A weather detail that is unused. Null if all details are used.
     */
    private WeatherDetails getFirstUnusedWeatherDetails(ApplicationSettings appSettings) {
        // The order of the resource array decides the pick: with entries PRECIPITATION, WINDSPEED,
        // HUMIDITY and slots holding HIGHLOW, PRECIPITATION and WINDSPEED, the loop skips the
        // first two and returns HUMIDITY.
        String[] allowedDetails = getResources().getStringArray(R.array.weather_details_values);
        for (String weatherDetailsString : allowedDetails) {
            WeatherDetails newDetailTry = WeatherDetails.valueOf(weatherDetailsString);
            if (!areWeatherDetailsUsed(newDetailTry, appSettings)) {
                return newDetailTry;
            }
        }
        return null;
    }

    /**
     * Get the weather details that should be used for the specific position view.
     *
     * The configured default for the position is used unless it is already used or not allowed,
     * in which case the first unused detail is chosen.
     *
     * @return WeatherDetails that the position view should use. Null if no weather details
     *     should be used by the position view.
     */
    private WeatherDetails getValidWeatherDetails(int position, ApplicationSettings appSettings) {
        // Maps the slot's view id to that slot's configured default; any other id yields null at
        // once.
        Resources res = getResources();
        WeatherDetails weatherDetails = null;
        try {
            switch (position) {
                case R.id.details_position_left:
                    weatherDetails = WeatherDetails.valueOf(
                            res.getString(R.string.config_default_detail_left));
                    break;
                case R.id.details_position_center:
                    weatherDetails = WeatherDetails.valueOf(
                            res.getString(R.string.config_default_detail_center));
                    break;
                case R.id.details_position_right:
                    weatherDetails = WeatherDetails.valueOf(
                            res.getString(R.string.config_default_detail_right));
                    break;
                default:
                    return null;
            }
        } catch (NullPointerException | IllegalArgumentException e) {
            return null;
        }
        // A default that another slot (or this one) already shows, or that the allowed array
        // lacks, is replaced by the first unused allowed detail, which can itself be null.
        if (areWeatherDetailsUsed(weatherDetails, appSettings)
                || !areWeatherDetailsValid(weatherDetails)) {
            weatherDetails = getFirstUnusedWeatherDetails(appSettings);
        }
        return weatherDetails;
    }

    /**
     * Looks up the temperature view and shows empty values until a weather set is available.
     */
    private void initTemperatureView() {
        // Runs after inflation, when mWeatherSet is normally still null; skipped in the layout
        // editor because the Utils and settings calls would run there.
        mTemperatureView = (TextView)findViewById(R.id.current_temperature_view);
        if (mWeatherSet == null && !isInEditMode()) {
            // Offset 0 gives the clock a zone until a real offset arrives with updateWeather.
            setTimeZone(0);
            setTemperatureText(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, null);
            setWeatherText("");
            setRealFeelTexts(Integer.MIN_VALUE);
            showDetailsView(false);
        }
    }

    /**
     * Compares offsets at the current instant rather than zone ids, so two different zones that
     * both sit one hour ahead of UTC right now count as the same; mWeatherSet must be non-null.
     */
    private boolean isSameTimeZone() {
        TimeZone deviceTimeZone = TimeZone.getDefault();
        TimeZone locationTimeZone = Utils.getTimeZone(mWeatherSet.getGmtOffset());

        return locationTimeZone.getOffset(System.currentTimeMillis())
                == deviceTimeZone.getOffset(System.currentTimeMillis());
    }

    /**
     * The first argument is the slot's view id. The content description is only set when a
     * percentage exists; the 3-hour precipitation summary is appended to the text in both cases.
     */
    private void setChanceOfPrecipitation(int precipitationStringId, int percentage,
            String precipitationSummary) {
        String precipitationText;
        TextView precipitationView = (TextView) findViewById(precipitationStringId);
        Context context = getContext();

        if (percentage != Integer.MIN_VALUE) {
            precipitationText = Utils.formatPercent(context, percentage);
            String contentDescription = String.format("%s %s",
                    context.getString(R.string.chance_of_precipitation), precipitationText);
            precipitationView.setContentDescription(contentDescription);
        } else {
            precipitationText = Utils.getShortNoValueSymbol(context);
        }
        // The summary is appended whether the text is the formatted percentage or the no-value
        // symbol.
        precipitationView.setText(precipitationText + precipitationSummary);
        precipitationView.setCompoundDrawablesWithIntrinsicBounds(null,
                CompatUtils.getVectorDrawable(context, R.drawable.umbrella), null, null);
    }

    /**
     * Display weather detail in the TextView at the provided position.
     *
     * If the detail is HIGHLOW, a valid replacement detail is displayed instead and stored in
     * the settings.
     *
     * @param position Position of the text view (R.id.details_position_left, center or right).
     * @param appSettings Needed to display the correct choices for unit etc.
     * @param currentCondition Used to get weather details to display.
     * @param weatherDetails The weather detail that should be displayed in the textView.
     */
    private void setDetailView(int position, ApplicationSettings appSettings, CurrentCondition
            currentCondition, WeatherDetails weatherDetails) {
        int percent;
        float precipitationMillimeters;

        // A null condition, passed after a failed update, turns every value into its MIN_VALUE
        // marker so each setter shows the no-value symbol; precipitation millimetres default to 0
        // instead.
        switch (weatherDetails) {
            case PRECIPITATION:
                percent = (currentCondition != null) ? currentCondition.getChanceOfPrecipitation()
                        : Integer.MIN_VALUE;
                precipitationMillimeters = (currentCondition != null) ?
                        currentCondition.getPrecipitationSummary3Hrs() : 0;
                String precipitationSummary = Utils.setPrecipitationSummary(getContext(),
                        mWeatherSet, precipitationMillimeters);
                setChanceOfPrecipitation(position, percent, precipitationSummary);
                break;
            // HIGHLOW is never shown in a slot: a replacement from getValidWeatherDetails is
            // displayed first and then stored for the slot. The recursion ends after one step
            // because the replacement differs from HIGHLOW; a null replacement leaves the slot's
            // view unchanged.
            case HIGHLOW:
                WeatherDetails newDetail = getValidWeatherDetails(position, appSettings);
                if (newDetail != null && !newDetail.equals(weatherDetails)) {
                    setDetailView(position, appSettings, currentCondition, newDetail);
                    updateWeatherDetailsPreference(position, appSettings, newDetail);
                }
                break;
            case WINDSPEED:
                // Integer.MIN_VALUE, which is -2^31, is exactly representable as a float, so the
                // marker still matches setWindText's comparison after widening.
                float speed = (currentCondition != null) ?
                        currentCondition.getWindSpeed() : Integer.MIN_VALUE;
                // The weather set's own unit wins when non-empty, otherwise the settings' unit is
                // used; mWeatherSet must be non-null here, and its unit string must name a
                // TemperatureUnit constant or valueOf throws.
                TemperatureUnit tempUnit = TextUtils.isEmpty(mWeatherSet.getTemperatureUnit()) ?
                        appSettings.getTemperatureUnit(getResources()) :
                        TemperatureUnit.valueOf(mWeatherSet.getTemperatureUnit());

                setWindText(position, speed, tempUnit, appSettings.getWindSpeedUnit(getResources()));
                break;
            case SUNRISESUNSET:
                // The int marker widens to a long so setSunriseSunset's comparison against
                // Integer.MIN_VALUE still matches.
                long sunrise = (currentCondition != null) ?
                        currentCondition.getSunrise() : Integer.MIN_VALUE;
                long sunset = (currentCondition != null) ?
                        currentCondition.getSunset() : Integer.MIN_VALUE;
                setSunriseSunset(position, sunrise, sunset);
                break;
            case HUMIDITY:
                int percentHumidity = (currentCondition != null) ?
                        currentCondition.getHumidity() : Integer.MIN_VALUE;
                setHumidityText(position, percentHumidity);
                break;
            case UVINDEX:
                int uvIndex = (currentCondition != null) ?
                        currentCondition.getUvIndex() : Integer.MIN_VALUE;
                String uvIndexText = (currentCondition != null) ?
                        currentCondition.getUvIndexText() : "";
                setUvIndexText(position, uvIndex, uvIndexText);
                break;
            // Any other detail value leaves the slot's view unchanged.
            default:
                return;
        }
    }

    /**
     * The first argument is the slot's view id; the content description is only updated when a
     * percentage exists.
     */
    private void setHumidityText(int humidityStringId, int percentage) {
        String humidityText;
        TextView humidityView = (TextView) findViewById(humidityStringId);
        Context context = getContext();

        if (percentage != Integer.MIN_VALUE) {
            humidityText = Utils.formatPercent(context, percentage);
            String contentDescription = String.format("%s %s",
                    context.getString(R.string.humidity), humidityText);
            humidityView.setContentDescription(contentDescription);
        } else {
            humidityText = Utils.getShortNoValueSymbol(context);
        }
        humidityView.setText(humidityText);
        humidityView.setCompoundDrawablesWithIntrinsicBounds(null,
                CompatUtils.getVectorDrawable(context, R.drawable.humidity), null, null);
    }

    /**
     * Unlike the detail slots, a missing real-feel value shows an empty text rather than the
     * no-value symbol.
     */
    private void setRealFeelTexts(int realFeelTemperature) {
        TextView realFeelView = (TextView) findViewById(R.id.current_real_feel_view);
        if (realFeelTemperature == Integer.MIN_VALUE) {
            realFeelView.setText("");
        } else {
            realFeelView.setText(Utils.formatRealFeel(getContext(), realFeelTemperature));
        }
    }

    private void setSunriseSunset(int sunriseSunsetStringId, long sunrise, long sunset) {
        String sunriseSunsetText;
        TextView sunriseSunsetView = (TextView) findViewById(sunriseSunsetStringId);
        Drawable sunDrawable;
        Context context = getContext();

        // All four values are needed because the times are formatted with the location's GMT
        // offset; without a weather set the slot shows the no-value symbol.
        if (mWeatherSet != null && mWeatherSet.getGmtOffset() != Integer.MIN_VALUE
                && sunrise != Integer.MIN_VALUE && sunset != Integer.MIN_VALUE) {
            sunriseSunsetText = Utils.getSunriseSunsetText(context, sunrise, sunset,
                    mWeatherSet.getGmtOffset());
            String contentDescription = String.format("%s %s",
                    context.getString(R.string.sunset_sunrise), sunriseSunsetText);
            sunriseSunsetView.setContentDescription(contentDescription);
        } else {
            sunriseSunsetText = Utils.getShortNoValueSymbol(context);
        }
        sunDrawable = CompatUtils.getVectorDrawable(context, R.drawable.sun_up_down);
        // In right-to-left layouts the vector drawable is rasterized and mirrored, so the icon is
        // flipped to match the reading direction and becomes a BitmapDrawable.
        if (Utils.isRtlLayoutDirection(context)) {
            Bitmap bitmap = Utils.getBitmap(sunDrawable);
            Bitmap transformedBitmap = Utils.mirrorBitmap(bitmap);
            sunDrawable = new BitmapDrawable(context.getResources(), transformedBitmap);
        }
        sunriseSunsetView.setText(sunriseSunsetText);
        sunriseSunsetView.setCompoundDrawablesWithIntrinsicBounds(null, sunDrawable, null, null);
    }

    /**
     * A null unit is passed only with all three temperatures at MIN_VALUE, and the unit is only
     * read for a real temperature.
     */
    private void setTemperatureText(int currentTemp, int highTemp, int lowTemp, TemperatureUnit
            selectedTemperatureUnit) {
        TextView currentTempView = (TextView)findViewById(R.id.current_temperature_view);
        TextView highTempView = (TextView)findViewById(R.id.current_temperature_high_view);
        TextView lowTempView = (TextView)findViewById(R.id.current_temperature_low_view);

        setTemperatureText(currentTemp, selectedTemperatureUnit, currentTempView, true);
        setTemperatureText(highTemp, selectedTemperatureUnit, highTempView, false);
        setTemperatureText(lowTemp, selectedTemperatureUnit, lowTempView, false);
    }

    /**
     * Sets the temperature string and contentDescription for the provided TextView.
     *
     * @param temperature Current temperature.
     * @param selectedTemperatureUnit Current selected temperature unit.
     * @param temperatureTextView The TextView which contentDescription should be set.
     * @param isCurrentTemp if it true the current temperature are being set if false
     * high or low temperature are set.
     */
    private void setTemperatureText(int temperature, TemperatureUnit selectedTemperatureUnit,
            TextView temperatureTextView, boolean isCurrentTemp) {
        Context context = getContext();
        // The text is set even for the MIN_VALUE marker, with isCurrentTemp passed through to
        // Utils; only the content description depends on a real value, combining the formatted
        // degrees with the unit text and being cleared otherwise.
        temperatureTextView.setText(Utils.getTemperatureText(context, temperature,
                isCurrentTemp));
        if (temperature != Integer.MIN_VALUE) {
            temperatureTextView.setContentDescription(String.format("%s %s",
                    Utils.formatDegrees(context, temperature),
                    Utils.getTemperatureUnitText(context, selectedTemperatureUnit)));
        } else {
            temperatureTextView.setContentDescription("");
        }
    }

    /**
     * The TextClock then formats the time in the zone Utils builds from this offset.
     */
    private void setTimeZone(float gmtOffset) {
        TextClock timeView = (TextClock) findViewById(R.id.current_time_view);
        TimeZone timeZone = Utils.getTimeZone(gmtOffset);
        timeView.setTimeZone(timeZone);
    }

    private void setUvIndexText(int uvIndexStringId, int uvIndex, String uvIndexText) {
        TextView uvIndexView = (TextView) findViewById(uvIndexStringId);
        String uvIndexTextString;
        Context context = getContext();

        // For example, index 7 with the text "High" gives "7 - High", with the digits formatted
        // for the default locale.
        if (uvIndex != Integer.MIN_VALUE) {
            uvIndexTextString = String.format(Locale.getDefault(), "%d - %s", uvIndex, uvIndexText);
            String contentDescription =  String.format("%s %s",
                    context.getString(R.string.uv_index), uvIndexTextString);
            uvIndexView.setContentDescription(contentDescription);
        } else {
            uvIndexTextString = Utils.getShortNoValueSymbol(context);
        }
        uvIndexView.setText(uvIndexTextString);
        uvIndexView.setCompoundDrawablesWithIntrinsicBounds(null,
                CompatUtils.getVectorDrawable(context, R.drawable.uv), null, null);
    }

    /**
     * Set the content description for CurrentWeatherView with all information.
     */
    private void setViewContentDescription() {
        // Joins five parts with periods, so it must run after the temperature, real-feel and
        // detail views are filled; the real-feel part uses the view's text because that view never
        // gets a content description.
        TextView realFeelTemperatureTextView = (TextView) findViewById(R.id.current_real_feel_view);
        TextView detailLeft = (TextView) findViewById(R.id.details_position_left);
        TextView detailCenter = (TextView) findViewById(R.id.details_position_center);
        TextView detailRight = (TextView) findViewById(R.id.details_position_right);

        String contentDescription   = String.format("%s.%s.%s.%s.%s",
                mTemperatureView.getContentDescription(),
                realFeelTemperatureTextView.getText(),
                detailLeft.getContentDescription(),
                detailCenter.getContentDescription(),
                detailRight.getContentDescription());
        setContentDescription(contentDescription);
    }

    private void setWeatherIconWithContentDescription(int stateResourceId, String
            weatherStateText) {
        ImageView currentWeatherStateIconView = (ImageView) findViewById(R.id
                .current_weather_state_icon_view);
        Resources res = getResources();
        // A resource id of -1 leaves the previous image and content description in place.
        if (res != null && stateResourceId != -1) {
            currentWeatherStateIconView.setImageResource(stateResourceId);
            currentWeatherStateIconView.setContentDescription(weatherStateText);
        }
    }

    private void setWeatherText(String weatherStateText) {
        TextView currentWeatherStateView = (TextView) findViewById(R.id
                .current_weather_state_view);
        currentWeatherStateView.setText(weatherStateText);
    }

    private void setWindText(int windTextId, float windSpeed, TemperatureUnit selectedTempUnit,
            WindSpeedUnit selectedSpeedUnit) {
        String windString;
        TextView windView = (TextView) findViewById(windTextId);
        Context context = getContext();

        // The speed and both units are required; with any of them missing the slot shows the
        // no-value symbol and keeps its earlier content description.
        if (windSpeed != Integer.MIN_VALUE && selectedTempUnit != null &&
                selectedSpeedUnit != null) {
            windString = Utils.formatSpeed(context, windSpeed, selectedTempUnit,
                    selectedSpeedUnit);
            String contentDescription = String.format("%s %s",
                    context.getString(R.string.wind_speed), windString);
            windView.setContentDescription(contentDescription);
        } else {
            windString = Utils.getShortNoValueSymbol(context);
        }
        windView.setText(windString);
        windView.setCompoundDrawablesWithIntrinsicBounds(null,
                CompatUtils.getVectorDrawable(context, R.drawable.wind), null, null);
    }

    /**
     * Show the time at the location of the location view if the time zone is different form the
     * device.
     * @param show if the location time should be shown or not. The time zone needs to be up to date
     * before calling the method.
     */
    private void showLocationTime(boolean show) {
        // INVISIBLE rather than GONE keeps the clock's space in the layout. With show true, the
        // clock appears only when the location's offset differs from the device's now; mWeatherSet
        // must already be set.
        TextClock locationTimeView = (TextClock) findViewById(R.id.current_time_view);
        if (show) {
            if (isSameTimeZone()) {
                locationTimeView.setVisibility(View.INVISIBLE);
            } else {
                locationTimeView.setVisibility(View.VISIBLE);
            }
        } else {
            locationTimeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Update and display the weather details views.
     *
     * @param appSettings Needed to display the correct choices for unit etc.
     * @param currentCondition Used to get weather details to display.
     */
    private void updateDetailViews(ApplicationSettings appSettings, CurrentCondition
            currentCondition) {
        // Slots run left, then center, then right. A HIGHLOW replacement is stored before the next
        // slot runs, so that slot's used-check sees it as long as ApplicationSettings returns the
        // stored value.
        final Resources res = getResources();
        setDetailView(R.id.details_position_left, appSettings, currentCondition,
                appSettings.getWeatherDetailsLeft(res));

        setDetailView(R.id.details_position_center, appSettings, currentCondition,
                appSettings.getWeatherDetailsCenter(res));

        setDetailView(R.id.details_position_right, appSettings, currentCondition,
                appSettings.getWeatherDetailsRight(res));
    }

    private void updateWeatherDetailsPreference(int position, ApplicationSettings appSettings,
            WeatherDetails newDetail) {
        // The enum constant's name is stored; an id that is not one of the three slots is ignored.
        String value = newDetail.name();
        switch (position) {
            case R.id.details_position_left:
                appSettings.setWeatherDetailsLeft(value);
                break;
            case R.id.details_position_center:
                appSettings.setWeatherDetailsCenter(value);
                break;
            case R.id.details_position_right:
                appSettings.setWeatherDetailsRight(value);
                break;
        }
    }

    /**
     * Return the slot views found by id, or null when the inflated layout has no such id.
     */
    public View getDetailsCenterView() {
        return findViewById(R.id.details_position_center);
    }

    public View getDetailsLeftView() {
        return findViewById(R.id.details_position_left);
    }

    public View getDetailsRightView() {
        return findViewById(R.id.details_position_right);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so the temperature view lookup and placeholder
        // setup happen here, after the superclass call.
        super.onFinishInflate();
        initTemperatureView();
    }

    public void setWeatherMapper(WeatherMapper weatherMapper) {
        // A null mapper is ignored, so a mapper set earlier stays in use.
        if (weatherMapper != null) {
            mWeatherMapper = weatherMapper;
        }
    }

    /**
     * Show or hide the details view. The details view will be invisible if the latest weather
     * update was not successful.
     *
     * @param visible if true the detailsView will be shown if the last forecast update was
     * successful.
     */
    public void showDetailsView(boolean visible) {
        LinearLayout detailsView = (LinearLayout) findViewById(R.id.current_details_view);
        // A last-update value of 0 is treated as a failed update, so the details stay hidden even
        // when visible is true; INVISIBLE keeps their layout space.
        if (visible && mWeatherSet != null && mWeatherSet.getLastUpdateSuccess() != 0) {
            detailsView.setVisibility(View.VISIBLE);
        } else {
            detailsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the detail views.
     *
     * @param appSettings Needed to display correct choices for unit etc.
     */
    public void updateDetailViews(ApplicationSettings appSettings) {
        // Does nothing until a weather set with a current condition exists; unlike updateWeather,
        // it never passes a null condition on to the slots.
        if (mWeatherSet != null) {
            CurrentCondition currentCondition = mWeatherSet.getCurrentCondition();
            if (currentCondition != null) {
                updateDetailViews(appSettings, currentCondition);
            }
        }
    }

    public void updateWeather(WeatherSet weatherSet, ApplicationSettings appSettings) {
        // A null set is ignored and the previous one stays displayed.
        if (weatherSet != null) {
            mWeatherSet = weatherSet;

            CurrentCondition currentWeather;
            currentWeather = mWeatherSet.getCurrentCondition();

            // Forecast day 0 supplies the high and low temperatures; it is only read in the
            // success branch, where it must be non-null.
            ForecastCondition highLowfromForecast = mWeatherSet.getForecastCondition(0);

            // The clock's time zone is updated whenever a set arrives, even if no condition or
            // mapper is present.
            setTimeZone(mWeatherSet.getGmtOffset());

            if (currentWeather != null && mWeatherMapper != null) {
                if (mWeatherSet.getLastUpdateSuccess() == 0) {
                    // If the last update of the weather set didn't succeed, the temperatures
                    // and details are hidden and the temperature view is not clickable.
                    mTemperatureView.setClickable(false);
                    // A null unit is fine here because every temperature is the MIN_VALUE marker,
                    // so no unit text is built.
                    setTemperatureText(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                            null);
                    setRealFeelTexts(Integer.MIN_VALUE);
                    showLocationTime(false);
                    showDetailsView(false);
                    // With a null condition every slot shows the no-value symbol, but a HIGHLOW
                    // slot is still replaced and stored.
                    updateDetailViews(appSettings, null);
                } else {
                    mTemperatureView.setClickable(true);
                    setTemperatureText(currentWeather.getTemperature(),
                            highLowfromForecast.getHighTemperature(),
                            highLowfromForecast.getLowTemperature(),
                            appSettings.getTemperatureUnit(getResources()));
                    // The weather text is appended after a period to the temperature description
                    // just set, giving "<temperature description>.<weather text>".
                    String contentDescription = String.format(Locale.getDefault(), "%s.%s",
                            mTemperatureView.getContentDescription(),
                            currentWeather.getWeatherText());
                    mTemperatureView.setContentDescription(contentDescription);
                    setRealFeelTexts(currentWeather.getRealFeel());
                    showLocationTime(true);
                    showDetailsView(true);
                    updateDetailViews(appSettings, currentWeather);
                }
                // The weather text and icon are updated in both branches.
                String weatherText = currentWeather.getWeatherText();
                setWeatherText(weatherText);
                int resId = mWeatherMapper.getIcon(currentWeather.getWeatherType(), false);
                setWeatherIconWithContentDescription(resId, weatherText);
                // Runs last because it combines the content descriptions set above.
                setViewContentDescription();
            }
        }
    }
}
