/*
 * Defines the column names of a city record, one static final String per column, and derives
 * COLUMN_NAMES from them through DataItem.calculateColumns. The names join segments with
 * underscores, such as City_GeoPosition_Elevation_Metric_Value, giving one flat column per value.
 * Because the array is built by reflection over the declared fields, adding, renaming or removing
 * a constant here changes COLUMN_NAMES with no other edit in this class.
 */
package provider.model.schema;

public class City extends DataItem {

	/**
	 * Forecast.CITY_KEY holds this same string, City_Key, so changing it here alone leaves the two
	 * classes naming different columns.
	 */
	public final static String CITY_KEY                               = "City_Key";
	public final static String CITY_ENGLISHNAME                       = "City_EnglishName";
	public final static String CITY_LOCALIZEDNAME                     = "City_LocalizedName";
	public final static String CITY_PRIMARYPOSTALCODE                 = "City_PrimaryPostalCode";
	public final static String CITY_RANK                              = "City_Rank";
	public final static String CITY_VERSION                           = "City_Version";
	/**
	 * Latitude and longitude are separate columns; the elevation figures under the same
	 * GeoPosition segment are declared further down.
	 */
	public static final String CITY_GEOPOSITION_LATITUDE              = "City_GeoPosition_Latitude";
	public static final String CITY_GEOPOSITION_LONGITUDE             = "City_GeoPosition_Longitude";
	public static final String CITY_ADMINISTRATIVEAREA_ID             = "City_AdministrativeArea_ID";
	public static final String CITY_ADMINISTRATIVEAREA_ENGLISHTYPE    = "City_AdministrativeArea_EnglishType";
	public static final String CITY_ADMINISTRATIVEAREA_LEVEL          = "City_AdministrativeArea_Level";
	public static final String CITY_ADMINISTRATIVEAREA_ENGLISHNAME    = "City_AdministrativeArea_EnglishName";
	public static final String CITY_ADMINISTRATIVEAREA_COUNTRYID      = "City_AdministrativeArea_CountryID";
	public static final String CITY_ADMINISTRATIVEAREA_LOCALIZEDTYPE  = "City_AdministrativeArea_LocalizedType";
	public static final String CITY_ADMINISTRATIVEAREA_LOCALIZEDNAME  = "City_AdministrativeArea_LocalizedName";
	public static final String CITY_ISCURRENTLOCATION                 = "City_IsCurrentLocation";
	public static final String CITY_DATA_SOURCE                       = "City_Data_Source";
	public static final String CITY_ADDED_THROUGH                     = "City_Added_Through";
	public static final String CITY_COUNTRY_LOCALIZEDNAME             = "City_Country_LocalizedName";
	public static final String CITY_COUNTRY_ENGLISHNAME               = "City_Country_EnglishName";
	public static final String CITY_PARENTCITY_LOCALIZEDNAME          = "City_ParentCity_LocalizedName";
	public static final String CITY_PARENTCITY_KEY                    = "City_ParentCity_Key";
	public static final String CITY_PARENTCITY_ENGLISHNAME            = "City_ParentCity_EnglishName";
	/**
	 * Elevation appears twice, Imperial and Metric, each as Value, UnitType and Unit; the metric
	 * Unit constant sits lower in the class, which changes nothing, since getDeclaredFields gives
	 * no ordering guarantee and declaration order does not decide the array order.
	 */
	public static final String CITY_GEOPOSITION_ELEVATION_IMPERIAL_VALUE    = "City_GeoPosition_Elevation_Imperial_Value";
	public static final String CITY_GEOPOSITION_ELEVATION_IMPERIAL_UNITTYPE = "City_GeoPosition_Elevation_Imperial_UnitType";
	public static final String CITY_GEOPOSITION_ELEVATION_IMPERIAL_UNIT     = "City_GeoPosition_Elevation_Imperial_Unit";
	public static final String CITY_GEOPOSITION_ELEVATION_METRIC_VALUE      = "City_GeoPosition_Elevation_Metric_Value";
	public static final String CITY_GEOPOSITION_ELEVATION_METRIC_UNITTYPE   = "City_GeoPosition_Elevation_Metric_UnitType";
	public static final String CITY_REGION_LOCALIZEDNAME              = "City_Region_LocalizedName";
	public static final String CITY_REGION_ENGLISHNAME               = "City_Region_EnglishName";
	public static final String CITY_REGION_ID                         = "City_Region_ID";
	public static final String CITY_ISALIAS                           = "City_IsAlias";
	public static final String CITY_GEOPOSITION_ELEVATION_METRIC_UNIT = "City_GeoPosition_Elevation_Metric_Unit";
	public static final String CITY_COUNTRY_ID                        = "City_Country_ID";
	public static final String CITY_TYPE                              = "City_Type";
	/**
	 * Five time-zone columns; all are plain strings here, so nothing in this class fixes the type
	 * or format of the offset values.
	 */
	public static final String CITY_TIMEZONE_CODE                     = "City_TimeZone_Code";
	public static final String CITY_TIMEZONE_NAME                     = "City_TimeZone_Name";
	public static final String CITY_TIMEZONE_GMTOFFSET                = "City_TimeZone_GmtOffset";
	public static final String CITY_TIMEZONE_ISDAYLIGHTSAVING         = "City_TimeZone_IsDaylightSaving";
	public static final String CITY_TIMEZONE_NEXTOFFSETCHANGE         = "City_TimeZone_NextOffsetChange";

	/**
	 * Collects the 40 constant values above; this field is static too but still null when read
	 * during its own initialization, so it never lists itself.
	 */
	public static final String[] COLUMN_NAMES = calculateColumns(City.class);

}
