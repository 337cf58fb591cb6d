/*
 * Lets the user reorder the sport types shown elsewhere. The stored order is a comma-separated
 * list of integer codes: data holds a name/icon map per code for the adapter, and indexList holds
 * the codes at the same positions. Every drag, tap or reset changes both lists in step, so index i
 * of one always matches index i of the other. Leaving through the back arrow or the back key
 * returns indexList as the "result" extra with RESULT_OK.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesSportsDataSort;
import com.king.world.linkto.sports.ui.adapter.SportsTypeListAdapter;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 排序页面
 */
public class SportsTypeSortActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_default;

    private SlideAndDragListView listView;
    /**
     * Each map carries "name" (display text) and "res" (drawable id) for SportsTypeListAdapter.
     */
    private List<Map<String, Object>> data;
    private SportsTypeListAdapter adapter;

    private List<Integer> indexList;
    /**
     * Code and entry saved when a drag starts and written back at the drop position.
     */
    private int index = 0;
    private Map<String, Object> mMap;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_default = (Button) findViewById(R.id.btn_right);
        listView = (SlideAndDragListView) findViewById(R.id.listView);
        tv_title.setText(getString(R.string.list_management));

        iv_back.setVisibility(View.VISIBLE);
        btn_default.setVisibility(View.VISIBLE);
        btn_default.setText(getString(R.string.reset));
        iv_back.setOnClickListener(this);
        btn_default.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_list_sort;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {
        data = new ArrayList<>();
        indexList = new ArrayList<>();
        initDefaultData();
        adapter = new SportsTypeListAdapter(data, this);

        List<Menu> menus = new ArrayList<>();
        // A single zero-width, transparent, empty item gives rows no visible swipe action while
        // keeping the list's menu set.
        Menu menu = new Menu(false, 0);
        MenuItem temp = new MenuItem.Builder().setWidth(0)
                .setBackground(new ColorDrawable(Color.TRANSPARENT))
                .setText("")
                .setTextColor(Color.GRAY)
                .setTextSize(20)
                .build();
        menu.addItem(temp);
        menus.add(menu);
        listView.setMenu(menus);

        listView.setAdapter(adapter);
        listView.setOnDragDropListener(new SlideAndDragListView.OnDragDropListener() {
            @Override
            public void onDragViewStart(int position) {
                mMap = data.get(position);
                index = indexList.get(position);
            }

            @Override
            public void onDragDropViewMoved(int from, int to) {
                // Each step of a drag moves both lists identically. For example, moving from 2 to
                // 4 slides the entries at 3 and 4 up to 2 and 3 and puts the dragged one at 4.
                Map<String, Object> tempMap = data.remove(from);
                data.add(to, tempMap);
                int temp = indexList.remove(from);
                indexList.add(to, temp);
            }

            @Override
            public void onDragViewDown(int position) {
                // Writes the saved entry and code into the final slot, matching what
                // onDragViewStart captured.
                data.set(position, mMap);
                indexList.set(position, index);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap moves the row to the top, so tapping position 3 of [a,b,c,d] gives
                // [d,a,b,c].
                Map<String, Object> tempMap = data.remove(position);
                data.add(0, tempMap);
                int temp = indexList.remove(position);
                indexList.add(0, temp);
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void initDefaultData() {
        data.clear();
        indexList.clear();
        String sortStr = SharedPreferencesSportsDataSort.getSportsSort();
        // Every piece must parse as an integer, or Integer.parseInt throws NumberFormatException
        // and the screen fails to load.
        String[] sortArray = sortStr.split(",");
        if (sortArray != null && sortArray.length > 0) {
            // an unknown type keeps the previous entry
            Map<String, Object> map = null;
            for (int i = 0; i < sortArray.length; i++) {
                // The code is added before the switch, and one map is added after it for every
                // piece, so both lists grow by exactly one per code.
                indexList.add(Integer.parseInt(sortArray[i]));
                switch (Integer.parseInt(sortArray[i])) {
                    case 9://走路
                    case 16:
                        map = new HashMap<>();
                        map.put("name", getString(R.string.walk));
                        map.put("res", R.mipmap.date_icon_list_walk);
                        break;
                    case 6://跑步
                    case 17:
                        map = new HashMap<>();
                        map.put("name", getString(R.string.run));
                        map.put("res", R.mipmap.date_icon_list_run);
                        break;
                    case 7://骑行
                        map = new HashMap<>();
                        map.put("name", getString(R.string.cycling));
                        map.put("res", R.mipmap.date_icon_list_cycle);
                        break;
                    case 8://爬山
                        map = new HashMap<>();
                        map.put("name", getString(R.string.climb));
                        map.put("res", R.mipmap.date_icon_list_dengshan);
                        break;
                    case 18://室内骑行
                        map = new HashMap<>();
                        map.put("name", getString(R.string.indoor_riding));
                        map.put("res", R.mipmap.date_icon_listroomriding);
                        break;
                    case 19://室内跑步
                        map = new HashMap<>();
                        map.put("name", getString(R.string.indoor_running));
                        map.put("res", R.mipmap.date_icon_listroomrun);
                        break;
                    case 21://游泳
                        map = new HashMap<>();
                        map.put("name", getString(R.string.swim));
                        map.put("res", R.mipmap.date_icon_listswim);
                        break;
                    case 22://瑜伽
                        map = new HashMap<>();
                        map.put("name", getString(R.string.yoga));
                        map.put("res", R.mipmap.date_icon_listyoga);
                        break;
                    case 23://自由训练
                        map = new HashMap<>();
                        map.put("name", getString(R.string.free_training));
                        map.put("res", R.mipmap.date_icon_listfree);
                        break;
                    case 24://室内走
                        map = new HashMap<>();
                        map.put("name", getString(R.string.indoor_walk));
                        map.put("res", R.mipmap.date_icon_list_walk);
                        break;
                    case 30://椭圆机
                        map = new HashMap<>();
                        map.put("name", getString(R.string.elliptical_trainer));
                        map.put("res", R.mipmap.data_icon_list_machine);
                        break;
                    default:
                        break;
                }
                // If the first code is unrecognised, map is still null here, and a null entry is
                // added.
                data.add(map);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // The cast holds because initEventAndData creates indexList as an ArrayList.
                intent.putIntegerArrayListExtra("result", (ArrayList<Integer>) indexList);
                this.setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_right:
                // Reset rereads the stored order, discarding the moves made on this screen, then
                // redraws.
                initDefaultData();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("result", (ArrayList<Integer>) indexList);
        this.setResult(RESULT_OK, intent);
        finish();
    }
}
