/*
 * Hosts four child pages behind a bottom bar and switches between them, posting a TabSelectedEvent
 * after each switch. A badge on tab 2 marks a missing watch connection; it is recomputed on tab
 * changes and on MainEvent posts. One-time guide masks over pages 0 and 1 stay until tapped, and
 * each dismissal is stored in preferences.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.event.TabSelectedEvent;
import com.king.world.linkto.sports.view.BottomBar;
import com.king.world.linkto.sports.view.BottomBarTab;
import com.mediatek.wearable.WearableManager;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {
    /**
     * Positions shared by mFragments and the bottom-bar tabs; bar positions index mFragments
     * directly, so both orders must agree.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    public static final int FOUR = 3;

    private SupportFragment[] mFragments = new SupportFragment[4];

    private BottomBar mBottomBar;
    private ImageView iv_mask_heart_rate;
    private ImageView iv_mask_sport;
    private ImageView iv_mask_data;
    /**
     * Updated on each tab selection. It is still 0 when initView runs, so the first layout always
     * shows the tab-2 badge and may show the page-0 mask.
     */
    private int showIndex = 0;//展示的页面下标
    public static MainFragment newInstance() {
        Bundle args = new Bundle();

        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard matters because the view can be rebuilt while the fragment instance and its
        // registration survive; EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initView(view);
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SupportFragment firstFragment = findChildFragment(HomeFragment.class);
        // A restored first child is taken to mean that all four children were restored, so only
        // their references are looked up.
        if (firstFragment == null) {
            mFragments[FIRST] = HomeFragment.newInstance();
            mFragments[SECOND] = DataFragment.newInstance();
            mFragments[THIRD] = DeviceFragment.newInstance();
            mFragments[FOUR] = PersonalFragment.newInstance();
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOUR]);

        } else {
            // 恢复后的子Fragment直接取回引用
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(DataFragment.class);
            mFragments[THIRD] = findChildFragment(DeviceFragment.class);
            mFragments[FOUR] = findChildFragment(PersonalFragment.class);
        }
    }

    private void initView(View view) {
        mBottomBar = view.findViewById(R.id.bottomBar);
        iv_mask_heart_rate = view.findViewById(R.id.iv_mask_heart_rate);
        iv_mask_sport = view.findViewById(R.id.iv_mask_sport);
        iv_mask_data = view.findViewById(R.id.iv_mask_data);

        mBottomBar
                .addItem(new BottomBarTab(_mActivity, R.mipmap.tabbar_btn_home_normal, R.mipmap.tabbar_btn_home_selected, ""))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.tabbar_btn_date_normal, R.mipmap.tabbar_btn_date_selected, ""))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.tabbar_btn_equ_normal, R.mipmap.tabbar_btn_equ_selected, ""))
                .addItem(new BottomBarTab(_mActivity, R.mipmap.tabbar_btn_me_normal, R.mipmap.tabbar_btn_me_selected, ""));
        // Tab 2's unread count works as the badge: 1 shows it and 0 hides it.
        BottomBarTab bottomBarTab = mBottomBar.getItem(2);
        if (showIndex == 2) {
            bottomBarTab.setUnreadCount(0);
        } else {
            bottomBarTab.setUnreadCount(1);
        }
        // The page-0 guide mask appears only while page 0 is showing and its preference flag is
        // still set.
        if (showIndex == 0 && SharedPreferencesUtils.getMask1Status()) {
            iv_mask_sport.setVisibility(View.VISIBLE);
            iv_mask_sport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_mask_sport.setVisibility(View.GONE);
                    SharedPreferencesUtils.setMask1Status(false);
                }
            });
        }

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                showIndex = position;

                showHideFragment(mFragments[position], mFragments[prePosition]);
                BottomBarTab bottomBarTab = mBottomBar.getItem(2);
                if (position == 2) {
                    bottomBarTab.setUnreadCount(0);
                } else {
                    // Watch types "13" through "23" are judged by MainActivity's connection flags;
                    // any other type needs WearableManager to report a remote device and
                    // availability.
                    if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13")
                            || SharedPreferencesUtils.getWatchType().equals("16")
                            || SharedPreferencesUtils.getWatchType().equals("17")
                            || SharedPreferencesUtils.getWatchType().equals("18") || SharedPreferencesUtils.getWatchType().equals("19")
                            || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21") || SharedPreferencesUtils.getWatchType().equals("22")
                            || SharedPreferencesUtils.getWatchType().equals("23")) {//判断手表是否连接
                        // Any one of the three flags being true counts as connected.
                        if (MainActivity.kw11IsConnected || MainActivity.kw39IsConnected || MainActivity.kw50IsConnected) {
                            bottomBarTab.setUnreadCount(0);
                        } else {
                            bottomBarTab.setUnreadCount(1);
                        }
                    } else {
                        if (WearableManager.getInstance().getRemoteDevice() != null && WearableManager.getInstance().isAvailable()) {
                            bottomBarTab.setUnreadCount(0);
                        } else {
                            bottomBarTab.setUnreadCount(1);
                        }
                    }
                }
                // Offered each time page 1 is selected until the user taps it away.
                if (showIndex == 1 && SharedPreferencesUtils.getMask4Status()) {
                    iv_mask_data.setVisibility(View.VISIBLE);
                    iv_mask_data.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            iv_mask_data.setVisibility(View.GONE);
                            SharedPreferencesUtils.setMask4Status(false);
                        }
                    });
                }
                // Broadcasts the new position after this fragment has finished switching pages and
                // updating the badge.
                EventBus.getDefault().post(new TabSelectedEvent(position));
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        LogUtil.i("wl", "-------onMainEvent-----" + event.key);
        BottomBarTab bottomBarTab = mBottomBar.getItem(2);
        // CONNECTED clears the device-tab badge and CONNECT_LOST sets it; any other key is ignored.
        switch (event.key) {
            case MainEvent.CONNECTED:
                bottomBarTab.setUnreadCount(0);
                break;
            case MainEvent.CONNECT_LOST:
                bottomBarTab.setUnreadCount(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
