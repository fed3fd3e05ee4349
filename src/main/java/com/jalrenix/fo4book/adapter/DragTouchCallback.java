/*
 * Lets rows of the team list be reordered by dragging up or down, and forwards the drag events to
 * a DragListener. Long-press dragging and swiping are both off, so a drag begins only when other
 * code calls startDrag on the ItemTouchHelper. A selection change reports the start, each accepted
 * move reports its two positions, and clearView reports the end.
 */
package com.jalrenix.fo4book.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragTouchCallback extends ItemTouchHelper.Callback {

    // DragTouchCallback에서 발생한 이벤트를 전달할 리스너 인터페이스
    public interface DragListener {
        void onItemMoved(int fromPosition, int toPosition);
        void onDragStarted(TeamListAdapter.TeamHolder holder);
        void onDragEnded(TeamListAdapter.TeamHolder holder);
    }

    private final DragListener listener;

    // 생성 시 리스너(콜백 함수 역할)를 전달받는다.
    public DragTouchCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states are reported as a start. The end of a drag, whether dropped or
        // cancelled, is reported through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof TeamListAdapter.TeamHolder) {
                // 전달받은 리스너에 이벤트 전달
                listener.onDragStarted((TeamListAdapter.TeamHolder) viewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TeamListAdapter.TeamHolder) {
            // 전달받은 리스너에 이벤트 전달
            listener.onDragEnded((TeamListAdapter.TeamHolder) viewHolder);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical movement only, with zero swipe flags to match the disabled swipe.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The footer row (type 99) takes no team.
        if (target.getItemViewType() == 99) return false;
        // 전달받은 리스너에 이벤트 전달
        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move took place, so the listener must already
        // have moved the item in the adapter.
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // 스와이프는 사용하지 않으므로 비워둠
    }
}
