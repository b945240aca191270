/*
 * Handles swipe gestures on the delete-user list for an ItemTouchHelper. A completed swipe is
 * passed on to a RecyclerItemTouchHelperListener together with the holder's adapter position.
 * Selecting, drawing and clearing are applied to the holder's delete_user_layout rather than to
 * the whole item view, so only that layout slides while the rest of the item stays in place. Every
 * holder is cast to DeleteUserListAdapter.MyViewHolder, so the callback only fits that adapter.
 */
package com.garratec.oxicare.delete_user;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DeleteUserRecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private final RecyclerItemTouchHelperListener listener;

    /**
     * dragDirs and swipeDirs are ItemTouchHelper direction flags, for example 0 and
     * ItemTouchHelper.LEFT for left swipes only with no dragging.
     */
    public DeleteUserRecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Reports a move as accepted without reordering any data.
        return true;
    }

    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the interaction returns to idle, so only a
        // real selection is forwarded.
        if (viewHolder != null) {
            final View foregroundView = ((DeleteUserListAdapter.MyViewHolder) viewHolder).delete_user_layout;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Passing the foreground view instead of the item view makes the default UI translate only
        // delete_user_layout by dX.
        final View foregroundView = ((DeleteUserListAdapter.MyViewHolder) viewHolder).delete_user_layout;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        final View foregroundView = ((DeleteUserListAdapter.MyViewHolder) viewHolder).delete_user_layout;
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View foregroundView = ((DeleteUserListAdapter.MyViewHolder) viewHolder).delete_user_layout;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the holder is no longer
        // bound, so the listener receives that value in that case.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
