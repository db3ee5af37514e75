/*
 * Receives drag moves and swipe dismissals as adapter positions from ItemReorderCallback.
 */
package com.velnenor.xperiaweather.views.recycler.reorder;

/**
 * This interface is used for swiping or moving actions on items from the recyclerView.
 */
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
