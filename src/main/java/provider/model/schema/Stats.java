/*
 * Six column-name strings held in an abstract class that, unlike Alert, City and Forecast, doesn't
 * extend DataItem and builds no COLUMN_NAMES array; none of its values carries a Stats_ prefix.
 */
package provider.model.schema;

public abstract class Stats {

    public static final String STATS_SQL_STATEMENT      = "SQLStatement";
    public static final String STATS_USED_URI           = "UsedUri";
    public static final String STATS_PROJECTION         = "Projection";
    public static final String STATS_CALLERS_PACKAGENAME = "CallersPackagename";
    public static final String STATS_LAST_USED_TIMESTAMP = "LastUsedTimestamp";
    public static final String STATS_NUMBER_OF_USAGES = "NumberOfUsages";
}
