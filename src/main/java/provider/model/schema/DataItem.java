/*
 * Supplies calculateColumns, which turns a schema class's static constants into its column list by
 * reflection; Alert, City and Forecast each call it from their COLUMN_NAMES initializer.
 */
package provider.model.schema;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataItem {

	public static String[] calculateColumns(Class clazz)
	{
		Field[] COLUMN_NAME_FIELDS = clazz.getDeclaredFields();
		List<String> columnNames = new ArrayList<String>(COLUMN_NAME_FIELDS.length);
		for (int i = 0; i < COLUMN_NAME_FIELDS.length; ++i)
		{
			// Only fields declared in clazz itself are seen, not inherited ones; synthetic fields
			// added by the compiler are skipped.
			if (Modifier.isStatic(COLUMN_NAME_FIELDS[i].getModifiers()) && !COLUMN_NAME_FIELDS[i].isSynthetic())
			{
				try
				{
					// get(null) reads a static field's current value; null values, such as the
					// caller's still-unset COLUMN_NAMES, are left out.
					if (COLUMN_NAME_FIELDS[i].get(null) != null)
					{
						columnNames.add(COLUMN_NAME_FIELDS[i].get(null).toString());	
					}
				} catch (IllegalAccessException e)
				{
					// A field this class may not read, such as a private one, is printed and
					// skipped, so the result is shorter instead of the call failing.
					e.printStackTrace();
				}
			}
		}
		// toArray() yields Object[]; copyOf with String[].class builds the typed array, in
		// whatever order getDeclaredFields returned.
		return Arrays.copyOf(columnNames.toArray(), columnNames.size(), String[].class);
	}
	
}
