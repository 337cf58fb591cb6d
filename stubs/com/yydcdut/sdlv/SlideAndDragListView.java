// Stand-in for SlideAndDragListView (com.yydcdut.sdlv, not served by the registry): a ListView
// whose rows are reordered by long-pressing one and dragging it. The listener hears the start,
// every one-row move and the drop; the list redraws the adapter after each move. Rows here do not
// slide open, so the menus are not kept.
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SlideAndDragListView extends ListView {

    public interface OnDragDropListener {
        void onDragViewStart(int beginPosition);

        void onDragDropViewMoved(int fromPosition, int toPosition);

        void onDragViewDown(int finalPosition);
    }

    private OnDragDropListener dragDropListener;
    private int dragPosition = INVALID_POSITION;

    public SlideAndDragListView(Context context) {
        super(context);
        init();
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideAndDragListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (dragDropListener == null) {
                    return false;
                }
                dragPosition = position;
                dragDropListener.onDragViewStart(position);
                return true;
            }
        });
    }

    /**
     * The list is dropped, so swiping a row never shows buttons, whereas the library shows these
     * menus behind rows slid sideways.
     */
    public void setMenu(List<Menu> menus) {
    }

    public void setOnDragDropListener(OnDragDropListener listener) {
        dragDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                while (target != INVALID_POSITION && target != dragPosition) {
                    int next = dragPosition + (target > dragPosition ? 1 : -1);
                    dragDropListener.onDragDropViewMoved(dragPosition, next);
                    dragPosition = next;
                }
                refresh();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int finalPosition = dragPosition;
                dragPosition = INVALID_POSITION;
                dragDropListener.onDragViewDown(finalPosition);
                refresh();
                break;
        }
        return true;
    }

    private void refresh() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }
}
