/*
 * Lets a view holder react when ItemReorderCallback picks it up or releases it.
 */
package com.velnenor.xperiaweather.views.recycler.reorder;

/**
 * This interface is used for swiping or moving actions on items from the recyclerView.
 */
public interface ItemTouchHelperViewHolder {
    public void onItemSelected();

    public void onItemClear();
}
