package com.king.world.linkto.sports.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.king.world.linkto.sports.bean.DailySleeepData;

import java.util.ArrayList;
import java.util.List;

/**
 * Sleep stages of one night as bars side by side along the time axis: each stage is as wide as
 * its share of the maximum time and as tall as it is deep (deep full height, light two thirds,
 * awake one third).
 */
public class CustomHistogram extends View {
    private static final int[] COLORS = {Color.parseColor("#FFB300"), Color.parseColor("#42A5F5"), Color.parseColor("#3949AB")};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<DailySleeepData.SleepQuality> mSleepDatas = new ArrayList<>();
    private int mMaxTimes;

    public CustomHistogram(Context context) {
        this(context, null);
    }

    public CustomHistogram(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Length of the time axis in minutes.
     */
    public void setMaxTimes(int maxTimes) {
        mMaxTimes = maxTimes;
        invalidate();
    }

    public void setSleepDatas(List<DailySleeepData.SleepQuality> sleepDatas) {
        mSleepDatas = sleepDatas == null ? new ArrayList<DailySleeepData.SleepQuality>() : sleepDatas;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (300 * density), widthMeasureSpec),
                resolveSize((int) (200 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (DailySleeepData.SleepQuality q : mSleepDatas) {
            total += q.duration;
        }
        int max = Math.max(mMaxTimes, total);
        if (max <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = bottom - getPaddingTop();
        for (DailySleeepData.SleepQuality q : mSleepDatas) {
            int type = Math.max(0, Math.min(2, q.type));
            float w = width * q.duration / max;
            mPaint.setColor(COLORS[type]);
            canvas.drawRect(left, bottom - height * (type + 1) / 3f, left + w, bottom, mPaint);
            left += w;
        }
    }
}
