/*
 * A toolbar whose action-view collapse ends the activity stored through setAppCompatActivity, so
 * that setter must be called before any collapse can happen.
 */
package com.velnenor.xperiaweather.locations;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/* Collapsing the action view finishes the owning activity instead. */
public class CustomToolbar extends Toolbar {
    AppCompatActivity mAppCompatActivity;

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAppCompatActivity(AppCompatActivity appCompatActivity) {
        mAppCompatActivity = appCompatActivity;
    }

    @Override
    public void collapseActionView() {
        // This relies on the activity field having been set and does not call the superclass
        // collapse.
        mAppCompatActivity.finish();
    }
}
