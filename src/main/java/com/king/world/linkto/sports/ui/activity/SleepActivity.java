/*
 * Hosts SleepsFragment in content_frame and turns horizontal flings on the activity into
 * page-change events on the default EventBus: SleepsEvent.NEXT for a right-to-left swipe and
 * SleepsEvent.PRE for left-to-right. The fragment is loaded only when findFragment doesn't already
 * find one, so it is not added twice.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.ui.event.SleepsEvent;
import com.king.world.linkto.sports.ui.fragment.SleepsFragment;

import org.greenrobot.eventbus.EventBus;

public class SleepActivity extends BaseActivity{
    private GestureDetector mGestureDetector;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleeps;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        SleepsFragment fragment = findFragment(SleepsFragment.class);
        if (fragment == null) {
            loadRootFragment(R.id.content_frame, SleepsFragment.newInstance());
        }

        //创建GestureDetector对象
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // A fling counts as a page swipe only if vertical travel is at most 100 px,
                // horizontal speed is at least 150 px/s and horizontal travel exceeds 200 px. For
                // example, going from x=500 to x=250 with 30 px of vertical drift and velocityX
                // -800 moves 250 px left and calls next(). Rejected flings still return true.
                if(Math.abs(e1.getRawY() - e2.getRawY()) > 100){
                    return true;
                }

                if(Math.abs(velocityX) < 150){
                    return true;
                }

                if((e1.getRawX() - e2.getRawX()) > 200){
                    next();
                    return true;
                }

                if ((e2.getRawX() - e1.getRawX()) > 200) {
                    pre();
                    return true;
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    private void next(){
        LogUtil.i("wl", "下一页");
        EventBus.getDefault().post(new SleepsEvent(SleepsEvent.NEXT));
    }

    private void pre(){
        LogUtil.i("wl", "上一页");
        EventBus.getDefault().post(new SleepsEvent(SleepsEvent.PRE));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
