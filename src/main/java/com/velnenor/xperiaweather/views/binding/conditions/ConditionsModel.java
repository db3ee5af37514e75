/*
 * Builds the three card slots from the first row of a conditions cursor, asking the settings which
 * segment each slot shows and letting ConditionItem build each item. Construction is where the
 * items are filled; the package setters allow replacing them later. When the cursor is null or
 * empty, hasData turns false and all three items stay null.
 */
package com.velnenor.xperiaweather.views.binding.conditions;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.xperiaweather.settings.WeatherApplicationSettings;
import com.velnenor.xperiaweather.views.binding.CardModel;

/**
 * Constructs UI models for condition items in the main forecast card view.
 */
public class ConditionsModel implements CardModel {

    /**
     * Starts true and is cleared only when no row is available, so views can test it before
     * reading the slots.
     */
    private boolean hasData = true;
    private ConditionItem leftCondition;
    private ConditionItem centerCondition;
    private ConditionItem rightCondition;

    /**
     * Should be constructed using newInstance(...).
     */
    private ConditionsModel(@NonNull Context context, @Nullable Cursor conditionsCursor) {
        // moveToFirst both checks for a row and positions the cursor, which ConditionItem needs
        // since its mappers read the current row.
        if (conditionsCursor != null && conditionsCursor.moveToFirst()) {

            Resources res = context.getResources();
            // One settings object serves all three slots; two slots may name the same segment, and
            // each then gets its own item.
            WeatherApplicationSettings settings = new WeatherApplicationSettings(context);

            setLeftCondition(ConditionItem.getConditionItem(
                    settings.getConditionSegmentLeft(res), conditionsCursor, context, settings));

            setCenterCondition(ConditionItem.getConditionItem(
                    settings.getConditionSegmentCenter(res), conditionsCursor, context, settings));

            setRightCondition(ConditionItem.getConditionItem(
                    settings.getConditionSegmentRight(res), conditionsCursor, context, settings));

        } else {
            hasData = false;
        }
    }

    /**
     * Returns a new instance of the model.
     *
     * @param context          the context.
     * @param conditionsCursor A conditions cursor.
     * @return a new instance of this class.
     */
    public static ConditionsModel newInstance(
            @NonNull Context context, @Nullable Cursor conditionsCursor) {
        return new ConditionsModel(context, conditionsCursor);
    }

    public boolean hasData() {
        return hasData;
    }

    @Nullable
    public ConditionItem getLeftCondition() {
        return leftCondition;
    }

    /* package */ void setLeftCondition(ConditionItem leftCondition) {
        this.leftCondition = leftCondition;
    }

    @Nullable
    public ConditionItem getCenterCondition() {
        return centerCondition;
    }

    /* package */ void setCenterCondition(ConditionItem centerCondition) {
        this.centerCondition = centerCondition;
    }

    @Nullable
    public ConditionItem getRightCondition() {
        return rightCondition;
    }

    /* package */ void setRightCondition(ConditionItem rightCondition) {
        this.rightCondition = rightCondition;
    }
}
