package com.velnenor.xperiaweather.provider.resources;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.velnenor.xperiaweather.R;

/**
 * The Class AccuWeatherConditionsIcons is the class that associates all of the AccuWeather
 * conditions with the corresponding icon-id. Library of icons has to be imported and these ones
 * has to be given a name equal to the name-value of the AccuWeather condition update .
 */
public class AccuWeatherConditionsIcons {
    /**
     * Gets the icon id.
     *
     * @param ctx The application context
     * @param code The integer code of the condition
     * @param bShadow Whether the shadowed variant of the icon is wanted
     *
     * @return The id of the icon to display
     */
    public static int getIconId(Context ctx, int code, boolean bShadow) {
        // A copy of the caller's theme takes the style, so the caller's own theme is left as it
        // was.
        Resources.Theme conditionTheme = ctx.getResources().newTheme();
        conditionTheme.setTo(ctx.getTheme());
        // The chosen theme decides which drawable each condition attribute points to, so the
        // shadow choice must be applied before resolving.
        if (bShadow)
            conditionTheme.applyStyle(R.style.ShadowTheme, true);
        else
            conditionTheme.applyStyle(R.style.OrdinaryTheme, true);

        // Code 7 looks up the attribute "condition_7"; getIdentifier gives 0 when no such
        // attribute exists.
        int attr = ctx.getResources().getIdentifier("condition_" + code,
                "attr", "com.velnenor.xperiaweather");
        TypedValue outValue = new TypedValue();
        // Passing true follows references, so a theme entry pointing at another resource resolves
        // to the final drawable.
        conditionTheme.resolveAttribute(attr, outValue, true);
        return outValue.resourceId;
    }
}
