/*
 * Binds autocomplete location strings to list rows, splitting each string at its first " / " into
 * a city part and a country part. getView reuses a recycled row when one is passed in, otherwise
 * inflates location_autocomplete_item and stores a ViewHolder as the row's tag. The holder keeps
 * both TextViews so that later binds skip findViewById.
 */
package com.velnenor.xperiaweather.locations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnenor.xperiaweather.R;

import java.util.ArrayList;

/**
 * The adapter for autocomplete items.
 */
class SearchLocationsResultAutoCompleteAdapter extends ArrayAdapter<String> {
    private final Context mContext;

    /**
     * Instantiates a new adapter for Autocomplete items.
     * 
     * @param context to retrieve the view from
     * @param locations a list of strings with the autocompleted location names
     */
    public SearchLocationsResultAutoCompleteAdapter(Context context, ArrayList<String> locations) {
        // The same layout is passed to the superclass, and getView below inflates it itself.
        super(context, R.layout.location_autocomplete_item, locations);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String item = super.getItem(position);
        ViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.location_autocomplete_item, parent, false);
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            // A recycled row was made by this adapter, so its tag is the ViewHolder set when it
            // was inflated.
            holder = (ViewHolder) rowView.getTag();
        }

        holder.fillViews(item);
        return rowView;
    }

    /**
     * View holder for autocomplete cells
     */
    public static class ViewHolder {
        private final TextView mCityView;

        private final TextView mCountryView;

        public ViewHolder(View view) {
            mCityView = (TextView) view.findViewById(R.id.city_title);
            mCountryView = (TextView) view.findViewById(R.id.country_title);
        }

        public void fillViews(String item) {
            // Example: "Lund / Sweden" gives city "Lund" and, after skipping the three-character
            // separator, country "Sweden".
            mCityView.setText(item.substring(0, item.indexOf(" / ")));
            mCountryView.setText(item.substring(item.indexOf(" / ") + 3));
        }
    }
}
