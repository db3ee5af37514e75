/*
 * Declares the column names of a forecast record as 124 static final String constants and derives
 * COLUMN_NAMES from them through DataItem.calculateColumns. Most names join segments with
 * underscores and come in groups: Value, UnitType and Unit triples for measured amounts, Day and
 * Night blocks that mirror each other, and plain or Epoch variants for the date and the rise and
 * set times. The array is built from whatever static fields the class declares, so a constant
 * added here becomes a column with no further code, and one removed drops out of it.
 */
package provider.model.schema;

public class Forecast extends DataItem {

	/**
	 * Date and EpochDate are separate columns; nothing in this class links or converts between the
	 * two.
	 */
	public static final String FORECAST_DATE                                = "Forecast_Date";
	public static final String FORECAST_EPOCHDATE		                      = "Forecast_EpochDate";
	/**
	 * Sun and Moon each have Set and Rise alongside EpochSet and EpochRise, the same plain and
	 * epoch split as the date; the moon adds Phase and Age, which have no epoch form.
	 */
	public static final String FORECAST_SUN_SET                             = "Forecast_Sun_Set";
	public static final String FORECAST_SUN_RISE                            = "Forecast_Sun_Rise";
	public static final String FORECAST_SUN_EPOCHSET                        = "Forecast_Sun_EpochSet";
	public static final String FORECAST_SUN_EPOCHRISE                       = "Forecast_Sun_EpochRise";
	public static final String FORECAST_MOON_SET                            = "Forecast_Moon_Set";
	public static final String FORECAST_MOON_RISE                           = "Forecast_Moon_Rise";
	public static final String FORECAST_MOON_PHASE                          = "Forecast_Moon_Phase";
	public static final String FORECAST_MOON_EPOCHSET                       = "Forecast_Moon_EpochSet";
	public static final String FORECAST_MOON_EPOCHRISE                      = "Forecast_Moon_EpochRise";
	public static final String FORECAST_MOON_AGE                            = "Forecast_Moon_Age";
	/**
	 * Minimum and maximum temperature each take a Value, a Value_Imperial, a UnitType and a Unit;
	 * only the Value has an Imperial twin, so there are no separate unit columns for the imperial
	 * figure.
	 */
	public static final String FORECAST_TEMPERATURE_MINIMUM_VALUE           = "Forecast_Temperature_Minimum_Value";
	public static final String FORECAST_TEMPERATURE_MINIMUM_VALUE_IMPERIAL  = "Forecast_Temperature_Minimum_Value_Imperial";
	public static final String FORECAST_TEMPERATURE_MINIMUM_UNITTYPE        = "Forecast_Temperature_Minimum_UnitType";
	public static final String FORECAST_TEMPERATURE_MINIMUM_UNIT            = "Forecast_Temperature_Minimum_Unit";
	public static final String FORECAST_TEMPERATURE_MAXIMUM_VALUE           = "Forecast_Temperature_Maximum_Value";
	public static final String FORECAST_TEMPERATURE_MAXIMUM_VALUE_IMPERIAL  = "Forecast_Temperature_Maximum_Value_Imperial";
	public static final String FORECAST_TEMPERATURE_MAXIMUM_UNITTYPE        = "Forecast_Temperature_Maximum_UnitType";
	public static final String FORECAST_TEMPERATURE_MAXIMUM_UNIT            = "Forecast_Temperature_Maximum_Unit";
	/**
	 * RealFeel and RealFeelShade repeat the minimum and maximum Value, UnitType and Unit pattern
	 * but, unlike plain temperature, have no Imperial value column.
	 */
	public static final String FORECAST_REALFEELTEMPERATURE_MINIMUM_VALUE	  = "Forecast_RealFeelTemperature_Minimum_Value";
	public static final String FORECAST_REALFEELTEMPERATURE_MINIMUM_UNITTYPE = "Forecast_RealFeelTemperature_Minimum_UnitType";
	public static final String FORECAST_REALFEELTEMPERATURE_MINIMUM_UNIT     = "Forecast_RealFeelTemperature_Minimum_Unit";
	public static final String FORECAST_REALFEELTEMPERATURE_MAXIMUM_VALUE    = "Forecast_RealFeelTemperature_Maximum_Value";
	public static final String FORECAST_REALFEELTEMPERATURE_MAXIMUM_UNITTYPE = "Forecast_RealFeelTemperature_Maximum_UnitType";
	public static final String FORECAST_REALFEELTEMPERATURE_MAXIMUM_UNIT     = "Forecast_RealFeelTemperature_Maximum_Unit";
	public static final String FORECAST_REALFEELTEMPERATURESHADE_MINIMUM_VALUE = "Forecast_RealFeelTemperatureShade_Minimum_Value";
	public static final String FORECAST_REALFEELTEMPERATURESHADE_MINIMUM_UNITTYPE = "Forecast_RealFeelTemperatureShade_Minimum_UnitType";
	public static final String FORECAST_REALFEELTEMPERATURESHADE_MINIMUM_UNIT = "Forecast_RealFeelTemperatureShade_Minimum_Unit";
	public static final String FORECAST_REALFEELTEMPERATURESHADE_MAXIMUM_VALUE = "Forecast_RealFeelTemperatureShade_Maximum_Value";
	public static final String FORECAST_REALFEELTEMPERATURESHADE_MAXIMUM_UNITTYPE = "Forecast_RealFeelTemperatureShade_Maximum_UnitType";
	public static final String FORECAST_REALFEELTEMPERATURESHADE_MAXIMUM_UNIT = "Forecast_RealFeelTemperatureShade_Maximum_Unit";
	/**
	 * HoursOfSun sits outside the Day and Night blocks as a single column, unlike the hours of
	 * rain, snow and ice, which are split by day and night below.
	 */
	public static final String FORECAST_HOURSOFSUN                          = "Forecast_HoursOfSun";
	/**
	 * Heating and cooling degree-day summaries each use the Value, UnitType and Unit triple.
	 */
	public static final String FORECAST_DEGREEDAYSUMMARY_HEATING_VALUE      = "Forecast_DegreeDaySummary_Heating_Value";
	public static final String FORECAST_DEGREEDAYSUMMARY_HEATING_UNITTYPE   = "Forecast_DegreeDaySummary_Heating_UnitType";
	public static final String FORECAST_DEGREEDAYSUMMARY_HEATING_UNIT       = "Forecast_DegreeDaySummary_Heating_Unit";
	public static final String FORECAST_DEGREEDAYSUMMARY_COOLING_VALUE      = "Forecast_DegreeDaySummary_Cooling_Value";
	public static final String FORECAST_DEGREEDAYSUMMARY_COOLING_UNITTYPE   = "Forecast_DegreeDaySummary_Cooling_UnitType";
	public static final String FORECAST_DEGREEDAYSUMMARY_COOLING_UNIT       = "Forecast_DegreeDaySummary_Cooling_Unit";
	/**
	 * The Day block runs to FORECAST_DAY_SHORTPHRASE; every constant in it has a Night twin below
	 * that differs only in the Day segment, 38 pairs in all, so a column added to one half needs
	 * its twin added by hand.
	 */
	public static final String FORECAST_DAY_ICON                            = "Forecast_Day_Icon";
	public static final String FORECAST_DAY_ICONPHRASE                      = "Forecast_Day_IconPhrase";
	/**
	 * Hours of rain, snow, ice and precipitation are four separate columns; nothing here requires
	 * the first three to add up to the fourth.
	 */
	public static final String FORECAST_DAY_HOURSOFRAIN                     = "Forecast_Day_HoursOfRain";
	public static final String FORECAST_DAY_HOURSOFSNOW                     = "Forecast_Day_HoursOfSnow";
	public static final String FORECAST_DAY_HOURSOFICE                      = "Forecast_Day_HoursOfIce";
	public static final String FORECAST_DAY_HOURSOFPRECIPITATION            = "Forecast_Day_HoursOfPrecipitation";
	/**
	 * Five probability columns, one overall and four by kind; their range is not fixed by this
	 * class.
	 */
	public static final String FORECAST_DAY_PRECIPITATIONPROBABILITY        = "Forecast_Day_PrecipitationProbability";
	public static final String FORECAST_DAY_THUNDERSTORMPROBABILITY         = "Forecast_Day_ThunderstormProbability";
	public static final String FORECAST_DAY_RAINPROBABILITY                 = "Forecast_Day_RainProbability";
	public static final String FORECAST_DAY_SNOWPROBABILITY                 = "Forecast_Day_SnowProbability";
	public static final String FORECAST_DAY_ICEPROBABILITY                  = "Forecast_Day_IceProbability";
	/**
	 * Rain, snow, ice and total liquid amounts each follow the Value, UnitType and Unit triple,
	 * twelve columns in all.
	 */
	public static final String FORECAST_DAY_RAIN_VALUE                      = "Forecast_Day_Rain_Value";
	public static final String FORECAST_DAY_RAIN_UNITTYPE                   = "Forecast_Day_Rain_UnitType";
	public static final String FORECAST_DAY_RAIN_UNIT                       = "Forecast_Day_Rain_Unit";
	public static final String FORECAST_DAY_SNOW_VALUE                      = "Forecast_Day_Snow_Value";
	public static final String FORECAST_DAY_SNOW_UNITTYPE                   = "Forecast_Day_Snow_UnitType";
	public static final String FORECAST_DAY_SNOW_UNIT                       = "Forecast_Day_Snow_Unit";
	public static final String FORECAST_DAY_ICE_VALUE                       = "Forecast_Day_Ice_Value";
	public static final String FORECAST_DAY_ICE_UNITTYPE                    = "Forecast_Day_Ice_UnitType";
	public static final String FORECAST_DAY_ICE_UNIT                        = "Forecast_Day_Ice_Unit";
	public static final String FORECAST_DAY_TOTALLIQUID_VALUE               = "Forecast_Day_TotalLiquid_Value";
	public static final String FORECAST_DAY_TOTALLIQUID_UNITTYPE            = "Forecast_Day_TotalLiquid_UnitType";
	public static final String FORECAST_DAY_TOTALLIQUID_UNIT                = "Forecast_Day_TotalLiquid_Unit";
	/**
	 * CloudCover, LongPhrase and ShortPhrase are single columns with no unit split; the short
	 * phrase closes the Day block.
	 */
	public static final String FORECAST_DAY_CLOUDCOVER                      = "Forecast_Day_CloudCover";
	public static final String FORECAST_DAY_LONGPHRASE                      = "Forecast_Day_LongPhrase";
	/**
	 * Wind and wind gust share one layout: a speed triple plus direction as Localized, English and
	 * Degrees, six columns each.
	 */
	public static final String FORECAST_DAY_WIND_SPEED_VALUE                = "Forecast_Day_Wind_Speed_Value";
	public static final String FORECAST_DAY_WIND_SPEED_UNITTYPE             = "Forecast_Day_Wind_Speed_UnitType";
	public static final String FORECAST_DAY_WIND_SPEED_UNIT                 = "Forecast_Day_Wind_Speed_Unit";
	public static final String FORECAST_DAY_WIND_DIRECTION_LOCALIZED        = "Forecast_Day_Wind_Direction_Localized";
	public static final String FORECAST_DAY_WIND_DIRECTION_ENGLISH          = "Forecast_Day_Wind_Direction_English";
	public static final String FORECAST_DAY_WIND_DIRECTION_DEGREES          = "Forecast_Day_Wind_Direction_Degrees";
	public static final String FORECAST_DAY_WINDGUST_SPEED_VALUE            = "Forecast_Day_WindGust_Speed_Value";
	public static final String FORECAST_DAY_WINDGUST_SPEED_UNITTYPE         = "Forecast_Day_WindGust_Speed_UnitType";
	public static final String FORECAST_DAY_WINDGUST_SPEED_UNIT             = "Forecast_Day_WindGust_Speed_Unit";
	public static final String FORECAST_DAY_WINDGUST_DIRECTION_LOCALIZED    = "Forecast_Day_WindGust_Direction_Localized";
	public static final String FORECAST_DAY_WINDGUST_DIRECTION_ENGLISH      = "Forecast_Day_WindGust_Direction_English";
	public static final String FORECAST_DAY_WINDGUST_DIRECTION_DEGREES      = "Forecast_Day_WindGust_Direction_Degrees";
	public static final String FORECAST_DAY_SHORTPHRASE                     = "Forecast_Day_ShortPhrase";
	/**
	 * Night block; its order and names track the Day block above one for one.
	 */
	public static final String FORECAST_NIGHT_ICON                          = "Forecast_Night_Icon";
	public static final String FORECAST_NIGHT_ICONPHRASE                    = "Forecast_Night_IconPhrase";
	public static final String FORECAST_NIGHT_HOURSOFRAIN                   = "Forecast_Night_HoursOfRain";
	public static final String FORECAST_NIGHT_HOURSOFSNOW                   = "Forecast_Night_HoursOfSnow";
	public static final String FORECAST_NIGHT_HOURSOFICE                    = "Forecast_Night_HoursOfIce";
	public static final String FORECAST_NIGHT_HOURSOFPRECIPITATION          = "Forecast_Night_HoursOfPrecipitation";
	public static final String FORECAST_NIGHT_PRECIPITATIONPROBABILITY      = "Forecast_Night_PrecipitationProbability";
	public static final String FORECAST_NIGHT_THUNDERSTORMPROBABILITY       = "Forecast_Night_ThunderstormProbability";
	public static final String FORECAST_NIGHT_RAINPROBABILITY               = "Forecast_Night_RainProbability";
	public static final String FORECAST_NIGHT_SNOWPROBABILITY               = "Forecast_Night_SnowProbability";
	public static final String FORECAST_NIGHT_ICEPROBABILITY                = "Forecast_Night_IceProbability";
	public static final String FORECAST_NIGHT_RAIN_VALUE                    = "Forecast_Night_Rain_Value";
	public static final String FORECAST_NIGHT_RAIN_UNITTYPE                 = "Forecast_Night_Rain_UnitType";
	public static final String FORECAST_NIGHT_RAIN_UNIT                     = "Forecast_Night_Rain_Unit";
	public static final String FORECAST_NIGHT_SNOW_VALUE                    = "Forecast_Night_Snow_Value";
	public static final String FORECAST_NIGHT_SNOW_UNITTYPE                 = "Forecast_Night_Snow_UnitType";
	public static final String FORECAST_NIGHT_SNOW_UNIT                     = "Forecast_Night_Snow_Unit";
	public static final String FORECAST_NIGHT_ICE_VALUE                     = "Forecast_Night_Ice_Value";
	public static final String FORECAST_NIGHT_ICE_UNITTYPE                  = "Forecast_Night_Ice_UnitType";
	public static final String FORECAST_NIGHT_ICE_UNIT                      = "Forecast_Night_Ice_Unit";
	public static final String FORECAST_NIGHT_TOTALLIQUID_VALUE             = "Forecast_Night_TotalLiquid_Value";
	public static final String FORECAST_NIGHT_TOTALLIQUID_UNITTYPE          = "Forecast_Night_TotalLiquid_UnitType";
	public static final String FORECAST_NIGHT_TOTALLIQUID_UNIT              = "Forecast_Night_TotalLiquid_Unit";
	public static final String FORECAST_NIGHT_CLOUDCOVER                    = "Forecast_Night_CloudCover";
	public static final String FORECAST_NIGHT_LONGPHRASE                    = "Forecast_Night_LongPhrase";
	public static final String FORECAST_NIGHT_WIND_SPEED_VALUE              = "Forecast_Night_Wind_Speed_Value";
	public static final String FORECAST_NIGHT_WIND_SPEED_UNITTYPE           = "Forecast_Night_Wind_Speed_UnitType";
	public static final String FORECAST_NIGHT_WIND_SPEED_UNIT               = "Forecast_Night_Wind_Speed_Unit";
	public static final String FORECAST_NIGHT_WIND_DIRECTION_LOCALIZED      = "Forecast_Night_Wind_Direction_Localized";
	public static final String FORECAST_NIGHT_WIND_DIRECTION_ENGLISH        = "Forecast_Night_Wind_Direction_English";
	public static final String FORECAST_NIGHT_WIND_DIRECTION_DEGREES        = "Forecast_Night_Wind_Direction_Degrees";
	public static final String FORECAST_NIGHT_WINDGUST_SPEED_VALUE          = "Forecast_Night_WindGust_Speed_Value";
	public static final String FORECAST_NIGHT_WINDGUST_SPEED_UNITTYPE       = "Forecast_Night_WindGust_Speed_UnitType";
	public static final String FORECAST_NIGHT_WINDGUST_SPEED_UNIT           = "Forecast_Night_WindGust_Speed_Unit";
	public static final String FORECAST_NIGHT_WINDGUST_DIRECTION_LOCALIZED  = "Forecast_Night_WindGust_Direction_Localized";
	public static final String FORECAST_NIGHT_WINDGUST_DIRECTION_ENGLISH    = "Forecast_Night_WindGust_Direction_English";
	public static final String FORECAST_NIGHT_WINDGUST_DIRECTION_DEGREES    = "Forecast_Night_WindGust_Direction_Degrees";
	public static final String FORECAST_NIGHT_SHORTPHRASE                   = "Forecast_Night_ShortPhrase";
	/**
	 * Link and MobileLink have no unit split; the mobile link also has an Imperial variant, as do
	 * the extended links below.
	 */
	public static final String FORECAST_LINK                                = "Forecast_Link";
	public static final String FORECAST_MOBILELINK                          = "Forecast_MobileLink";
	public static final String FORECAST_MOBILELINK_IMPERIAL                 = "Forecast_MobileLink_Imperial";
	/**
	 * These two values don't begin with Forecast_ and use a different word order from their
	 * constant names, so a prefix test on Forecast_ would not match them.
	 */
	public static final String FORECAST_EXTENDED_MOBILELINK_IMPERIAL        = "Extended_forecast_mobile_link_Imperial";
	public static final String FORECAST_EXTENDED_MOBILELINK_METRIC          = "Extended_forecast_mobile_link_Metric";
	public static final String FORECAST_DATA_SOURCE                         = "Forecast_Data_Source";
	public static final String FORECAST_TYPE                                = "Forecast_Type";
	/**
	 * Its value, City_Key, matches City.CITY_KEY rather than taking the Forecast_ prefix, so both
	 * classes name a column with the same string.
	 */
	public static final String CITY_KEY                                     = "City_Key";
	/**
	 * Added like any other constant, it becomes a column automatically; its place at the end
	 * carries no meaning, because reflection does not guarantee field order.
	 */
	public static final String FORECAST_WEATHER_SUMMARY = "Forecast_Weather_Summary";

	/**
	 * Holds 124 names; COLUMN_NAMES is still null while its own initializer runs, so
	 * calculateColumns skips it, and a value repeated in this class would appear twice, since
	 * nothing removes duplicates.
	 */
	public static final String[] COLUMN_NAMES              = calculateColumns(Forecast.class);
	
}
