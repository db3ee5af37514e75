package com.velnenor.xperiaweather.provider.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.velnenor.xperiaweather.provider.R;

/**
 * Meta Util
 *
 */

public class AccessMetaUtil {

    private static Bundle readMetadataForPackage(Context context, String pkg) {
        Bundle meta = new Bundle();
        try {
            ApplicationInfo appAi = context.getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA);
            if (appAi == null) {
                throw new PackageManager.NameNotFoundException("Application info is null for " + pkg);
            }
            meta = appAi.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[AccessMetaUtil]", "Caller not found ", e);
        }
        return meta;
    }

    /**
     * Get an Icon drawable from metadata in a specific package in context
     *
     * @param context Context
     * @param pkg     package key in PackageManager
     * @return Drawable icon
     */
    public static Drawable readMetaIcon(Context context, String pkg) {
        Drawable icon = null;
        Bundle appMeta = readMetadataForPackage(context, pkg);
        int res = appMeta.getInt(context.getString(R.string.location_access_icon_meta));
        Resources appRes;
        try {
            appRes = context.getPackageManager().getResourcesForApplication(pkg);
            icon = appRes.getDrawable(
                    res, null);
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            Log.w("[AccessMetaUtil]", "readMetaIcon: ", e);
        }
        return icon;
    }

    /**
     * Get the title from metadata in a specific package in context
     *
     * @param context Context
     * @param pkg     package key in PackageManager
     * @return CharSequence title of meta
     */
    public static CharSequence readMetaTitle(Context context, String pkg) {
        CharSequence title;

        Resources appRes;
        try {
            appRes = context.getPackageManager().getResourcesForApplication(pkg);
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            return context.getResources().getString(R.string.not_supported);
        }
        if (appRes != null) {
            try {
                title = appRes.getText(readMetadataForPackage(context, pkg).getInt(
                        context.getString(R.string.location_access_title_meta)));
            } catch (Resources.NotFoundException e) {
                return context.getResources().getString(R.string.not_supported);
            }
        } else {
            return context.getResources().getString(R.string.not_supported);
        }
        return title;
    }

    /**
     * Get the rationale from metadata in a specific package in context
     *
     * @param context Context
     * @param pkg     package key in PackageManager
     * @return CharSequence rationale why this is needed
     */
    public static CharSequence readMetaRationale(Context context, String pkg) {
        CharSequence rational;
        Resources appRes;
        try {
            appRes = context.getPackageManager().getResourcesForApplication(pkg);
        } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
            return context.getResources().getString(R.string.not_supported);
        }
        if (appRes != null) {
            try {
                rational = appRes.getText(readMetadataForPackage(context, pkg).getInt(
                        context.getString(R.string.location_access_rational_meta)));
            } catch (Resources.NotFoundException e) {
                return context.getResources().getString(R.string.not_supported);
            }
        } else {
            return context.getResources().getString(R.string.not_supported);
        }
        return rational;
    }

}
