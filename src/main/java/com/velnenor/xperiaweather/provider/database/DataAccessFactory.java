/*
 * Maps an AccessType to the shared instance of the matching DataAccess implementation, so callers
 * pick a backing source by enum value and never construct implementations directly.
 */
package com.velnenor.xperiaweather.provider.database;

import android.content.Context;

/**
 * Factory for creating the appropriate data access class instances.
 */
public final class DataAccessFactory {

    /**
     * The source the data is accessed through.
     */
    public enum AccessType {DATABASE, RETROFIT, MOCK}

    /**
     * Public static method for creating instances of data access.
     *
     * @param context Context
     * @param type    AccessType to Database, Retrofit or Mock.
     * @return DataAccess for the given type
     */
    public static DataAccess getDataAccessObject(Context context, AccessType type) {
        // Each branch returns that class's singleton, so repeated calls with one type give back
        // the same object; a null type throws NullPointerException at the switch.
        switch (type) {
            case DATABASE:
                return DatabaseAccess.getInstance(context);
            case RETROFIT:
                return RetrofitAccess.getInstance(context);
            case MOCK:
                return MockAccess.getInstance(context);
            default:
                throw new IllegalArgumentException("Unsupported DataAccess type: " + type);
        }
    }

}
