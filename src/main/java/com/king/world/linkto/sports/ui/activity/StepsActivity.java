/*
 * Hosts StepsFragment and turns horizontal flings on the activity into StepsEvent posts on the
 * default EventBus; any subscriber to those events does the actual paging.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.ui.event.StepsEvent;
import com.king.world.linkto.sports.ui.fragment.StepsFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe：步数详情页面
 */

public class StepsActivity extends BaseActivity {
    //手势检测
    private GestureDetector mGestureDetector;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // 首次 加载 根 Fragment
        if (findFragment(StepsFragment.class) == null) {
            loadRootFragment(R.id.content_frame, StepsFragment.newInstance());
        }
        // A horizontal fling pages the step data. Swiping toward the left posts StepsEvent.NEXT,
        // and swiping toward the right posts StepsEvent.PRE.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling is ignored when vertical drift exceeds 100 px or horizontal speed is
                // under 150 px/s, and a page turn needs more than 200 px of horizontal travel. For
                // example, 250 px leftward with 30 px drift at 400 px/s posts NEXT.
                if (Math.abs(e1.getRawY() - e2.getRawY())>100){
                    return true;
                }
                if(Math.abs(velocityX)<150){
                    return true;
                }
                if (e1.getRawX()-e2.getRawX()>200){
                    next();
                    return true;
                }
                if (e2.getRawX()- e1.getRawX()>200){
                    pre();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_steps;
    }

    private void next() {
        LogUtil.i("wl","下一页");
        EventBus.getDefault().post(new StepsEvent(StepsEvent.NEXT));
    }


    private void pre() {
        LogUtil.i("wl","上一页");
        EventBus.getDefault().post(new StepsEvent(StepsEvent.PRE));
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent receives only touches no child view consumed, so the detector sees
        // just those; the event is still passed on to the default handling.
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
