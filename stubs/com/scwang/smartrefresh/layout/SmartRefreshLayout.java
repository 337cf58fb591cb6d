// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout), which the registry does not serve.
// A plain ViewGroup that hosts its content child: a downward drag when the content is at its top starts a
// refresh, an upward drag when it is at its end starts a load-more; it calls the listeners and draws a thin
// bar at the top or bottom edge until finishRefresh/finishLoadmore. Written from the app's calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint();
    private float mDownY;

    private final Runnable mEndRefresh = new Runnable() {
        @Override
        public void run() {
            mRefreshing = false;
            invalidate();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setColor(Color.rgb(0x3F, 0x9F, 0xE0));
        setWillNotDraw(false);
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            View c = content();
            if (dy > mTouchSlop * 4 && (c == null || !c.canScrollVertically(-1))) {
                return startRefresh();
            }
            if (dy < -mTouchSlop * 4 && (c == null || !c.canScrollVertically(1))) {
                return startLoadmore();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A drag that no child took: same rules as above.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN || onInterceptTouchEvent(ev);
    }

    private boolean startRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) return false;
        mRefreshing = true;
        invalidate();
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        return true;
    }

    private boolean startLoadmore() {
        if (!mEnableLoadmore || mRefreshing || mLoading) return false;
        mLoading = true;
        invalidate();
        if (mLoadmoreListener != null) mLoadmoreListener.onLoadmore(this);
        return true;
    }

    /**
     * The stub shows a refresh or load-more only as a thin bar at the top or bottom edge and never
     * moves the content, unlike the library, which pulls the content aside to reveal a header or
     * footer view.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int h = Math.max(4, getHeight() / 200);
        if (mRefreshing) canvas.drawRect(0, 0, getWidth(), h, mPaint);
        if (mLoading) canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), mPaint);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(mEndRefresh);
        if (delayed <= 0) mEndRefresh.run();
        else postDelayed(mEndRefresh, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        mLoading = false;
        invalidate();
        return this;
    }
}
