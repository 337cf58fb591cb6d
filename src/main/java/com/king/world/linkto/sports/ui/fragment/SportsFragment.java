/*
 * Shows one day's list of sports tracks and opens a details screen for a tapped entry. The list
 * for a day is read first from a local cache keyed by the request URL, and is fetched from the
 * server only when the cache has no entry. Pull-to-refresh resets the day to now and starts a sync
 * suited to the watch type stored in preferences; a delayed handler message ends the spinner after
 * ten seconds. EventBus MainEvents reload mDate, either straight from the server or cache first.
 * watchDatas is shared between the loaders, showBranchTracks and the item-click handler.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.SportTrackJsonData;
import com.king.world.linkto.sports.bean.SportsCache;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.controller.LocationController;
import com.king.world.linkto.sports.controller.SportsCacheController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.TrackDetailsActivity;
import com.king.world.linkto.sports.ui.adapter.TrackListAdapter2;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.event.WeatherEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.view.ChooseDatePopupWindow;
import com.mediatek.wearable.WearableManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SportsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds the detail request URL built in getSportsTrackDetails. The success callback reads this
     * field, not a local, as its cache key, so the key is whatever URL the latest request wrote
     * when the callback runs.
     */
    private String url = "";

    private TextView tv_date;
    private LinearLayout llyt_no_sports;
    private ListView mListView;
    private RefreshLayout mRefreshLayout;
    private LinearLayout llyt_choose_date;
    /**
     * The list the adapter shows, set from a cache hit or a server result and possibly null. The
     * item-click handler indexes into it by position, so it must match what the adapter was built
     * from.
     */
    private List<SportTrackJsonData> watchDatas;
    private MaterialDialog mMaterialDialog;
    private TrackListAdapter2 mAdapter;
    /**
     * Day used by refresh and by MainEvent reloads. It is set to now at start and on each refresh;
     * a day picked in the popup is shown but not stored here.
     */
    private Date mDate;
    private ChooseDatePopupWindow mDatePopupWindow;
    /**
     * Sport status of the tapped entry, passed to the details screen as the "sportsType" extra.
     */
    private int sportsType;

    /**
     * Used only to end the refresh animation some time after a pull starts.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * The arguments Bundle is empty; the fragment reads no arguments.
     */
    public static SportsFragment newInstance() {
        Bundle args = new Bundle();

        SportsFragment fragment = new SportsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sports2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again when the view is rebuilt while the fragment instance lives
        // on. EventBus throws if the same subscriber registers twice, so registration happens only
        // once and lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        llyt_no_sports = (LinearLayout) view.findViewById(R.id.llyt_no_sports);
        mListView = (ListView) view.findViewById(R.id.listView);
        llyt_choose_date = (LinearLayout) view.findViewById(R.id.llyt_choose_date);
        llyt_choose_date.setOnClickListener(this);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Load-more stays disabled, and its listener below does nothing.
        mRefreshLayout.setEnableLoadmore(false);//关闭加载更多
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // reFreshData only starts the work, and some branches never call showBranchTracks.
                // The message with what 1, sent 10 seconds later, makes sure the spinner always
                // stops.
                reFreshData();
                myHandler.sendEmptyMessageDelayed(1, 10 * 1000);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

            }
        });
        // 滑动更新头佈局
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 当不滚动时
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // 滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 当滚动到最上某一个元素是回调
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                // Refresh is enabled only when the list sits at its very top: adapter position 0
                // is first and its top edge is at 0. getChildAt takes an index among the visible
                // children, which matches the adapter position only when firstVisibleItem is 0. A
                // null child, as with an empty list, also enables refresh.
                if (firstVisibleItem == 0
                        && (firstVisibleItemView == null || firstVisibleItemView
                        .getTop() == 0)) {
                    // 设置你的操作
                    mRefreshLayout.setEnableRefresh(true);//开启刷新
                } else {
                    //上拉的时候禁用刷新
                    mRefreshLayout.setEnableRefresh(false);//禁用刷新
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry's sport status and wId; the status is kept in the field
                // and passed on.
                sportsType = watchDatas.get(position).getSportStatus();
                String wId = watchDatas.get(position).getSportInfo().getwId();
                getSportsTrackDetails(wId, sportsType);
            }
        });
    }

    @Override
    protected void initEventAndData() {
        // The first load is for today, through the cache-first path.
        mDate = new Date();
        initFs08SportsData(mDate);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Compares both days as yyyy-MM-dd strings, so any time on the current calendar day shows the
     * "today" text and any other day shows its formatted date.
     */
    private void showDate(Date mDate) {
        if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(mDate, "yyyy-MM-dd"))) {
            tv_date.setText(getString(R.string.today));
        } else {
            tv_date.setText(DateTool.DateToStr(mDate, "yyyy-MM-dd"));
        }
    }

    /**
     * Shows a progress dialog the user cannot dismiss by touching outside it, then builds the
     * detail URL from the configured base plus "?wId=" and the id. On a cache hit the stored JSON
     * is parsed and the details screen opens at once. On a miss the server is asked using the
     * device MAC and watch type. A successful result is cached with the current time before the
     * screen opens, and a failure shows a short "no data" toast.
     */
    private void getSportsTrackDetails(String wId, final int sportsType) {
        mMaterialDialog = new MaterialDialog(getActivity());
        View progressView = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar_item, null);
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog
                .setView(progressView)
                .show();
        url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().commonTrackDetail + "?wId=" + wId;
        LocationController mLocationController = new LocationController();
        SportsCache sportsCache = new SportsCacheController().querySportsCache(getActivity(), url);
        if (sportsCache != null) {
            SportsDetailsData sportsDetailsData = JsonUtil.toModel(JsonUtil.toJsonObject(sportsCache.getData()), SportsDetailsData.class);
            // The dialog is closed before the parse result is checked, so a null parse leaves no
            // dialog and opens no screen.
            if (mMaterialDialog != null) {
                mMaterialDialog.dismiss();
            }
            if (sportsDetailsData != null) {
                Intent intent = new Intent(getActivity(), TrackDetailsActivity.class);
                intent.putExtra("data", sportsDetailsData);
                intent.putExtra("sportsType", sportsType);
                startActivity(intent);
            }
        } else {
            mLocationController.getSportsTrackDetailsByMac(wId, SharedPreferencesUtils.getDeviceMacAddress(), WatchType.getWatchType(getActivity()), new LocationController.LocationCallbackListener() {
                @Override
                public void onSuccess(Object event) {
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                    }
                    SportsDetailsData sportsDetailsData = (SportsDetailsData) event;
                    // The callback can arrive after the fragment is detached. getString and
                    // startActivity need an attached fragment, so isAdded is checked first.
                    if (sportsDetailsData != null && isAdded()) {

                        SportsCacheController sportsCacheController = new SportsCacheController();
                        SportsCache sportsCache = new SportsCache();
                        sportsCache.setUrl(url);
                        sportsCache.setData(JsonUtil.toJsonObject(sportsDetailsData).toString());
                        sportsCache.setStartTime(new Date());
                        sportsCacheController.addSportsCache(getActivity(), sportsCache);

                        Intent intent = new Intent(getActivity(), TrackDetailsActivity.class);
                        intent.putExtra("data", sportsDetailsData);
                        intent.putExtra("sportsType", sportsType);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFail(String event) {
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                    }
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Resets mDate to now and picks a sync path by the watch-type code stored in preferences. The
     * path chosen decides whether the list is reloaded here at all.
     */
    private void reFreshData() {
        mDate = new Date();

        // 3 = 已连接
        if ((SharedPreferencesUtils.getWatchType().equals("14")
                || SharedPreferencesUtils.getWatchType().equals("15")
                || SharedPreferencesUtils.getWatchType().equals("13")
                || SharedPreferencesUtils.getWatchType().equals("16")
                || SharedPreferencesUtils.getWatchType().equals("17")
                || SharedPreferencesUtils.getWatchType().equals("18")
                || SharedPreferencesUtils.getWatchType().equals("19")
                || SharedPreferencesUtils.getWatchType().equals("20")
                || SharedPreferencesUtils.getWatchType().equals("21"))
                && KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            // For these codes, when the KCT link is connected, only a sync command is sent and the
            // date label is updated. The list itself is not reloaded in this branch.
            synSportsDataBy52832();
            showDate(mDate);
        } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
            //轮询去取历史运动数据
            if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected && MyApplication.instance.mLinkedList != null) {
                // Commands for code "22" go through a queue on the application object. When the
                // queue is empty, the command is appended and then taken off the front and sent at
                // once. Otherwise it is only appended and not sent here. An empty command string
                // is never queued.
                if (MyApplication.instance.mLinkedList.size() == 0) {//队列为空时加入命令并立即发送
                    if (!TextUtils.isEmpty(MyApplication.instance.getBandUtil().getHistorySportsKeysCmd())) {
                        MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySportsKeysCmd());
                        MyApplication.instance.getBandUtil().sendCmd(MyApplication.instance.mLinkedList.removeFirst());//取运动数据
                    }
                } else {//队列不为空时只加入命令
                    if (!TextUtils.isEmpty(MyApplication.instance.getBandUtil().getHistorySportsKeysCmd())) {
                        MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySportsKeysCmd());//取运动数据
                    }
                }
            }
        } else {
            // Any other code asks the connected wearable for its sports index. With no available
            // wearable, today's list is loaded cache-first instead.
            if (WearableManager.getInstance().getRemoteDevice() != null && WearableManager.getInstance().isAvailable()) {
                Fs08DeviceController.INSTANCE.getSportsIndex(getActivity());
            } else {
                initFs08SportsData(mDate);
            }
        }

        // Posted on every branch, so each pull also refreshes the weather.
        EventBus.getDefault().post(new WeatherEvent(WeatherEvent.REFRESH));
    }

    /**
     * The cache key is watchTrackByDay + "?date=" + the yyyy-MM-dd day, the same key
     * getSportsDataByServer writes after a non-empty result. So once a day has returned tracks,
     * later loads of that day come from the cache. A day that came back empty is never cached and
     * goes to the server each time.
     */
    private void initFs08SportsData(Date date) {
        showDate(date);
        SportsCacheController mSportsCacheController = new SportsCacheController();
        String mUrl = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrackByDay + "?date=" + DateTool.DateToStr(date, "yyyy-MM-dd");
        SportsCache mSportsCache = mSportsCacheController.querySportsCache(getActivity(), mUrl);
        if (mSportsCache != null) {
            watchDatas = JsonUtil.toList(JsonUtil.toJsonArray(mSportsCache.getData()), SportTrackJsonData.class);
            showBranchTracks();
        } else {
            getSportsDataByServer(date);
        }
    }

    //52832同步运动数据
    private void synSportsDataBy52832() {
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            // The current time is formatted with dashes between every field and passed, together
            // with the type byte, to the library's packet builder. The command is sent only while
            // the KCT link is connected.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String date = sdf.format(new Date());
            byte[] command = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack((byte) 0x04, date);
            KCTBluetoothManager.getInstance().sendCommand_a2d(command);
        }
    }

    /**
     * Ends the progress dialog and both refresh states, then builds a new adapter each time. A
     * null or empty list hides the ListView and shows the "no sports" layout.
     */
    private void showBranchTracks() {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
        if (watchDatas != null && watchDatas.size() > 0) {
            mAdapter = new TrackListAdapter2(watchDatas, getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setVisibility(View.VISIBLE);
            llyt_no_sports.setVisibility(View.GONE);
        } else {//没有运动数据
            mListView.setVisibility(View.GONE);
            llyt_no_sports.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取服务器上运动数据
     */
    private void getSportsDataByServer(final Date date) {
        showDate(date);
        LocationController mLocationController = new LocationController();
        if (SharedPreferencesUtils.getWatchType().equals("8")) {
            mLocationController.getKR02WatchSportDataByDay(DateTool.DateToStr(date, "yyyy-MM-dd"), new LocationController.LocationCallbackListener() {
                @Override
                public void onSuccess(Object result) {
                    // The result is cast unchecked to the track list. It replaces watchDatas even
                    // when it is null, which then shows the empty layout.
                    watchDatas = (List<SportTrackJsonData>) result;
                    showBranchTracks();
                    // The cache is written after the list is shown and only for a non-empty
                    // result, under the same key initFs08SportsData reads.
                    if (watchDatas != null && watchDatas.size() > 0) {
                        SportsCacheController sportsCacheController = new SportsCacheController();
                        SportsCache sportsCache = new SportsCache();
                        sportsCache.setUrl(SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrackByDay + "?date=" + DateTool.DateToStr(date, "yyyy-MM-dd"));
                        sportsCache.setData(JsonUtil.toJsonArray(watchDatas).toString());
                        sportsCache.setStartTime(new Date());
                        sportsCacheController.addSportsCache(getActivity(), sportsCache);
                    }
                }

                @Override
                public void onFail(String message) {
                    // On failure watchDatas is left as it was, so whatever list was loaded before,
                    // possibly for another day, is shown again.
                    showBranchTracks();
                }
            });
        } else {
            mLocationController.getWatchSportDataByDayAndMac(DateTool.DateToStr(date, "yyyy-MM-dd"), SharedPreferencesUtils.getDeviceMacAddress(), WatchType.getWatchType(getActivity()), new LocationController.LocationCallbackListener() {
                @Override
                public void onSuccess(Object result) {
                    watchDatas = (List<SportTrackJsonData>) result;
                    showBranchTracks();
                    if (watchDatas != null && watchDatas.size() > 0) {
                        SportsCacheController sportsCacheController = new SportsCacheController();
                        SportsCache sportsCache = new SportsCache();
                        sportsCache.setUrl(SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrackByDay + "?date=" + DateTool.DateToStr(date, "yyyy-MM-dd"));
                        sportsCache.setData(JsonUtil.toJsonArray(watchDatas).toString());
                        sportsCache.setStartTime(new Date());
                        sportsCacheController.addSportsCache(getActivity(), sportsCache);
                    }
                }

                @Override
                public void onFail(String message) {
                    showBranchTracks();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        LogUtil.i("wl", "-------onMainEvent-----" + event.key);
        // Any key other than the two cases below is ignored.
        switch (event.key) {
            // REFRESH_SPORTS goes straight to the server for mDate and skips the cache;
            // REFRESH_SPORTS_CACHE reads the cache first.
            case MainEvent.REFRESH_SPORTS:
                getSportsDataByServer(mDate);
                break;
            case MainEvent.REFRESH_SPORTS_CACHE:
                initFs08SportsData(mDate);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_choose_date:
                // A new popup is built on each click. Its save handler loads the chosen day
                // cache-first and then closes the popup, but leaves mDate unchanged, so a later
                // MainEvent reloads mDate rather than the picked day.
                mDatePopupWindow = new ChooseDatePopupWindow(getActivity(), true, new ChooseDatePopupWindow.OnSaveClickListener() {
                    @Override
                    public void onSave(Date date) {
                        LogUtil.i("wl", "切换日期" + date.toString());
                        showDate(date);
                        initFs08SportsData(date);
                        mDatePopupWindow.dismiss();
                    }
                });
                // The anchor view is looked up in the hosting activity's layout, not in this
                // fragment's view, and the popup is placed at its top-left with no offset.
                mDatePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.rlyt_content), Gravity.LEFT | Gravity.TOP, 0, 0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registration in onViewCreated, so events keep arriving across
        // view rebuilds until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The fragment is reached through ref.get(); a null result skips handling, so a pending
     * delayed message cannot touch a fragment that is gone.
     */
    private static class MyHandler extends BaseUIHandler<SportsFragment> {
        public MyHandler(SportsFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SportsFragment fragment = ref.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Sent by the refresh listener 10 seconds after a pull; it stops the spinner
                    // whether or not a load already did.
                    case 1:
                        fragment.mRefreshLayout.finishRefresh();
                        break;
                }
            }
        }
    }
}
