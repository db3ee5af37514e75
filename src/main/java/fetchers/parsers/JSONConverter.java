/*
 * Turns a JSON response string into a MatrixCursor with the caller's column list. Each top-level
 * object, or each element of a top-level array, becomes exactly one row through fillCursorRow.
 * fillCursorRow flattens the object with flattenJson into a map keyed by prefixed column name,
 * places each value at its column index, then overlays the injected values.
 */
package fetchers.parsers;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JSONConverter {
    private static final JsonParser parser = new JsonParser();

    /**
     * Returns an empty cursor when the JSON is the literal null, and throws
     * UnsupportedOperationException for a bare primitive such as a number or string. clazz only
     * supplies the column-name prefix, its simple name.
     */
    public static MatrixCursor jsonStringToCursor(Class clazz, String jsonString,
                                                  String[] columns, ContentValues valuesToInject)
            throws UnsupportedOperationException {
        JsonElement jsonTree = parser.parse(jsonString);
        MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(columns, columns.length, String[].class));
        if (jsonTree.isJsonArray()) {
            JsonArray jsonArray = jsonTree.getAsJsonArray();
            // Every array element adds a row; a non-object element gives a row that is null except
            // for injected columns.
            for (JsonElement obj : jsonArray) {
                fillCursorRow(clazz.getSimpleName(), cursor, obj, valuesToInject);
            }
        } else if (jsonTree.isJsonObject()) {
            fillCursorRow(clazz.getSimpleName(), cursor, jsonTree, valuesToInject);
        } else if (!jsonTree.isJsonNull()) {
            throw new UnsupportedOperationException("JSON not valid: " + jsonTree.getAsString());
        }
        return cursor;
    }

    private static void fillCursorRow(String sourceClass, MatrixCursor cursor,
                                      JsonElement columnValue, ContentValues valuesToInject) {
        Map<String, Object> retrofit2Row = new HashMap<>();
        flattenJson(sourceClass, columnValue, retrofit2Row, null);
        Object[] fields = new Object[cursor.getColumnCount()];
        for (Map.Entry<String, Object> entry : retrofit2Row.entrySet()) {
            String columnName = entry.getKey().toString();
            int columnIndex = cursor.getColumnIndex(columnName);
            // JSON keys with no matching column are dropped with a warning, so the column list
            // decides which fields survive.
            if (columnIndex != -1) {
                fields[columnIndex] = entry.getValue();
            } else {
                Log.w("[JSONConverter]", "JSON has column not defined in schema " + columnName);
            }
        }

        // Injected values are applied last, so they overwrite a JSON value for the same column;
        // injected keys without a column are skipped silently.
        if (valuesToInject != null) {
            for (Map.Entry<String, Object> entry : valuesToInject.valueSet()) {
                String columnName = entry.getKey().toString();
                Object columnValueInject = entry.getValue();
                int columnIndex = cursor.getColumnIndex(columnName);
                if (columnIndex != -1)
                    fields[columnIndex] = columnValueInject;
            }
        }
        cursor.addRow(fields);
    }

    /**
     * Writes each primitive or null member under "<sourceClass>_<key>" and recurses into nested
     * objects with that name as the new prefix, so {"Temperature":{"Value":5}} under "Forecast"
     * yields "Forecast_Temperature_Value" = 5.0. Arrays inside the object are not copied.
     */
    private static void flattenJson(String sourceClass, JsonElement columnValue,
                                    Map<String, Object> retrofit2Row, Map<String, String> schema) {
        if (columnValue.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : columnValue.getAsJsonObject().entrySet()) {
                JsonElement element = entry.getValue();
                String columnName = entry.getKey();
                // The exact key "City_Key" keeps its bare name at any depth, so it can match an
                // unprefixed column.
                if (!columnName.equals("City_Key")) //Don't add source class prefix
                columnName = sourceClass + "_" + columnName;
                if (element.isJsonPrimitive()) {
                    if (element.getAsJsonPrimitive().isBoolean()) {
                        retrofit2Row.put(columnName, element.getAsBoolean());
                        if (schema != null) schema.put(columnName, "@FieldType(BOOLEAN)");
                    }
                    if (element.getAsJsonPrimitive().isNumber()) {
                        // Every JSON number is stored as a Double, so 5 becomes 5.0.
                        retrofit2Row.put(columnName, element.getAsDouble());
                        if (schema != null) schema.put(columnName, "@FieldType(DOUBLE)");
                    }
                    if (element.getAsJsonPrimitive().isString()) {
                        retrofit2Row.put(columnName, element.getAsString());
                        if (schema != null) schema.put(columnName, "@FieldType(STRING)");
                    }
                } else if (element.isJsonNull()) {
                    retrofit2Row.put(columnName, null);
                    if (schema != null) schema.put(columnName, "@FieldType(STRING)");
                } else if (element.isJsonObject()) {
                    flattenJson(columnName, element, retrofit2Row, schema);
                }
            }
        }
    }
}
