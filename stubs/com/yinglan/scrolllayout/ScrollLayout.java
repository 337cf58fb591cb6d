// Stand-in for ScrollLayout (com.yinglan.scrolllayout, not served by the registry): a FrameLayout
// panel dragged up and down by scrolling its content. It rests OPENED (top at minOffset), CLOSED
// (maxOffset visible) or, when exit is supported, EXIT (exitOffset visible). The listener hears the
// progress (0 opened, 1 closed, more towards exit), the content's scroll and where it came to rest.
package com.yinglan.scrolllayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.yinglan.scrolllayout.content.ContentScrollView;

public class ScrollLayout extends FrameLayout {

    public enum Status {
        EXIT, OPENED, CLOSED
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }

    private int minOffset;
    private int maxOffset;
    private int exitOffset;
    private boolean supportExit;
    private boolean allowHorizontalScroll;
    private OnScrollChangedListener listener;
    private Status status = Status.CLOSED;
    private Status pendingStatus;
    private final Scroller scroller;
    private final int touchSlop;
    private float downX, downY;
    private int downScrollY;
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Offsets, exit support and horizontal scrolling are set only through the setters here, and
     * attrs goes to FrameLayout alone, whereas the library also reads its own offset and exit
     * settings from the layout XML.
     */
    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    public void setAllowHorizontalScroll(boolean allow) {
        allowHorizontalScroll = allow;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /** Collapses to the exit strip (applied once the panel has a size). */
    public void setToExit() {
        if (supportExit) {
            moveTo(Status.EXIT);
        }
    }

    private int scrollFor(Status s) {
        switch (s) {
            case OPENED:
                return -minOffset;
            case EXIT:
                return -(getHeight() - exitOffset);
            default:
                return -(getHeight() - maxOffset);
        }
    }

    private void moveTo(Status s) {
        status = s;
        if (getHeight() == 0) {
            pendingStatus = s;
            return;
        }
        scroller.startScroll(0, getScrollY(), 0, scrollFor(s) - getScrollY(), 300);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        pendingStatus = null;
        super.scrollTo(x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingStatus != null) {
            Status s = pendingStatus;
            scrollTo(0, scrollFor(s));
            if (listener != null) {
                listener.onScrollFinished(s);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
            if (scroller.isFinished() && listener != null) {
                listener.onScrollFinished(status);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int open = scrollFor(Status.OPENED);
        int closed = scrollFor(Status.CLOSED);
        if (listener != null && closed != open) {
            listener.onScrollProgressChanged((float) (t - open) / (closed - open));
        }
    }

    /** Called by a ContentScrollView inside the panel. */
    public void onChildScroll(int top) {
        if (listener != null) {
            listener.onChildScroll(top);
        }
    }

    private ContentScrollView findContent(View v) {
        if (v instanceof ContentScrollView) {
            return (ContentScrollView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ContentScrollView c = findContent(g.getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollY = getScrollY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (allowHorizontalScroll && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                if (Math.abs(dy) > touchSlop) {
                    boolean atTop = getScrollY() <= scrollFor(Status.OPENED);
                    ContentScrollView content = findContent(this);
                    boolean contentAtTop = content == null || content.getScrollY() == 0;
                    dragging = !atTop || (dy > 0 && contentAtTop);
                    if (dragging) {
                        downY = ev.getY();
                        downScrollY = getScrollY();
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downScrollY = getScrollY();
                // a touch above the panel belongs to what lies beneath it
                return ev.getY() >= -getScrollY();
            case MotionEvent.ACTION_MOVE:
                int lowest = scrollFor(supportExit ? Status.EXIT : Status.CLOSED);
                int y = downScrollY - (int) (ev.getY() - downY);
                scrollTo(0, Math.max(lowest, Math.min(scrollFor(Status.OPENED), y)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                Status nearest = Status.OPENED;
                for (Status s : Status.values()) {
                    if ((s != Status.EXIT || supportExit)
                            && Math.abs(scrollFor(s) - getScrollY()) < Math.abs(scrollFor(nearest) - getScrollY())) {
                        nearest = s;
                    }
                }
                moveTo(nearest);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
