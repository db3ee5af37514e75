/*
 * Defines the string keys for one current-weather-conditions record. Each key is a public static
 * final String, and the class also holds one derived array, COLUMN_NAMES, built by passing
 * Condition.class to a calculateColumns method that Condition inherits. A scalar reading has a
 * single key. Each measured quantity has a block of six keys: Value, Unit and UnitType for
 * Imperial, then the same three for Metric. Every key value starts with "Condition_" and then
 * spells the constant's name segments in mixed case, so CONDITION_DEWPOINT_METRIC_UNIT holds
 * "Condition_DewPoint_Metric_Unit". The class declares no instance state, and callers read the
 * keys statically.
 */
package provider.model.schema;

/**
 * Schema for storing current weather conditions.
 */
public class Condition extends DataItem {

   /**
    * Every key in this class is a constant variable, because it is static, final and initialized
    * from a String literal. Java binds that literal into any class that references the constant
    * when that class is built. If you change a value here, rebuild every referencing class, or
    * those classes keep using the old string.
    */
   public static final String CONDITION_DATA_SOURCE = "Condition_Data_Source";
   /**
    * The Java name of this key has no CONDITION_ prefix, but its value still begins with
    * "Condition_" like every other key here. When searching for a key by its stored text, search
    * on the value rather than on the constant's name.
    */
   public static final String CITY_KEY = "Condition_City_Key";
   /**
    * This key and the next one are separate scalar entries, each with a single value key. They
    * have none of the Imperial and Metric sub-keys that the measured quantities further down use.
    */
   public static final String CONDITION_LINK = "Condition_Link";
   public static final String CONDITION_MOBILELINK = "Condition_MobileLink";
   /**
    * The observation time has two keys: this local date-time entry and the epoch entry on the next
    * line. Each is stored under its own key, and nothing in this class ties the two values
    * together or checks that they agree.
    */
   public static final String CONDITION_LOCALOBSERVATIONDATETIME = "Condition_LocalObservationDateTime";
   /**
    * The value's casing, "EpochTime", comes from the stored key text and not from the upper-case
    * constant name. Mixed-case segments like this appear in every value, so a value can't be
    * derived mechanically from the constant's identifier.
    */
   public static final String CONDITION_EPOCHTIME = "Condition_EpochTime";
   /**
    * The condition text and the icon on the next line are stored under two separate keys. Any link
    * between a text and its icon is kept by whatever fills the record, not by this class.
    */
   public static final String CONDITION_WEATHERTEXT = "Condition_WeatherText";
   /**
    * This is a single scalar key with no unit or unit-type companions, unlike the temperature
    * block that follows.
    */
   public static final String CONDITION_WEATHERICON = "Condition_WeatherIcon";
   /**
    * The day or night flag is a single scalar key. Its value is spelled "IsDayTime", with a
    * capital T, which the constant name CONDITION_ISDAYTIME does not show.
    */
   public static final String CONDITION_ISDAYTIME = "Condition_IsDayTime";

   /**
    * This is the first six-key measurement block, and the order it sets is followed by every later
    * block. The Imperial Value, Unit and UnitType keys come first, then the Metric triple. For
    * example, "Condition_Temperature_Imperial_Value" names the numeric Imperial reading, and the
    * Unit and UnitType keys beside it name that reading's unit label and unit type code.
    */
   public static final String CONDITION_TEMPERATURE_IMPERIAL_VALUE = "Condition_Temperature_Imperial_Value";
   public static final String CONDITION_TEMPERATURE_IMPERIAL_UNIT = "Condition_Temperature_Imperial_Unit";
   public static final String CONDITION_TEMPERATURE_IMPERIAL_UNITTYPE = "Condition_Temperature_Imperial_UnitType";
   /**
    * The Metric triple repeats the Imperial triple's three suffixes, with Metric in the fourth
    * segment. A reading in both systems therefore fills six separate keys rather than sharing one
    * value.
    */
   public static final String CONDITION_TEMPERATURE_METRIC_VALUE = "Condition_Temperature_Metric_Value";
   public static final String CONDITION_TEMPERATURE_METRIC_UNIT = "Condition_Temperature_Metric_Unit";
   public static final String CONDITION_TEMPERATURE_METRIC_UNITTYPE = "Condition_Temperature_Metric_UnitType";


   /**
    * The RealFeel temperature uses the same six-key layout as the plain temperature. Only the
    * second segment differs, "RealFeelTemperature" instead of "Temperature".
    */
   public static final String CONDITION_REALFEELTEMPERATURE_IMPERIAL_VALUE = "Condition_RealFeelTemperature_Imperial_Value";
   public static final String CONDITION_REALFEELTEMPERATURE_IMPERIAL_UNIT = "Condition_RealFeelTemperature_Imperial_Unit";
   public static final String CONDITION_REALFEELTEMPERATURE_IMPERIAL_UNITTYPE = "Condition_RealFeelTemperature_Imperial_UnitType";
   public static final String CONDITION_REALFEELTEMPERATURE_METRIC_VALUE = "Condition_RealFeelTemperature_Metric_Value";
   public static final String CONDITION_REALFEELTEMPERATURE_METRIC_UNIT = "Condition_RealFeelTemperature_Metric_Unit";
   public static final String CONDITION_REALFEELTEMPERATURE_METRIC_UNITTYPE = "Condition_RealFeelTemperature_Metric_UnitType";

   /**
    * The shade variant is its own second segment, "RealFeelTemperatureShade", and not a suffix
    * added to the RealFeel keys. Because of that, its six keys stay distinct from the block above.
    */
   public static final String CONDITION_REALFEELTEMPERATURESHADE_IMPERIAL_VALUE = "Condition_RealFeelTemperatureShade_Imperial_Value";
   public static final String CONDITION_REALFEELTEMPERATURESHADE_IMPERIAL_UNIT = "Condition_RealFeelTemperatureShade_Imperial_Unit";
   public static final String CONDITION_REALFEELTEMPERATURESHADE_IMPERIAL_UNITTYPE = "Condition_RealFeelTemperatureShade_Imperial_UnitType";
   public static final String CONDITION_REALFEELTEMPERATURESHADE_METRIC_VALUE = "Condition_RealFeelTemperatureShade_Metric_Value";
   public static final String CONDITION_REALFEELTEMPERATURESHADE_METRIC_UNIT = "Condition_RealFeelTemperatureShade_Metric_Unit";
   public static final String CONDITION_REALFEELTEMPERATURESHADE_METRIC_UNITTYPE = "Condition_RealFeelTemperatureShade_Metric_UnitType";

   /**
    * Relative humidity is a single scalar key with no unit keys. The same holds for the UV index,
    * cloud cover and visibility obstructions further down.
    */
   public static final String CONDITION_RELATIVEHUMIDITY = "Condition_RelativeHumidity";

   // This one looks a little different then the others please be aware
   public static final String CONDITION_WIND_DIRECTION_LOCALIZED = "Condition_Wind_Direction_Localized";
   /**
    * The wind direction has three keys: a localized label, an English label and a degree reading.
    * They sit under the two segments "Wind_Direction", with no Imperial or Metric split and no
    * Unit or UnitType keys.
    */
   public static final String CONDITION_WIND_DIRECTION_ENGLISH = "Condition_Wind_Direction_English";
   /**
    * The degree reading has no unit keys. Whatever unit it uses is implied by the key name alone,
    * not stored as a separate value.
    */
   public static final String CONDITION_WIND_DIRECTION_DEGREES = "Condition_Wind_Direction_Degrees";

   /**
    * The wind speed uses the standard six-key measurement layout under "Wind_Speed". The words
    * Wind and Speed are separate segments here, so "Condition_Wind_Speed_Metric_Value" has five
    * underscore-separated parts.
    */
   public static final String CONDITION_WIND_SPEED_IMPERIAL_VALUE = "Condition_Wind_Speed_Imperial_Value";
   public static final String CONDITION_WIND_SPEED_IMPERIAL_UNIT = "Condition_Wind_Speed_Imperial_Unit";
   public static final String CONDITION_WIND_SPEED_IMPERIAL_UNITTYPE = "Condition_Wind_Speed_Imperial_UnitType";
   public static final String CONDITION_WIND_SPEED_METRIC_VALUE = "Condition_Wind_Speed_Metric_Value";
   public static final String CONDITION_WIND_SPEED_METRIC_UNIT = "Condition_Wind_Speed_Metric_Unit";
   public static final String CONDITION_WIND_SPEED_METRIC_UNITTYPE = "Condition_Wind_Speed_Metric_UnitType";

   /**
    * The gust keys join "WindGust" into one segment and then add "Speed". For example,
    * "Condition_WindGust_Speed_Imperial_Unit" has five parts, just like the plain wind-speed keys,
    * but its second segment is different.
    */
   public static final String CONDITION_WINDGUST_SPEED_IMPERIAL_VALUE = "Condition_WindGust_Speed_Imperial_Value";
   public static final String CONDITION_WINDGUST_SPEED_IMPERIAL_UNIT = "Condition_WindGust_Speed_Imperial_Unit";
   public static final String CONDITION_WINDGUST_SPEED_IMPERIAL_UNITTYPE = "Condition_WindGust_Speed_Imperial_UnitType";
   public static final String CONDITION_WINDGUST_SPEED_METRIC_VALUE = "Condition_WindGust_Speed_Metric_Value";
   public static final String CONDITION_WINDGUST_SPEED_METRIC_UNIT = "Condition_WindGust_Speed_Metric_Unit";
   public static final String CONDITION_WINDGUST_SPEED_METRIC_UNITTYPE = "Condition_WindGust_Speed_Metric_UnitType";
   /**
    * The UV index is stored as two scalar keys, a numeric index here and a text description on the
    * next line. Neither key has unit companions.
    */
   public static final String CONDITION_UVINDEX = "Condition_UVIndex";
   /**
    * This is the text counterpart of the UV index key above. Its value is "Condition_UVIndexText",
    * which keeps the two keys distinct even though one value is the other's prefix.
    */
   public static final String CONDITION_UVINDEXTEXT = "Condition_UVIndexText";

   /**
    * Visibility uses the six-key Imperial and Metric layout. Its stored values begin
    * "Condition_Visibility_".
    */
   public static final String CONDITION_VISIBILITY_IMPERIAL_VALUE = "Condition_Visibility_Imperial_Value";
   public static final String CONDITION_VISIBILITY_IMPERIAL_UNIT = "Condition_Visibility_Imperial_Unit";
   public static final String CONDITION_VISIBILITY_IMPERIAL_UNITTYPE = "Condition_Visibility_Imperial_UnitType";
   public static final String CONDITION_VISIBILITY_METRIC_VALUE = "Condition_Visibility_Metric_Value";
   public static final String CONDITION_VISIBILITY_METRIC_UNIT = "Condition_Visibility_Metric_Unit";
   public static final String CONDITION_VISIBILITY_METRIC_UNITTYPE = "Condition_Visibility_Metric_UnitType";

   /**
    * Obstructions to visibility is a single scalar key. It is separate from the visibility
    * measurement block above and shares no sub-keys with it.
    */
   public static final String CONDITION_OBSTRUCTIONSTOVISIBILITY = "Condition_ObstructionsToVisibility";

   /**
    * The cloud ceiling height uses the six-key Imperial and Metric layout under the segment
    * "Ceiling".
    */
   public static final String CONDITION_CEILING_IMPERIAL_VALUE = "Condition_Ceiling_Imperial_Value";
   public static final String CONDITION_CEILING_IMPERIAL_UNIT = "Condition_Ceiling_Imperial_Unit";
   public static final String CONDITION_CEILING_IMPERIAL_UNITTYPE = "Condition_Ceiling_Imperial_UnitType";
   public static final String CONDITION_CEILING_METRIC_VALUE = "Condition_Ceiling_Metric_Value";
   public static final String CONDITION_CEILING_METRIC_UNIT = "Condition_Ceiling_Metric_Unit";
   public static final String CONDITION_CEILING_METRIC_UNITTYPE = "Condition_Ceiling_Metric_UnitType";

   /**
    * Cloud cover is a single scalar key with no unit keys.
    */
   public static final String CONDITION_CLOUDCOVER = "Condition_CloudCover";

   /**
    * The wet-bulb temperature uses the six-key layout. Its whole quantity name is one segment,
    * "WetBulbTemperature".
    */
   public static final String CONDITION_WETBULBTEMPERATURE_IMPERIAL_VALUE = "Condition_WetBulbTemperature_Imperial_Value";
   public static final String CONDITION_WETBULBTEMPERATURE_IMPERIAL_UNIT = "Condition_WetBulbTemperature_Imperial_Unit";
   public static final String CONDITION_WETBULBTEMPERATURE_IMPERIAL_UNITTYPE = "Condition_WetBulbTemperature_Imperial_UnitType";
   public static final String CONDITION_WETBULBTEMPERATURE_METRIC_VALUE = "Condition_WetBulbTemperature_Metric_Value";
   public static final String CONDITION_WETBULBTEMPERATURE_METRIC_UNIT = "Condition_WetBulbTemperature_Metric_Unit";
   public static final String CONDITION_WETBULBTEMPERATURE_METRIC_UNITTYPE = "Condition_WetBulbTemperature_Metric_UnitType";

   /**
    * The apparent temperature uses the six-key layout under the single segment
    * "ApparentTemperature".
    */
   public static final String CONDITION_APPARENTTEMPERATURE_IMPERIAL_VALUE = "Condition_ApparentTemperature_Imperial_Value";
   public static final String CONDITION_APPARENTTEMPERATURE_IMPERIAL_UNIT = "Condition_ApparentTemperature_Imperial_Unit";
   public static final String CONDITION_APPARENTTEMPERATURE_IMPERIAL_UNITTYPE = "Condition_ApparentTemperature_Imperial_UnitType";
   public static final String CONDITION_APPARENTTEMPERATURE_METRIC_VALUE = "Condition_ApparentTemperature_Metric_Value";
   public static final String CONDITION_APPARENTTEMPERATURE_METRIC_UNIT = "Condition_ApparentTemperature_Metric_Unit";
   public static final String CONDITION_APPARENTTEMPERATURE_METRIC_UNITTYPE = "Condition_ApparentTemperature_Metric_UnitType";

   /**
    * The wind-chill temperature uses the six-key layout under the single segment
    * "WindChillTemperature".
    */
   public static final String CONDITION_WINDCHILLTEMPERATURE_IMPERIAL_VALUE = "Condition_WindChillTemperature_Imperial_Value";
   public static final String CONDITION_WINDCHILLTEMPERATURE_IMPERIAL_UNIT = "Condition_WindChillTemperature_Imperial_Unit";
   public static final String CONDITION_WINDCHILLTEMPERATURE_IMPERIAL_UNITTYPE = "Condition_WindChillTemperature_Imperial_UnitType";
   public static final String CONDITION_WINDCHILLTEMPERATURE_METRIC_VALUE = "Condition_WindChillTemperature_Metric_Value";
   public static final String CONDITION_WINDCHILLTEMPERATURE_METRIC_UNIT = "Condition_WindChillTemperature_Metric_Unit";
   public static final String CONDITION_WINDCHILLTEMPERATURE_METRIC_UNITTYPE = "Condition_WindChillTemperature_Metric_UnitType";

   /**
    * The pressure tendency has two keys, a code here and localized text on the next line. Unlike
    * the pressure reading below, it has no Imperial or Metric split.
    */
   public static final String CONDITION_PRESSURETENDENCY_CODE = "Condition_PressureTendency_Code";
   public static final String CONDITION_PRESSURETENDENCY_LOCALIZEDTEXT = "Condition_PressureTendency_LocalizedText";

   /**
    * Pressure uses the six-key Imperial and Metric layout. Its keys are separate from the two
    * PressureTendency keys above, because the second segments differ: "Pressure" here and
    * "PressureTendency" there.
    */
   public static final String CONDITION_PRESSURE_IMPERIAL_VALUE = "Condition_Pressure_Imperial_Value";
   public static final String CONDITION_PRESSURE_IMPERIAL_UNIT = "Condition_Pressure_Imperial_Unit";
   public static final String CONDITION_PRESSURE_IMPERIAL_UNITTYPE = "Condition_Pressure_Imperial_UnitType";
   public static final String CONDITION_PRESSURE_METRIC_VALUE = "Condition_Pressure_Metric_Value";
   public static final String CONDITION_PRESSURE_METRIC_UNIT = "Condition_Pressure_Metric_Unit";
   public static final String CONDITION_PRESSURE_METRIC_UNITTYPE = "Condition_Pressure_Metric_UnitType";

   /**
    * This block holds the temperature departure over the past 24 hours, using the standard six-key
    * layout. The long second segment, "Past24HourTemperatureDeparture", keeps it separate from the
    * TemperatureSummary keys near the end of the class.
    */
   public static final String CONDITION_PAST24HOURTEMPERATUREDEPARTURE_IMPERIAL_VALUE = "Condition_Past24HourTemperatureDeparture_Imperial_Value";
   public static final String CONDITION_PAST24HOURTEMPERATUREDEPARTURE_IMPERIAL_UNIT = "Condition_Past24HourTemperatureDeparture_Imperial_Unit";
   public static final String CONDITION_PAST24HOURTEMPERATUREDEPARTURE_IMPERIAL_UNITTYPE = "Condition_Past24HourTemperatureDeparture_Imperial_UnitType";
   public static final String CONDITION_PAST24HOURTEMPERATUREDEPARTURE_METRIC_VALUE = "Condition_Past24HourTemperatureDeparture_Metric_Value";
   public static final String CONDITION_PAST24HOURTEMPERATUREDEPARTURE_METRIC_UNIT = "Condition_Past24HourTemperatureDeparture_Metric_Unit";
   public static final String CONDITION_PAST24HOURTEMPERATUREDEPARTURE_METRIC_UNITTYPE = "Condition_Past24HourTemperatureDeparture_Metric_UnitType";

   /**
    * The dew point uses the six-key layout. Its values spell the segment "DewPoint", with a
    * capital P.
    */
   public static final String CONDITION_DEWPOINT_IMPERIAL_VALUE = "Condition_DewPoint_Imperial_Value";
   public static final String CONDITION_DEWPOINT_IMPERIAL_UNIT = "Condition_DewPoint_Imperial_Unit";
   public static final String CONDITION_DEWPOINT_IMPERIAL_UNITTYPE = "Condition_DewPoint_Imperial_UnitType";
   public static final String CONDITION_DEWPOINT_METRIC_VALUE = "Condition_DewPoint_Metric_Value";
   public static final String CONDITION_DEWPOINT_METRIC_UNIT = "Condition_DewPoint_Metric_Unit";
   public static final String CONDITION_DEWPOINT_METRIC_UNITTYPE = "Condition_DewPoint_Metric_UnitType";

   /**
    * The value spelling here is "Precip1hr", with a lower-case hr. That differs from the
    * "PastHour" keys of the PrecipitationSummary blocks that follow, so these two one-hour
    * precipitation groups never share a key.
    */
   public static final String CONDITION_PRECIP1HR_IMPERIAL_VALUE = "Condition_Precip1hr_Imperial_Value";
   public static final String CONDITION_PRECIP1HR_IMPERIAL_UNIT = "Condition_Precip1hr_Imperial_Unit";
   public static final String CONDITION_PRECIP1HR_IMPERIAL_UNITTYPE = "Condition_Precip1hr_Imperial_UnitType";
   public static final String CONDITION_PRECIP1HR_METRIC_VALUE = "Condition_Precip1hr_Metric_Value";
   public static final String CONDITION_PRECIP1HR_METRIC_UNIT = "Condition_Precip1hr_Metric_Unit";
   public static final String CONDITION_PRECIP1HR_METRIC_UNITTYPE = "Condition_Precip1hr_Metric_UnitType";

   /**
    * The PrecipitationSummary keys add an extra window segment between the group name and the unit
    * system. For example, "Condition_PrecipitationSummary_Past3Hours_Metric_Value" has five
    * segments. This first block uses "Precipitation" as its window segment.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PRECIPITATION_IMPERIAL_VALUE = "Condition_PrecipitationSummary_Precipitation_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PRECIPITATION_IMPERIAL_UNIT = "Condition_PrecipitationSummary_Precipitation_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PRECIPITATION_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_Precipitation_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PRECIPITATION_METRIC_VALUE = "Condition_PrecipitationSummary_Precipitation_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PRECIPITATION_METRIC_UNIT = "Condition_PrecipitationSummary_Precipitation_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PRECIPITATION_METRIC_UNITTYPE = "Condition_PrecipitationSummary_Precipitation_Metric_UnitType";

   /**
    * This is the one-hour window of the precipitation summary. It sits under the segment
    * "PastHour", in the singular and with no number.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PASTHOUR_IMPERIAL_VALUE = "Condition_PrecipitationSummary_PastHour_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PASTHOUR_IMPERIAL_UNIT = "Condition_PrecipitationSummary_PastHour_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PASTHOUR_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_PastHour_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PASTHOUR_METRIC_VALUE = "Condition_PrecipitationSummary_PastHour_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PASTHOUR_METRIC_UNIT = "Condition_PrecipitationSummary_PastHour_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PASTHOUR_METRIC_UNITTYPE = "Condition_PrecipitationSummary_PastHour_Metric_UnitType";

   /**
    * The three-hour precipitation window uses the same six-key layout, with "Past3Hours" as its
    * window segment.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST3HOURS_IMPERIAL_VALUE = "Condition_PrecipitationSummary_Past3Hours_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST3HOURS_IMPERIAL_UNIT = "Condition_PrecipitationSummary_Past3Hours_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST3HOURS_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_Past3Hours_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST3HOURS_METRIC_VALUE = "Condition_PrecipitationSummary_Past3Hours_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST3HOURS_METRIC_UNIT = "Condition_PrecipitationSummary_Past3Hours_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST3HOURS_METRIC_UNITTYPE = "Condition_PrecipitationSummary_Past3Hours_Metric_UnitType";

   /**
    * The six-hour precipitation window uses "Past6Hours" as its window segment.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST6HOURS_IMPERIAL_VALUE = "Condition_PrecipitationSummary_Past6Hours_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST6HOURS_IMPERIAL_UNIT = "Condition_PrecipitationSummary_Past6Hours_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST6HOURS_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_Past6Hours_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST6HOURS_METRIC_VALUE = "Condition_PrecipitationSummary_Past6Hours_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST6HOURS_METRIC_UNIT = "Condition_PrecipitationSummary_Past6Hours_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST6HOURS_METRIC_UNITTYPE = "Condition_PrecipitationSummary_Past6Hours_Metric_UnitType";

   /**
    * The twelve-hour precipitation window uses "Past12Hours" as its window segment.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST12HOURS_IMPERIAL_VALUE = "Condition_PrecipitationSummary_Past12Hours_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST12HOURS_IMPERIAL_UNIT = "Condition_PrecipitationSummary_Past12Hours_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST12HOURS_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_Past12Hours_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST12HOURS_METRIC_VALUE = "Condition_PrecipitationSummary_Past12Hours_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST12HOURS_METRIC_UNIT = "Condition_PrecipitationSummary_Past12Hours_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST12HOURS_METRIC_UNITTYPE = "Condition_PrecipitationSummary_Past12Hours_Metric_UnitType";

   /**
    * The nine-hour precipitation window uses "Past9Hours" as its window segment. It is declared
    * after the twelve-hour block, so the source order of these blocks does not follow the hour
    * count.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST9HOURS_IMPERIAL_VALUE = "Condition_PrecipitationSummary_Past9Hours_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST9HOURS_IMPERIAL_UNIT = "Condition_PrecipitationSummary_Past9Hours_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST9HOURS_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_Past9Hours_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST9HOURS_METRIC_VALUE = "Condition_PrecipitationSummary_Past9Hours_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST9HOURS_METRIC_UNIT = "Condition_PrecipitationSummary_Past9Hours_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST9HOURS_METRIC_UNITTYPE = "Condition_PrecipitationSummary_Past9Hours_Metric_UnitType";

   /**
    * The eighteen-hour precipitation window uses "Past18Hours" as its window segment.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST18HOURS_IMPERIAL_VALUE = "Condition_PrecipitationSummary_Past18Hours_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST18HOURS_IMPERIAL_UNIT = "Condition_PrecipitationSummary_Past18Hours_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST18HOURS_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_Past18Hours_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST18HOURS_METRIC_VALUE = "Condition_PrecipitationSummary_Past18Hours_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST18HOURS_METRIC_UNIT = "Condition_PrecipitationSummary_Past18Hours_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST18HOURS_METRIC_UNITTYPE = "Condition_PrecipitationSummary_Past18Hours_Metric_UnitType";

   /**
    * The twenty-four-hour precipitation window uses "Past24Hours". This is the last of the eight
    * PrecipitationSummary blocks, which together hold forty-eight keys.
    */
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST24HOURS_IMPERIAL_VALUE = "Condition_PrecipitationSummary_Past24Hours_Imperial_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST24HOURS_IMPERIAL_UNIT = "Condition_PrecipitationSummary_Past24Hours_Imperial_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST24HOURS_IMPERIAL_UNITTYPE = "Condition_PrecipitationSummary_Past24Hours_Imperial_UnitType";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST24HOURS_METRIC_VALUE = "Condition_PrecipitationSummary_Past24Hours_Metric_Value";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST24HOURS_METRIC_UNIT = "Condition_PrecipitationSummary_Past24Hours_Metric_Unit";
   public static final String CONDITION_PRECIPITATIONSUMMARY_PAST24HOURS_METRIC_UNITTYPE = "Condition_PrecipitationSummary_Past24Hours_Metric_UnitType";

   /**
    * The TemperatureSummary keys add two segments, a range window and then Minimum or Maximum,
    * ahead of the unit system. This makes six segments in all, as in
    * "Condition_TemperatureSummary_Past6HourRange_Minimum_Imperial_Value". Each window therefore
    * takes twelve keys, six for the minimum and six for the maximum.
    */
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MINIMUM_IMPERIAL_VALUE = "Condition_TemperatureSummary_Past6HourRange_Minimum_Imperial_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MINIMUM_IMPERIAL_UNIT = "Condition_TemperatureSummary_Past6HourRange_Minimum_Imperial_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MINIMUM_IMPERIAL_UNITTYPE = "Condition_TemperatureSummary_Past6HourRange_Minimum_Imperial_UnitType";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MINIMUM_METRIC_VALUE = "Condition_TemperatureSummary_Past6HourRange_Minimum_Metric_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MINIMUM_METRIC_UNIT = "Condition_TemperatureSummary_Past6HourRange_Minimum_Metric_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MINIMUM_METRIC_UNITTYPE = "Condition_TemperatureSummary_Past6HourRange_Minimum_Metric_UnitType";

   /**
    * This is the maximum of the six-hour range. It matches the minimum block above except for the
    * fourth segment, which is "Maximum".
    */
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MAXIMUM_IMPERIAL_VALUE = "Condition_TemperatureSummary_Past6HourRange_Maximum_Imperial_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MAXIMUM_IMPERIAL_UNIT = "Condition_TemperatureSummary_Past6HourRange_Maximum_Imperial_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MAXIMUM_IMPERIAL_UNITTYPE = "Condition_TemperatureSummary_Past6HourRange_Maximum_Imperial_UnitType";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MAXIMUM_METRIC_VALUE = "Condition_TemperatureSummary_Past6HourRange_Maximum_Metric_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MAXIMUM_METRIC_UNIT = "Condition_TemperatureSummary_Past6HourRange_Maximum_Metric_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST6HOURRANGE_MAXIMUM_METRIC_UNITTYPE = "Condition_TemperatureSummary_Past6HourRange_Maximum_Metric_UnitType";

   /**
    * The twelve-hour range starts here with its minimum block, under the window segment
    * "Past12HourRange".
    */
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MINIMUM_IMPERIAL_VALUE = "Condition_TemperatureSummary_Past12HourRange_Minimum_Imperial_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MINIMUM_IMPERIAL_UNIT = "Condition_TemperatureSummary_Past12HourRange_Minimum_Imperial_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MINIMUM_IMPERIAL_UNITTYPE = "Condition_TemperatureSummary_Past12HourRange_Minimum_Imperial_UnitType";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MINIMUM_METRIC_VALUE = "Condition_TemperatureSummary_Past12HourRange_Minimum_Metric_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MINIMUM_METRIC_UNIT = "Condition_TemperatureSummary_Past12HourRange_Minimum_Metric_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MINIMUM_METRIC_UNITTYPE = "Condition_TemperatureSummary_Past12HourRange_Minimum_Metric_UnitType";

   /**
    * This is the maximum of the twelve-hour range, the counterpart of the minimum block just
    * above.
    */
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MAXIMUM_IMPERIAL_VALUE = "Condition_TemperatureSummary_Past12HourRange_Maximum_Imperial_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MAXIMUM_IMPERIAL_UNIT = "Condition_TemperatureSummary_Past12HourRange_Maximum_Imperial_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MAXIMUM_IMPERIAL_UNITTYPE = "Condition_TemperatureSummary_Past12HourRange_Maximum_Imperial_UnitType";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MAXIMUM_METRIC_VALUE = "Condition_TemperatureSummary_Past12HourRange_Maximum_Metric_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MAXIMUM_METRIC_UNIT = "Condition_TemperatureSummary_Past12HourRange_Maximum_Metric_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST12HOURRANGE_MAXIMUM_METRIC_UNITTYPE = "Condition_TemperatureSummary_Past12HourRange_Maximum_Metric_UnitType";

   /**
    * The twenty-four-hour range starts here with its minimum block, under the window segment
    * "Past24HourRange".
    */
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MINIMUM_IMPERIAL_VALUE = "Condition_TemperatureSummary_Past24HourRange_Minimum_Imperial_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MINIMUM_IMPERIAL_UNIT = "Condition_TemperatureSummary_Past24HourRange_Minimum_Imperial_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MINIMUM_IMPERIAL_UNITTYPE = "Condition_TemperatureSummary_Past24HourRange_Minimum_Imperial_UnitType";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MINIMUM_METRIC_VALUE = "Condition_TemperatureSummary_Past24HourRange_Minimum_Metric_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MINIMUM_METRIC_UNIT = "Condition_TemperatureSummary_Past24HourRange_Minimum_Metric_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MINIMUM_METRIC_UNITTYPE = "Condition_TemperatureSummary_Past24HourRange_Minimum_Metric_UnitType";

   /**
    * This is the maximum of the twenty-four-hour range. It is the last measurement block, and it
    * closes the three range windows, which hold thirty-six keys in all.
    */
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MAXIMUM_IMPERIAL_VALUE = "Condition_TemperatureSummary_Past24HourRange_Maximum_Imperial_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MAXIMUM_IMPERIAL_UNIT = "Condition_TemperatureSummary_Past24HourRange_Maximum_Imperial_Unit";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MAXIMUM_IMPERIAL_UNITTYPE = "Condition_TemperatureSummary_Past24HourRange_Maximum_Imperial_UnitType";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MAXIMUM_METRIC_VALUE = "Condition_TemperatureSummary_Past24HourRange_Maximum_Metric_Value";
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MAXIMUM_METRIC_UNIT = "Condition_TemperatureSummary_Past24HourRange_Maximum_Metric_Unit";
   /**
    * This is the last key before COLUMN_NAMES. That array is the only static field here whose
    * value is not a literal. Because every key above is a constant variable, Java assigns all of
    * them before the calculateColumns call runs, so the array can read them regardless of where
    * they are declared.
    */
   public static final String CONDITION_TEMPERATURESUMMARY_PAST24HOURRANGE_MAXIMUM_METRIC_UNITTYPE = "Condition_TemperatureSummary_Past24HourRange_Maximum_Metric_UnitType";

   /**
    * List of column names required to persist {@link Condition} to an sql table.
    */
   public static final String[] COLUMN_NAMES = calculateColumns( Condition.class );
}
