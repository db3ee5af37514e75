/*
 * Supplies one WeatherFragment per row of a city cursor to a ViewPager, using the City_Key column
 * both to create each page and as its item id. swapCursor replaces the cursor, rebuilds an
 * id-to-position table and notifies the pager. getItemPosition then looks up each live fragment's
 * recorded id in that table, so pages whose city moved are repositioned and pages whose city
 * vanished are removed. instantiateItem records the id of each fragment it hands out, and
 * destroyItem forgets it.
 */
package com.velnenor.xperiaweather;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.velnenor.xperiaweather.utils.Utils;
import com.velnenor.xperiaweather.views.WeatherFragmentStaticModel;

import java.util.HashMap;

class WeatherPagerCursorAdapter extends FragmentPagerAdapter implements CursorDataAdapter {

    private static final String TAG = WeatherPagerCursorAdapter.class.getSimpleName();

    private FragmentManager mFragmentManager;

    /**
     * Index of City_Key in mCursor, or -1 while no valid cursor is set; swapCursor refreshes it on
     * every cursor change.
     */
    private int mRowIDColumn;
    private Cursor mCursor;
    /**
     * Keyed by the object returned from instantiateItem; entries exist only for pages currently
     * instantiated.
     */
    private HashMap<Object, Integer> mFragmentToId;
    private SparseIntArray mIdsToPosition; // For getItemPosition

    WeatherPagerCursorAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        mFragmentToId = new HashMap<>();
        mRowIDColumn = -1;
    }

    @Override
    public Fragment getItem(int position) {
        if (!isDataValid(mCursor)) {
            // When data is missing or invalid, return null.
            return null;
        }
        // Unlike getModel, a position outside the cursor throws here instead of returning null.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Accessing position " + position +
                    " of cursor with size " + mCursor.getCount());
        }
        return WeatherFragment.newInstance(
                mCursor.getString(mCursor.getColumnIndexOrThrow("City_Key")));
    }

    @Override
    public long getItemId(int position) {
        if (!isDataValid(mCursor)) {
            return super.getItemId(position);
        }
        // FragmentPagerAdapter uses this id to tag and find existing fragments, so a page stays
        // tied to its city rather than to its index.
        return Integer.valueOf(Utils.getActualCityKey(mCursor.getString(mRowIDColumn)));
    }

    @Override
    public int getCount() {
        return isDataValid(mCursor) ? mCursor.getCount() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        Integer id = mFragmentToId.get(object);
        if (id != null && mIdsToPosition != null) {
            // Example: after a swap to rows with ids 7 and 3, a fragment recorded with id 3
            // reports position 1, while one whose id is no longer in the table gets POSITION_NONE
            // and is destroyed.
            return mIdsToPosition.get(id, POSITION_NONE);
        }
        return POSITION_NONE;
    }

    private void populateItemPositions() {
        mIdsToPosition = null;
        if (isDataValid(mCursor)) {
            final int colCount = mCursor.getCount();

            mIdsToPosition = new SparseIntArray(colCount);
            // Moving to -1 first makes the first moveToNext land on row 0, wherever earlier calls
            // left the cursor.
            mCursor.moveToPosition(-1);
            while (mCursor.moveToNext()) {
                int id = mCursor.getInt(mRowIDColumn);
                int position = mCursor.getPosition();
                mIdsToPosition.append(id, position);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mFragmentManager.beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
        mFragmentToId.remove(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (!isDataValid(mCursor)) {
            throw new IllegalStateException("This should only be called when the cursor is valid");
        }
        // Positions the cursor before super.instantiateItem, whose getItemId call reads the
        // current row rather than seeking to the position itself.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("Couldn't move cursor to position " + position);
        }

        int id = mCursor.getInt(mRowIDColumn);
        Object f = super.instantiateItem(container, position);
        mFragmentToId.put(f, id);
        return f;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Swapping in the same cursor returns null and skips notification; otherwise the old
        // cursor is returned unclosed, so the caller owns closing it.
        if (cursor == mCursor) {
            return null;
        }

        Cursor oldCursor = mCursor;
        mCursor = cursor;

        // A null or closed cursor leaves the adapter empty: count 0 and no position table.
        if (isDataValid(cursor)) {
            mRowIDColumn = mCursor.getColumnIndexOrThrow("City_Key");
        } else {
            mRowIDColumn = -1;
        }
        populateItemPositions();
        // Makes the pager call getItemPosition for every live fragment against the table just
        // rebuilt.
        notifyDataSetChanged();

        return oldCursor;
    }

    private boolean isDataValid(Cursor cursor) {
        return cursor != null && !cursor.isClosed();
    }

    /**
     * Returns false when there is no data or when the pager had to jump to the selected city, and
     * true when it already shows that city or no city is selected.
     */
    public boolean onCityListChanged(ViewPager viewPager, String selectedCityKey) {
        if (!isDataValid(mCursor)) {
            return false;
        }

        if (!TextUtils.isEmpty(selectedCityKey)) {
            int position = Utils.findPositionOfId(selectedCityKey, mCursor);
            if (position != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(position);
                return false;
            }
        }
        return true;
    }

    public WeatherFragmentStaticModel getModel(Context context, int position) {
        if (!isDataValid(mCursor)) {
            return null;
        }
        WeatherFragmentStaticModel model = null;
        // Out-of-range positions are logged and give null instead of throwing.
        if (mCursor.moveToPosition(position)) {
            model = new WeatherFragmentStaticModel(context, mCursor);
        } else {
            Log.w(TAG, "Moving pager to position " + position + " out of " + mCursor.getCount());
        }
        return model;
    }
}
