/*
 * Names the columns of an alert record as string constants and gathers them into COLUMN_NAMES by
 * handing the class to DataItem.calculateColumns, which reads every static field back by
 * reflection. Every value here starts with Alert_, the city key included.
 */
package provider.model.schema;

public class Alert extends DataItem {

	public final static String ALERT_PRIORITY              = "Alert_Priority";
	public final static String ALERT_DESCRIPTION_LOCALIZED = "Alert_Description_Localized";
	public final static String ALERT_DESCRIPTION_ENGLISH   = "Alert_Description_English";
	public final static String ALERT_SOURCEID              = "Alert_SourceId";
	public final static String ALERT_SOURCE                = "Alert_Source";
	public final static String ALERT_TYPE                  = "Alert_Type";
	public final static String ALERT_TYPEID                = "Alert_TypeID";
	public final static String ALERT_LEVEL                 = "Alert_Level";
	public final static String ALERT_DATETIME              = "Alert_DateTime";
	public final static String ALERT_COUNTRYCODE           = "Alert_CountryCode";
	public final static String ALERT_DISCLAIMER            = "Alert_Disclaimer";
	public final static String ALERT_ALERTID               = "Alert_AlertID";
	public final static String ALERT_LINK                  = "Alert_Link";
	public final static String ALERT_CATEGORY              = "Alert_Category";
	public final static String ALERT_MOBILELINK            = "Alert_MobileLink";
	public final static String ALERT_DATA_SOURCE           = "Alert_Data_Source";
	public final static String ALERT_CLASS                 = "Alert_Class";
	
	/**
	 * Its value differs from City.CITY_KEY (City_Key), so it names a separate column rather than
	 * the city's own key column.
	 */
	public final static String CITY_KEY                    = "Alert_City_Key";

	/**
	 * Holds 18 names: while this initializer runs, COLUMN_NAMES itself is still null, so
	 * calculateColumns skips it.
	 */
	public static final String[] COLUMN_NAMES              = calculateColumns(Alert.class);
	
}
