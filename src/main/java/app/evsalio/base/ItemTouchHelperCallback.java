/*
 * Swipe handling for a RecyclerView whose rows are MessageAdapter.MessageViewHolder. Drawing,
 * selection and clearing act only on each holder's message view through the default UI helper, so
 * a swipe moves that view rather than the whole row. A completed swipe is passed to the listener
 * with the adapter position, and drag moves are refused.
 */
package app.evsalio.base;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.adapter.MessageAdapter;

public class ItemTouchHelperCallback extends ItemTouchHelper.SimpleCallback {

    private RecyclerItemTouchHelperListener listener;

    public ItemTouchHelperCallback(int dragDirs, int swipeDirs,
          RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * Resets the message view's translation and elevation once the swipe or drag ends.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Default item visuals
        getDefaultUIUtil().clearView(((MessageAdapter.MessageViewHolder)viewHolder).message);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Visuals when dismissing items
        if (viewHolder != null) {
            getDefaultUIUtil().onSelected(((MessageAdapter.MessageViewHolder)viewHolder).message);
        }
    }

    /**
     * Returning false means a drag never reorders items.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
          RecyclerView.ViewHolder target) {
        // Drag & drop references are no-op by default
        return false;
    }

    /**
     * The position is read at swipe time, so the listener gets the item's current place in the
     * adapter.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping callback to listener
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    /**
     * dX is applied to the message view only, following the finger during a swipe.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
          float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil().onDraw(c, recyclerView, ((MessageAdapter.MessageViewHolder)viewHolder)
              .message, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * The receiver of completed swipes, which removes or otherwise handles the swiped item.
     */
    public interface RecyclerItemTouchHelperListener {
        abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
