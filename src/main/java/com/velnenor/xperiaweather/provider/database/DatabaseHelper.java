/*
 * Defines and builds the SQLite schema of the app's weather database. It creates a cities table,
 * tables for current conditions, forecasts and alerts that hold a city key, a stats table, and two
 * triggers on cities. The Android SQLiteOpenHelper base class opens the file lazily and calls
 * onCreate once, when the file is new; onCreate runs each table builder and then the triggers.
 * onUpgrade is the hook for a stored version below DB_VERSION. No foreign keys join the tables:
 * rows relate only through matching city key text, and almost every measurement is a TEXT column.
 */
package com.velnenor.xperiaweather.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for creating and handling the weather data SQLite database.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    /** Current version of the weather data model. */
    private static final int DB_VERSION = 1;

    /** The name of the SQLite database. */
    private static final String DATABASE_NAME = "weathers.db";

    /**
     * Constructor for the SQLiteHelper.
     *
     * @param context the context used by the helper with which the helper can access the resources
     *                of the application.
     */
    public DatabaseHelper(final Context context) {
        // Passing null as the cursor factory selects the default cursor type. The database file is
        // neither opened nor created here: the base class does that on the first
        // getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade can
        // run. The version passed must be at least 1, and it is compared with the version stored
        // in the file to decide which callback fires. With DB_VERSION at 1, a fresh file goes
        // through onCreate, and an existing version-1 file goes through neither.
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the file holds no schema yet, that is, stored version 0. The base class wraps
     * this call in a transaction and records DB_VERSION only after it returns. If any statement
     * below throws, every table and trigger made so far is rolled back, and the next open retries
     * creation from scratch. Every builder uses plain CREATE TABLE without IF NOT EXISTS, so none
     * of them may run against a database that already holds these tables.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Cities comes first. The rows of every other table point to a city only through the text
        // of City_Key, and the triggers created at the end of this method are attached to this
        // table.
        createCitiesTable(db);
        // Conditions, forecasts and alerts each carry a city key column holding the same text as
        // cities.City_Key, but without a REFERENCES clause. SQLite therefore neither checks that
        // the city exists nor removes these rows when their city is deleted.
        createCurrentConditionTable(db);
        // Unlike conditions, forecasts get their own _id key because their city key column is not
        // unique, so many rows may share one city.
        createForecastsTable(db);
        // Alerts likewise get a separate _id key, since one city key can appear on any number of
        // alert rows.
        createAlertsTable(db);
        // The stats table holds caller, URI and query text rather than weather values. It is still
        // created here because all tables must exist before the base class marks the file with
        // DB_VERSION.
        createStatsTable(db);
        // Triggers come last because each CREATE TRIGGER names the cities table, which SQLite
        // requires to exist at that point. Moving this call above createCitiesTable makes onCreate
        // throw and roll back.
        createTriggers(db);
    }

    /**
     * The base class calls this only when the stored version is lower than DB_VERSION, inside a
     * transaction, and stores DB_VERSION afterwards. The body runs no statements, so raising
     * DB_VERSION on its own marks an existing file as upgraded while leaving its tables and
     * triggers exactly as onCreate made them.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Creates the cities table.
     *
     * @param db the {@link SQLiteDatabase} to create the tables in.
     */
    private void createCitiesTable(final SQLiteDatabase db) {
        // City_Key is a TEXT primary key, so SQLite keeps it as a unique index beside the rowid. A
        // second insert with an existing key fails with a constraint error unless the caller picks
        // a conflict mode such as replace. City_IsCurrentLocation defaults to 0, so a row inserted
        // without it is not a current location and does not fire the insert trigger. Latitude,
        // longitude and elevation are TEXT, so SQL comparisons on them are textual: '10.5' sorts
        // before '9.2'.
        final String createTableSlq =
                "CREATE TABLE cities"
                        + "(City_Key TEXT PRIMARY KEY NOT NULL,"
                        + "City_IsCurrentLocation INTEGER DEFAULT 0,"
                        + "City_LocalizedName TEXT,"
                        + "City_EnglishName TEXT,"
                        + "City_Rank INTEGER,"
                        + "City_Type TEXT,"
                        + "City_Version TEXT,"
                        + "City_IsAlias INTEGER,"
                        + "City_PrimaryPostalCode TEXT,"
                        + "City_Region_ID TEXT,"
                        + "City_Region_LocalizedName TEXT,"
                        + "City_Region_EnglishName TEXT,"
                        + "City_Country_ID TEXT,"
                        + "City_Country_LocalizedName TEXT,"
                        + "City_Country_EnglishName TEXT,"
                        + "City_AdministrativeArea_ID TEXT,"
                        + "City_AdministrativeArea_LocalizedName TEXT,"
                        + "City_AdministrativeArea_EnglishName TEXT,"
                        + "City_AdministrativeArea_Level INTEGER,"
                        + "City_AdministrativeArea_LocalizedType TEXT,"
                        + "City_AdministrativeArea_EnglishType TEXT,"
                        + "City_AdministrativeArea_CountryID TEXT,"
                        + "City_TimeZone_Code TEXT,"
                        + "City_TimeZone_Name TEXT,"
                        + "City_TimeZone_GmtOffset TEXT,"
                        + "City_TimeZone_IsDaylightSaving INTEGER,"
                        + "City_TimeZone_NextOffsetChange TEXT,"
                        + "City_GeoPosition_Latitude TEXT,"
                        + "City_GeoPosition_Longitude TEXT,"
                        + "City_GeoPosition_Elevation_Metric_Value TEXT,"
                        + "City_GeoPosition_Elevation_Metric_Unit TEXT,"
                        + "City_GeoPosition_Elevation_Metric_UnitType"
                        + " TEXT,"
                        + "City_GeoPosition_Elevation_Imperial_Value"
                        + " TEXT,"
                        + "City_GeoPosition_Elevation_Imperial_Unit"
                        + " TEXT,"
                        + "City_GeoPosition_Elevation_Imperial_UnitType"
                        + " TEXT,"
                        + "City_ParentCity_Key TEXT, "
                        + "City_ParentCity_LocalizedName TEXT, "
                        + "City_ParentCity_EnglishName TEXT, "
                        + "City_Data_Source TEXT, "
                        + "City_Added_Through TEXT"
                        + ")";
        // execSQL runs this single non-query statement and returns nothing; an SQL error surfaces
        // as an SQLException, which aborts onCreate and its transaction.
        db.execSQL(createTableSlq);
    }

    /**
     * Creates the conditions table.
     *
     * @param db the {@link SQLiteDatabase} to create the tables in.
     */
    private void createCurrentConditionTable(final SQLiteDatabase db) {
        // Condition_City_Key is the primary key, so the table holds at most one current-condition
        // row per city key. A plain insert of a fresh reading for a city already present fails on
        // the duplicate key, so it needs an update or a replace. Each measured quantity is spread
        // over six TEXT columns, Unit, UnitType and Value for both Imperial and Metric, and a
        // reader must convert Value itself before any numeric use. Where a name is split across
        // two literals, the leading space in " TEXT," keeps the name and type apart.
        final String createTableSlq =
                "CREATE TABLE conditions"
                        + "(Condition_City_Key TEXT PRIMARY KEY NOT NULL,"
                        + "Condition_ApparentTemperature_Imperial_Unit TEXT,"
                        + "Condition_ApparentTemperature_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_ApparentTemperature_Imperial_Value TEXT,"
                        + "Condition_ApparentTemperature_Metric_Unit TEXT,"
                        + "Condition_ApparentTemperature_Metric_UnitType TEXT,"
                        + "Condition_ApparentTemperature_Metric_Value TEXT,"
                        + "Condition_Ceiling_Imperial_Unit TEXT,"
                        + "Condition_Ceiling_Imperial_UnitType TEXT,"
                        + "Condition_Ceiling_Imperial_Value TEXT,"
                        + "Condition_Ceiling_Metric_Unit TEXT,"
                        + "Condition_Ceiling_Metric_UnitType TEXT,"
                        + "Condition_Ceiling_Metric_Value TEXT,"
                        + "Condition_CloudCover TEXT,"
                        + "Condition_DewPoint_Imperial_Unit TEXT,"
                        + "Condition_DewPoint_Imperial_UnitType TEXT,"
                        + "Condition_DewPoint_Imperial_Value TEXT,"
                        + "Condition_DewPoint_Metric_Unit TEXT,"
                        + "Condition_DewPoint_Metric_UnitType TEXT,"
                        + "Condition_DewPoint_Metric_Value TEXT,"
                        + "Condition_EpochTime TEXT,"
                        + "Condition_IsDayTime TEXT,"
                        + "Condition_Link TEXT,"
                        + "Condition_LocalObservationDateTime TEXT,"
                        + "Condition_MobileLink TEXT,"
                        + "Condition_ObstructionsToVisibility TEXT,"
                        + "Condition_Past24HourTemperatureDeparture_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_Past24HourTemperatureDeparture_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_Past24HourTemperatureDeparture_Imperial_Value"
                        + " TEXT,"
                        + "Condition_Past24HourTemperatureDeparture_Metric_Unit"
                        + " TEXT,"
                        + "Condition_Past24HourTemperatureDeparture_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_Past24HourTemperatureDeparture_Metric_Value"
                        + " TEXT,"
                        + "Condition_Precip1hr_Imperial_Unit TEXT,"
                        + "Condition_Precip1hr_Imperial_UnitType TEXT,"
                        + "Condition_Precip1hr_Imperial_Value TEXT,"
                        + "Condition_Precip1hr_Metric_Unit TEXT,"
                        + "Condition_Precip1hr_Metric_UnitType TEXT,"
                        + "Condition_Precip1hr_Metric_Value TEXT,"
                        + "Condition_PrecipitationSummary_Past12Hours_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past12Hours_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past12Hours_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past12Hours_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past12Hours_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past12Hours_Metric_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past18Hours_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past18Hours_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past18Hours_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past18Hours_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past18Hours_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past18Hours_Metric_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past24Hours_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past24Hours_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past24Hours_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past24Hours_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past24Hours_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past24Hours_Metric_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past3Hours_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past3Hours_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past3Hours_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past3Hours_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past3Hours_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past3Hours_Metric_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past6Hours_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past6Hours_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past6Hours_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past6Hours_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past6Hours_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past6Hours_Metric_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past9Hours_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past9Hours_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past9Hours_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past9Hours_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past9Hours_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Past9Hours_Metric_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_PastHour_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_PastHour_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_PastHour_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_PastHour_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_PastHour_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_PastHour_Metric_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Precipitation_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Precipitation_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Precipitation_Imperial_Value"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Precipitation_Metric_Unit"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Precipitation_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_PrecipitationSummary_Precipitation_Metric_Value"
                        + " TEXT,"
                        + "Condition_PressureTendency_Code TEXT,"
                        + "Condition_PressureTendency_LocalizedText TEXT,"
                        + "Condition_Pressure_Imperial_Unit TEXT,"
                        + "Condition_Pressure_Imperial_UnitType TEXT,"
                        + "Condition_Pressure_Imperial_Value TEXT,"
                        + "Condition_Pressure_Metric_Unit TEXT,"
                        + "Condition_Pressure_Metric_UnitType TEXT,"
                        + "Condition_Pressure_Metric_Value TEXT,"
                        + "Condition_RealFeelTemperatureShade_Imperial_Unit"
                        + " TEXT,"
                        + "Condition_RealFeelTemperatureShade_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_RealFeelTemperatureShade_Imperial_Value"
                        + " TEXT,"
                        + "Condition_RealFeelTemperatureShade_Metric_Unit"
                        + " TEXT,"
                        + "Condition_RealFeelTemperatureShade_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_RealFeelTemperatureShade_Metric_Value"
                        + " TEXT,"
                        + "Condition_RealFeelTemperature_Imperial_Unit TEXT,"
                        + "Condition_RealFeelTemperature_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_RealFeelTemperature_Imperial_Value TEXT,"
                        + "Condition_RealFeelTemperature_Metric_Unit TEXT,"
                        + "Condition_RealFeelTemperature_Metric_UnitType TEXT,"
                        + "Condition_RealFeelTemperature_Metric_Value TEXT,"
                        + "Condition_RelativeHumidity TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Maximum_Imperial_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Maximum_Imperial_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Maximum_Imperial_Value TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Maximum_Metric_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Maximum_Metric_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Maximum_Metric_Value TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Minimum_Imperial_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Minimum_Imperial_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Minimum_Imperial_Value TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Minimum_Metric_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Minimum_Metric_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past12HourRange_Minimum_Metric_Value TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Maximum_Imperial_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Maximum_Imperial_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Maximum_Imperial_Value TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Maximum_Metric_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Maximum_Metric_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Maximum_Metric_Value TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Minimum_Imperial_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Minimum_Imperial_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Minimum_Imperial_Value TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Minimum_Metric_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Minimum_Metric_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past24HourRange_Minimum_Metric_Value TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Maximum_Imperial_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Maximum_Imperial_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Maximum_Imperial_Value TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Maximum_Metric_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Maximum_Metric_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Maximum_Metric_Value TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Minimum_Imperial_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Minimum_Imperial_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Minimum_Imperial_Value TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Minimum_Metric_Unit TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Minimum_Metric_UnitType TEXT,"
                        + "Condition_TemperatureSummary_Past6HourRange_Minimum_Metric_Value TEXT,"
                        + "Condition_Temperature_Imperial_Unit TEXT,"
                        + "Condition_Temperature_Imperial_UnitType TEXT,"
                        + "Condition_Temperature_Imperial_Value TEXT,"
                        + "Condition_Temperature_Metric_Unit TEXT,"
                        + "Condition_Temperature_Metric_UnitType TEXT,"
                        + "Condition_Temperature_Metric_Value TEXT,"
                        + "Condition_UVIndex TEXT,"
                        + "Condition_UVIndexText TEXT,"
                        + "Condition_Visibility_Imperial_Unit TEXT,"
                        + "Condition_Visibility_Imperial_UnitType TEXT,"
                        + "Condition_Visibility_Imperial_Value TEXT,"
                        + "Condition_Visibility_Metric_Unit TEXT,"
                        + "Condition_Visibility_Metric_UnitType TEXT,"
                        + "Condition_Visibility_Metric_Value TEXT,"
                        + "Condition_WeatherIcon TEXT,"
                        + "Condition_WeatherText TEXT,"
                        + "Condition_WetBulbTemperature_Imperial_Unit TEXT,"
                        + "Condition_WetBulbTemperature_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_WetBulbTemperature_Imperial_Value TEXT,"
                        + "Condition_WetBulbTemperature_Metric_Unit TEXT,"
                        + "Condition_WetBulbTemperature_Metric_UnitType TEXT,"
                        + "Condition_WetBulbTemperature_Metric_Value TEXT,"
                        + "Condition_WindChillTemperature_Imperial_Unit TEXT,"
                        + "Condition_WindChillTemperature_Imperial_UnitType"
                        + " TEXT,"
                        + "Condition_WindChillTemperature_Imperial_Value TEXT,"
                        + "Condition_WindChillTemperature_Metric_Unit TEXT,"
                        + "Condition_WindChillTemperature_Metric_UnitType"
                        + " TEXT,"
                        + "Condition_WindChillTemperature_Metric_Value TEXT,"
                        + "Condition_WindGust_Speed_Imperial_Unit TEXT,"
                        + "Condition_WindGust_Speed_Imperial_UnitType TEXT,"
                        + "Condition_WindGust_Speed_Imperial_Value TEXT,"
                        + "Condition_WindGust_Speed_Metric_Unit TEXT,"
                        + "Condition_WindGust_Speed_Metric_UnitType TEXT,"
                        + "Condition_WindGust_Speed_Metric_Value TEXT,"
                        + "Condition_Wind_Direction_Degrees TEXT,"
                        + "Condition_Wind_Direction_English TEXT,"
                        + "Condition_Wind_Direction_Localized TEXT,"
                        + "Condition_Wind_Speed_Imperial_Unit TEXT,"
                        + "Condition_Wind_Speed_Imperial_UnitType TEXT,"
                        + "Condition_Wind_Speed_Imperial_Value TEXT,"
                        + "Condition_Wind_Speed_Metric_Unit TEXT,"
                        + "Condition_Wind_Speed_Metric_UnitType TEXT,"
                        + "Condition_Wind_Speed_Metric_Value TEXT,"
                        + "Condition_Data_Source TEXT"
                        + ")";
        // Building the string above does no checking. A missing comma or space in the
        // concatenation surfaces here as an SQLException, while a misspelt column name is accepted
        // and only fails later in queries that use the expected name.
        db.execSQL(createTableSlq);
    }

    /**
     * Creates the forecasts table.
     *
     * @param db the {@link SQLiteDatabase} to create the tables in.
     */
    private void createForecastsTable(final SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, an alias for the rowid whose values SQLite
        // never reuses, tracked in the internal sqlite_sequence table. After rows 1 to 5 are
        // deleted, the next insert still gets 6. City_Key here is neither unique nor NOT NULL, so
        // a city can own many forecast rows and a row may have no city at all. Nothing in the
        // schema stops two rows with the same city, type and date. Temperatures carry one
        // Unit/UnitType/Value group plus separate _Imperial value columns near the end.
        final String createTableSlq =
                "CREATE TABLE forecasts"
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "City_Key TEXT,"
                        + "Forecast_Type TEXT,"
                        + "Forecast_Day_CloudCover TEXT,"
                        + "Forecast_Day_HoursOfIce TEXT,"
                        + "Forecast_Day_HoursOfPrecipitation TEXT,"
                        + "Forecast_Day_HoursOfRain TEXT,"
                        + "Forecast_Day_HoursOfSnow TEXT,"
                        + "Forecast_Day_IceProbability TEXT,"
                        + "Forecast_Day_Icon TEXT,"
                        + "Forecast_Day_IconPhrase TEXT,"
                        + "Forecast_Day_LongPhrase TEXT,"
                        + "Forecast_Day_PrecipitationProbability TEXT,"
                        + "Forecast_Day_RainProbability TEXT,"
                        + "Forecast_Day_ShortPhrase TEXT,"
                        + "Forecast_Day_SnowProbability TEXT,"
                        + "Forecast_Day_ThunderstormProbability TEXT,"
                        + "Forecast_Date TEXT,"
                        + "Forecast_EpochDate TEXT,"
                        + "Forecast_HoursOfSun TEXT,"
                        + "Forecast_Link TEXT,"
                        + "Forecast_MobileLink TEXT,"
                        + "Forecast_Moon_Age TEXT,"
                        + "Forecast_Moon_EpochRise TEXT,"
                        + "Forecast_Moon_EpochSet TEXT,"
                        + "Forecast_Moon_Phase TEXT,"
                        + "Forecast_Moon_Rise TEXT,"
                        + "Forecast_Moon_Set TEXT,"
                        + "Forecast_Night_CloudCover TEXT,"
                        + "Forecast_Night_HoursOfIce TEXT,"
                        + "Forecast_Night_HoursOfPrecipitation TEXT,"
                        + "Forecast_Night_HoursOfRain TEXT,"
                        + "Forecast_Night_HoursOfSnow TEXT,"
                        + "Forecast_Night_IceProbability TEXT,"
                        + "Forecast_Night_Icon TEXT,"
                        + "Forecast_Night_IconPhrase TEXT,"
                        + "Forecast_Night_LongPhrase TEXT,"
                        + "Forecast_Night_PrecipitationProbability TEXT,"
                        + "Forecast_Night_RainProbability TEXT,"
                        + "Forecast_Night_ShortPhrase TEXT,"
                        + "Forecast_Night_SnowProbability TEXT,"
                        + "Forecast_Night_ThunderstormProbability TEXT,"
                        + "Forecast_Sun_EpochRise TEXT,"
                        + "Forecast_Sun_EpochSet TEXT,"
                        + "Forecast_Sun_Rise TEXT,"
                        + "Forecast_Sun_Set TEXT,"
                        + "Forecast_Temperature_Maximum_Unit TEXT,"
                        + "Forecast_Temperature_Maximum_UnitType TEXT,"
                        + "Forecast_Temperature_Maximum_Value TEXT,"
                        + "Forecast_Temperature_Minimum_Unit TEXT,"
                        + "Forecast_Temperature_Minimum_UnitType TEXT,"
                        + "Forecast_Temperature_Minimum_Value TEXT,"
                        + "Forecast_Night_TotalLiquid_Unit TEXT,"
                        + "Forecast_Night_TotalLiquid_UnitType TEXT,"
                        + "Forecast_Night_TotalLiquid_Value TEXT,"
                        + "Forecast_Night_WindGust_Direction_Degrees TEXT,"
                        + "Forecast_Night_WindGust_Direction_English TEXT,"
                        + "Forecast_Night_WindGust_Direction_Localized TEXT,"
                        + "Forecast_Night_WindGust_Speed_Unit TEXT,"
                        + "Forecast_Night_WindGust_Speed_UnitType TEXT,"
                        + "Forecast_Night_WindGust_Speed_Value TEXT,"
                        + "Forecast_Night_Wind_Direction_Degrees TEXT,"
                        + "Forecast_Night_Wind_Direction_English TEXT,"
                        + "Forecast_Night_Wind_Direction_Localized TEXT,"
                        + "Forecast_Night_Wind_Speed_Unit TEXT,"
                        + "Forecast_Night_Wind_Speed_UnitType TEXT,"
                        + "Forecast_Night_Wind_Speed_Value TEXT,"
                        + "Forecast_RealFeelTemperatureShade_Maximum_Unit TEXT,"
                        + "Forecast_RealFeelTemperatureShade_Maximum_UnitType TEXT,"
                        + "Forecast_RealFeelTemperatureShade_Maximum_Value TEXT,"
                        + "Forecast_RealFeelTemperatureShade_Minimum_Unit TEXT,"
                        + "Forecast_RealFeelTemperatureShade_Minimum_UnitType TEXT,"
                        + "Forecast_RealFeelTemperatureShade_Minimum_Value TEXT,"
                        + "Forecast_RealFeelTemperature_Maximum_Unit TEXT,"
                        + "Forecast_RealFeelTemperature_Maximum_UnitType"
                        + " TEXT,"
                        + "Forecast_RealFeelTemperature_Maximum_Value"
                        + " TEXT,"
                        + "Forecast_RealFeelTemperature_Minimum_Unit TEXT,"
                        + "Forecast_RealFeelTemperature_Minimum_UnitType"
                        + " TEXT,"
                        + "Forecast_RealFeelTemperature_Minimum_Value"
                        + " TEXT,"
                        + "Forecast_Night_Snow_Unit TEXT,"
                        + "Forecast_Night_Snow_UnitType TEXT,"
                        + "Forecast_Night_Snow_Value TEXT,"
                        + "Forecast_Night_Rain_Unit TEXT,"
                        + "Forecast_Night_Rain_UnitType TEXT,"
                        + "Forecast_Night_Rain_Value TEXT,"
                        + "Forecast_Night_Ice_Unit TEXT,"
                        + "Forecast_Night_Ice_UnitType TEXT,"
                        + "Forecast_Night_Ice_Value TEXT,"
                        + "Forecast_Day_TotalLiquid_Unit TEXT,"
                        + "Forecast_Day_TotalLiquid_UnitType TEXT,"
                        + "Forecast_Day_TotalLiquid_Value TEXT,"
                        + "Forecast_Day_WindGust_Direction_Degrees TEXT,"
                        + "Forecast_Day_WindGust_Direction_English TEXT,"
                        + "Forecast_Day_WindGust_Direction_Localized TEXT,"
                        + "Forecast_Day_WindGust_Speed_Unit TEXT,"
                        + "Forecast_Day_WindGust_Speed_UnitType TEXT,"
                        + "Forecast_Day_WindGust_Speed_Value TEXT,"
                        + "Forecast_Day_Wind_Direction_Degrees TEXT,"
                        + "Forecast_Day_Wind_Direction_English TEXT,"
                        + "Forecast_Day_Wind_Direction_Localized TEXT,"
                        + "Forecast_Day_Wind_Speed_Unit TEXT,"
                        + "Forecast_Day_Wind_Speed_UnitType TEXT,"
                        + "Forecast_Day_Wind_Speed_Value TEXT,"
                        + "Forecast_DegreeDaySummary_Cooling_Unit TEXT,"
                        + "Forecast_DegreeDaySummary_Cooling_UnitType TEXT,"
                        + "Forecast_DegreeDaySummary_Cooling_Value TEXT,"
                        + "Forecast_DegreeDaySummary_Heating_Unit TEXT,"
                        + "Forecast_DegreeDaySummary_Heating_UnitType TEXT,"
                        + "Forecast_DegreeDaySummary_Heating_Value TEXT,"
                        + "Forecast_Day_Snow_Unit TEXT,"
                        + "Forecast_Day_Snow_UnitType TEXT,"
                        + "Forecast_Day_Snow_Value TEXT,"
                        + "Forecast_Day_Rain_Unit TEXT,"
                        + "Forecast_Day_Rain_UnitType TEXT,"
                        + "Forecast_Day_Rain_Value TEXT,"
                        + "Forecast_Day_Ice_Unit TEXT,"
                        + "Forecast_Day_Ice_UnitType TEXT,"
                        + "Forecast_Data_Source TEXT,"
                        + "Forecast_Day_Ice_Value TEXT,"
                        + "Forecast_MobileLink_Imperial TEXT,"
                        + "Extended_forecast_mobile_link_Metric TEXT,"
                        + "Extended_forecast_mobile_link_Imperial TEXT,"
                        + "Forecast_Temperature_Maximum_Value_Imperial TEXT,"
                        + "Forecast_Temperature_Minimum_Value_Imperial TEXT, "
                        + "Forecast_Weather_Summary TEXT"
                        + ")";
        // Column order in this statement fixes each column's index in a SELECT * cursor. Moving a
        // column, such as Forecast_Data_Source between the Day_Ice unit type and value columns,
        // changes the index of every column after it.
        db.execSQL(createTableSlq);
    }

    /**
     * Creates the alerts table.
     *
     * @param db the {@link SQLiteDatabase} to create the tables in.
     */
    private void createAlertsTable(final SQLiteDatabase db) {
        // Unlike forecasts, this table requires a city key (Alert_City_Key NOT NULL), so an insert
        // without one fails. Alert_Priority is INTEGER, so ORDER BY on it is numeric, putting 2
        // before 10, whereas the TEXT columns elsewhere compare as strings, putting '10' before
        // '2'. Nothing makes Alert_AlertID unique, so the same alert stored twice yields two rows
        // with different _id values.
        final String createTableSlq =
                "CREATE TABLE alerts"
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "Alert_City_Key TEXT NOT NULL,"
                        + "Alert_DateTime TEXT,"
                        + "Alert_AlertID TEXT,"
                        + "Alert_Description_Localized TEXT,"
                        + "Alert_Description_English TEXT,"
                        + "Alert_Category TEXT,"
                        + "Alert_Priority INTEGER,"
                        + "Alert_Type TEXT,"
                        + "Alert_TypeID TEXT,"
                        + "Alert_Class TEXT,"
                        + "Alert_Level TEXT,"
                        + "Alert_Source TEXT,"
                        + "Alert_SourceId TEXT,"
                        + "Alert_Disclaimer TEXT,"
                        + "Alert_CountryCode TEXT,"
                        + "Alert_Data_Source TEXT,"
                        + "Alert_MobileLink TEXT,"
                        + "Alert_Link TEXT"
                        + ")";
        // Same single-statement call as the other builders. Alerts has no link to the cities table
        // at the schema level, so only the triggers depend on where this runs relative to cities.
        db.execSQL(createTableSlq);
    }

    /**
     * Creates the stats table.
     *
     * @param db the {@link SQLiteDatabase} to create the tables in.
     */
    private void createStatsTable(final SQLiteDatabase db) {
        // Each row holds a non-null city key, the caller package, a URI, SQL text, a projection, a
        // use count and a last-use time. NumberOfUsages starts at 1 when an insert omits it, so
        // recording a first use needs only the other columns; raising the count later takes an
        // update. City_Key is not unique, so one city can have several stats rows.
        // LastUsedTimestamp has no default and stays null when an insert leaves it out, and being
        // INTEGER it orders numerically.
        final String createTableSlq =
                "CREATE TABLE stats"
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "City_Key TEXT NOT NULL,"
                        + "CallersPackagename TEXT,"
                        + "UsedUri TEXT,"
                        + "SQLStatement TEXT,"
                        + "Projection TEXT,"
                        + "NumberOfUsages INTEGER DEFAULT 1,"
                        + "LastUsedTimestamp INTEGER)";
        // The closing parenthesis is part of the last literal above, so the statement is complete.
        // This call creates the final table before the triggers are attached to cities.
        db.execSQL(createTableSlq);
    }

    /**
     * Creates the set of triggers needed for handling the data in the database.
     *
     * @param db the {@link SQLiteDatabase} to create the triggers in.
     */
    private void createTriggers(final SQLiteDatabase db) {

        // Trigger for updating all other current location cities to false when a new one is added.
        // This is to ensure that only the latest current location is marked as such.
        final String createTriggerCurrentLocationsOnInsert =
                "CREATE TRIGGER "
                        + "set_current_locations_on_insert_trigger"
                        + " BEFORE INSERT ON "
                        + "cities" + " "
                        + " FOR EACH ROW WHEN new." + "City_IsCurrentLocation" + " = 1 "
                        + " BEGIN "
                        + "   UPDATE " + "cities"
                        + " SET " + "City_IsCurrentLocation" + " = 0"
                        + " WHERE " + "City_IsCurrentLocation" + " = 1"
                        + " AND " + "City_Key" + "!= new." + "City_Key"
                        + "; "
                        + " END;";
        // Fires once per inserted row, before the row is written, and only when that row's flag is
        // 1. Worked case: A is flagged 1 and B is 0; inserting C with flag 1 first sets A to 0,
        // then writes C, leaving only C flagged. The != new.City_Key test leaves any row sharing
        // the new key untouched. If the insert then fails, for instance on a duplicate key in the
        // default abort mode, the trigger's update is rolled back with the statement.
        db.execSQL(createTriggerCurrentLocationsOnInsert);

        // Trigger for updating all other current location cities to false when one is set as such.
        // This is to ensure that only the latest current location is marked as such.
        final String createTriggerCurrentLocationsOnUpdate =
                "CREATE TRIGGER "
                        + "set_current_locations_on_update_trigger"
                        + " BEFORE UPDATE OF " + "City_isCurrentLocation"
                        + " ON "
                        + "cities" + " "
                        + " FOR EACH ROW WHEN new." + "City_IsCurrentLocation" + " = 1 "
                        + " BEGIN "
                        + "   UPDATE " + "cities"
                        + " SET " + "City_IsCurrentLocation" + " = 0"
                        + " WHERE " + "City_IsCurrentLocation" + " = 1"
                        + " AND " + "City_Key" + "!= new." + "City_Key"
                        + "; "
                        + " END;";
        // The column is written City_isCurrentLocation here, which SQLite matches to
        // City_IsCurrentLocation because identifiers are case-insensitive. The trigger fires only
        // for UPDATEs whose SET list names that column and only for rows whose new value is 1;
        // updates to other columns never clear flags. Example: with A at 1 and B at 0, setting B's
        // flag to 1 first sets A to 0, then B to 1. Its inner UPDATE writes 0, so even a re-fire
        // would fail the WHEN test. Neither trigger covers DELETE, so removing the only flagged
        // city leaves none flagged.
        db.execSQL(createTriggerCurrentLocationsOnUpdate);
    }
}
