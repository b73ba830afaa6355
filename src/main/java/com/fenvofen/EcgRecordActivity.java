/*
 * Shows the current user's records as an expandable list grouped by week, and opens a chosen
 * record, or a live monitor, in EcgFullScreenActivity. onCreate loads the current week and last
 * week through BPHRDAO.getHRListViewData. If either week is empty, it then adds one or two older
 * weeks that have data. group_list, itemList, itemDetailCount and lastDate are shared with the
 * listeners. When scrolling stops on the last row, the next older week with data is appended and
 * lastDate moves back past it. If no older local record exists, a throttled background server
 * download starts instead.
 */
package com.fenvofen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.Adapters.EcgExpandableListViewAdapter;
import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EcgRecordActivity extends BaseActivity {

    private UserApplication mUserApplication;
    private ImageView btnLeft;
    private TextView headerText;
    private Button btnMonitor;
    private RelativeLayout relativeLayout;
    /**
     * group_list and itemList run in parallel: the label at index i owns the child rows at
     * itemList index i. They are always appended together, so the adapter and the child click
     * handler can index both with the same group position.
     */
    List<String> group_list = new ArrayList<>();
    List<List<Map<String, Object>>> itemList = new ArrayList<>();
    private String user_id = "123";
    /**
     * Total child rows across all groups. Added to group_list.size(), it gives the number of flat
     * list positions while every group is expanded.
     */
    private int itemDetailCount = 0;
    private ExpandableListView expandableListView;
    /**
     * itemCount and lastIndex are refreshed by onScroll. They hold the number of visible rows and
     * the flat position of the last visible row.
     */
    private int itemCount;
    private int lastIndex;
    EcgExpandableListViewAdapter adapter;
    /**
     * A yyyy-MM-dd date naming the next older week to load. Each time a week is added, this moves
     * to that week's start shifted by -3 through TimeUtils.getDatePlus, so the next parse falls in
     * an earlier week.
     */
    private String lastDate;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Minimum gap in milliseconds, measured with System.currentTimeMillis, between server
     * downloads started from the scroll listener.
     */
    private final long MIN_CLICK_DELAY_TIME = 3000;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_record);

        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        // On API levels above JELLY_BEAN_MR2 the header gets the fixed page_headerHeight
        // dimension. Its parent must give it LinearLayout params, or the cast fails.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }
        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.ecg_record));
        mUserApplication = (UserApplication) getApplication();
        // The default user_id is replaced by the logged-in user's id before any query runs.
        user_id = mUserApplication.getCurrentUser().getUser_id();
        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnMonitor = (Button) findViewById(R.id.btnMonitor);
        btnMonitor.setVisibility(View.VISIBLE);
        // Opens the full-screen view in live mode, with rowId "-1" and type "monitor", and closes
        // this list.
        btnMonitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("rowId","-1");
                intent.putExtra("type","monitor");
                intent.setClass(EcgRecordActivity.this, EcgFullScreenActivity.class);
                startActivity(intent);
                finish();
            }
        });

        //数据展示
        expandableListView = (ExpandableListView) findViewById(R.id.expendList);
        boolean currentWeek_isNull = true;
        boolean lastWeek_isNull = true;
        //这周
        String[] currentDate = TimeUtils.getCurrentWeekInterval();
        // A week becomes a group only when its query returns rows. The current week is added
        // before last week, so it is shown first.
        List<Map<String, Object>> item = BPHRDAO.getInstance(this).getHRListViewData(user_id, currentDate[0], currentDate[1]);
        if (item.size() > 0) {
            itemDetailCount += item.size();
            itemList.add(item);
            currentWeek_isNull = false;
            group_list.add(getResources().getString(R.string.current_week));
        }

        //上周
        String[] lastDate = TimeUtils.getLastWeekInterval();
        item = BPHRDAO.getInstance(this).getHRListViewData(user_id, lastDate[0], lastDate[1]);
        if (item.size() > 0) {
            itemDetailCount += item.size();
            itemList.add(item);
            lastWeek_isNull = false;
            group_list.add(getResources().getString(R.string.last_week));
        }

        //最近检测
        this.lastDate = TimeUtils.getDatePlus(lastDate[0], -3);
        // If both recent weeks are empty, up to two older weeks are filled. If only one is empty,
        // one older week is added. If neither is empty, nothing older loads until the user scrolls
        // to the end.
        if (currentWeek_isNull && lastWeek_isNull) {//如果这周和上周都无记录则显示最近的两周记录
            try {
                //第一周
                String[] first = TimeUtils.getWeekInterval(sdf.parse(this.lastDate));
                // getCheckBpData looks for a record date between a fixed earliest date and the end
                // of the candidate week; null adds no group. Otherwise the week holding the
                // returned date is loaded, which may lie well before the candidate week.
                String last_date = BPHRDAO.getInstance(this).getCheckBpData(user_id, "2015-01-01", first[1]);
                if (last_date != null) {
                    first = TimeUtils.getWeekInterval(sdf.parse(last_date));
                    item = BPHRDAO.getInstance(this).getHRListViewData(user_id, first[0], first[1]);
                    if (item.size() > 0) {
                        itemDetailCount += item.size();
                        itemList.add(item);
                        // Labels follow the pattern yyyy.MM.dd-MM.dd: the week start with dots,
                        // then the month and day of the week end taken from characters 5 to 10.
                        group_list.add(first[0].replace('-', '.') + "-" + first[1].substring(5, 10).replace('-', '.'));
                        this.lastDate = TimeUtils.getDatePlus(first[0], -3);
                    }
                }

                //第二周
                first = TimeUtils.getWeekInterval(sdf.parse(this.lastDate));
                last_date = BPHRDAO.getInstance(this).getCheckBpData(user_id, "2015-01-01", first[1]);
                if (last_date != null) {
                    first = TimeUtils.getWeekInterval(sdf.parse(last_date));
                    item = BPHRDAO.getInstance(this).getHRListViewData(user_id, first[0], first[1]);
                    if (item.size() > 0) {
                        itemDetailCount += item.size();
                        itemList.add(item);
                        group_list.add(first[0].replace('-', '.') + "-" + first[1].substring(5, 10).replace('-', '.'));
                        this.lastDate = TimeUtils.getDatePlus(first[0], -3);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (currentWeek_isNull || lastWeek_isNull) {
            try {
                //第一周
                String[] first = TimeUtils.getWeekInterval(sdf.parse(this.lastDate));
                String last_date = BPHRDAO.getInstance(this).getCheckBpData(user_id, "2015-01-01", first[1]);
                if (last_date != null) {
                    first = TimeUtils.getWeekInterval(sdf.parse(last_date));
                    item = BPHRDAO.getInstance(this).getHRListViewData(user_id, first[0], first[1]);
                    if (item.size() > 0) {
                        itemDetailCount += item.size();
                        itemList.add(item);
                        group_list.add(first[0].replace('-', '.') + "-" + first[1].substring(5, 10).replace('-', '.'));
                        this.lastDate = TimeUtils.getDatePlus(first[0], -3);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        adapter = new EcgExpandableListViewAdapter(this);
        adapter.setDataSet(group_list, itemList);
        expandableListView.setAdapter(adapter);
        // Right after setAdapter no group is expanded, so getCount equals the number of groups.
        // Each group is then expanded so that flat positions include every child row.
        int groupCount = expandableListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps groups from collapsing, which the end-of-list index
                // math in the scroll listener relies on.
                return true;
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Flat index of the last row: every group header plus every child, minus one. For
                // two groups holding 3 and 4 rows it is 2 + 7 - 1 = 8, so loading starts when
                // scrolling stops with position 8 at the bottom.
                int itemsLastIndex = itemDetailCount + group_list.size() - 1;//数据集最后一项的索引
                int last_Index = itemsLastIndex;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastIndex == last_Index) {
                    try {
                        // First tries the week containing lastDate directly.
                        String[] moreWeek = TimeUtils.getWeekInterval(sdf.parse(EcgRecordActivity.this.lastDate));
                        List<Map<String, Object>> item = BPHRDAO.getInstance(EcgRecordActivity.this).getHRListViewData(user_id, moreWeek[0], moreWeek[1]);
                        if (item.size() > 0) {
                            group_list.add(moreWeek[0].replace('-', '.') + "-" + moreWeek[1].substring(5, 10).replace('-', '.'));
                            itemDetailCount = itemDetailCount + item.size();
                            itemList.add(item);
                            adapter.setDataSet(group_list, itemList);
                            adapter.notifyDataSetChanged();
                            expandableListView.expandGroup(group_list.size() - 1);
                            // lastIndex - itemCount + 1 is the first visible position, so the view
                            // stays where it was after the new group is appended below.
                            expandableListView.setSelection(lastIndex - itemCount + 1);
                            EcgRecordActivity.this.lastDate = TimeUtils.getDatePlus(moreWeek[0], -3);
                        } else {
                            // When that week is empty, the latest earlier record date is looked
                            // up, and the week around it is loaded instead, so empty weeks are
                            // skipped.
                            moreWeek = TimeUtils.getWeekInterval(sdf.parse(EcgRecordActivity.this.lastDate));
                            String last_date = BPHRDAO.getInstance(EcgRecordActivity.this).getCheckBpData(user_id, "2015-01-01", moreWeek[1]);//向前推测的周内有无检测数据
                            if (last_date != null) {
                                moreWeek = TimeUtils.getWeekInterval(sdf.parse(last_date));//数据所在周
                                item = BPHRDAO.getInstance(EcgRecordActivity.this).getHRListViewData(user_id, moreWeek[0], moreWeek[1]);
                                if (item.size() > 0) {
                                    group_list.add(moreWeek[0].replace('-', '.') + "-" + moreWeek[1].substring(5, 10).replace('-', '.'));
                                    itemDetailCount = itemDetailCount + item.size();
                                    itemList.add(item);
                                    adapter.setDataSet(group_list, itemList);
                                    adapter.notifyDataSetChanged();
                                    expandableListView.expandGroup(group_list.size() - 1);
                                    expandableListView.setSelection(lastIndex - itemCount + 1);
                                    EcgRecordActivity.this.lastDate = TimeUtils.getDatePlus(moreWeek[0], -3);
                                }
                            } else {//无数据
                                // With no earlier local record, a server download starts at most
                                // once per MIN_CLICK_DELAY_TIME. Nothing is added to the list in
                                // this pass, so new rows can only appear on a later scroll to the
                                // end.
                                long currentTime = System.currentTimeMillis();
                                if ((currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                                    lastClickTime = currentTime;
                                    //检查本地数据库
                                    final String[] bp_dates = BPHRDAO.getInstance(EcgRecordActivity.this).checkData(user_id, moreWeek[0], moreWeek[1]);
                                    Thread td = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BPHRDAO.getInstance(EcgRecordActivity.this).getServerBP_ids(user_id, bp_dates[0], bp_dates[1], new BPHRDAO.ICallBackListener() {
                                                @Override
                                                public void onRefresh() {
                                                    BPHRDAO.getInstance(EcgRecordActivity.this).setDownloadData(user_id);
                                                }
                                            });
                                        }
                                    });
                                    td.start();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                itemCount = visibleItemCount;
                // Flat position of the bottom visible row, compared with the last index in
                // onScrollStateChanged.
                lastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Works only because itemList is kept parallel to group_list. The row's "id" value
                // becomes rowId, sent with type "static".
                Map<String, Object> map = itemList.get(groupPosition).get(childPosition);
                Intent intent = new Intent();
                intent.setClass(EcgRecordActivity.this, EcgFullScreenActivity.class);
                intent.putExtra("rowId", map.get("id").toString());
                intent.putExtra("type", "static");
                startActivity(intent);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

}
