/*
 * Connects ItemTouchHelper gestures on a RecyclerView to an ItemTouchHelperAdapter and to view
 * holders that implement ItemTouchHelperViewHolder. Drags report adapter positions to onItemMove,
 * swipes report to onItemDismiss, and selection and release are forwarded to the holder's
 * onItemSelected and onItemClear.
 */
package com.velnenor.xperiaweather.views.recycler.reorder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.velnenor.xperiaweather.R;

/**
 * This class executes swiping or moving actions on recyclerView.
 */
public class ItemReorderCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private Context mContext;

    public ItemReorderCallback(
            ItemTouchHelperAdapter adapter, Context context) {
        mAdapter = adapter;
        mContext = context;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Read from a boolean resource on each call, so the setting can differ per configuration.
        return mContext.getResources().getBoolean(R.bool.cards_enable_longpress_drag);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mContext.getResources().getBoolean(R.bool.cards_enable_item_view_swipe);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int index = viewHolder.getAdapterPosition();
        // The item at adapter position 0 gets no flags, so it can never be dragged or swiped.
        if (index == 0) {
            return 0;
        }

        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        mAdapter.onItemMove(fromPosition, toPosition);
        // Returning true tells ItemTouchHelper the move happened, after the adapter has already
        // been told.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swiped) {
        // Swipe direction is ignored; both start and end swipes dismiss.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Every view holder in the list must implement ItemTouchHelperViewHolder, or these
            // casts throw ClassCastException.
            ItemTouchHelperViewHolder itemViewHolder =
                    (ItemTouchHelperViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        ItemTouchHelperViewHolder holder =
                (ItemTouchHelperViewHolder) viewHolder;
        holder.onItemClear();
    }
}
