/*
 * Shows the current user's blood-pressure history in two views: an expandable list grouped by week
 * and a range chart of a six-row window of readings. onCreate fills the list with the current and
 * previous week from BPHRDAO. When either of those weeks is empty, it falls back to the latest
 * older weeks that hold data. It also keeps a date cursor, lastDate, which the scroll listener
 * uses to append one older week each time the list settles on its last row, and it starts a
 * throttled background download when no local data is left. The chart's move callback re-queries
 * its window and colors each reading by its SP and DP values.
 */
package com.fenvofen;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.Adapters.BPExpandableListViewAdapter;
import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Model.BPinfo;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.fenvofen.Views.RangeChart;
import com.fenvofen.Views.RangeData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BPActivity extends BaseActivity {
    private TextView headerText;
    private ImageView btnLeft;
    private ExpandableListView expandableListView;
    private RelativeLayout relativeLayout;
    private RangeChart bpChart;
    private UserApplication mUserApplication;
    /**
     * Parallel lists: the header label of group i is group_list[i] and its child rows are
     * itemList[i], so both must grow in step before setDataSet is called.
     */
    List<String> group_list = new ArrayList<String>();
    List<List<Map<String,Object>>> itemList = new ArrayList<List<Map<String,Object>>>();
    BPExpandableListViewAdapter adapter ;
    /**
     * Exclusive end index of the chart's current six-row window; it starts at the total row count,
     * so the newest rows are shown first.
     */
    int dataIndex = 0;
    private String user_id="123";
    /**
     * Running chart bounds over every SP and DP in the window, padded by 10 afterwards; because
     * minValue starts at 50 it only drops when a reading is below 50.
     */
    private Integer maxValue = 0;
    private Integer minValue = 50;
    /**
     * Total child rows across all groups; with every group expanded, flat list positions run from
     * 0 to itemDetailCount plus the group count minus 1.
     */
    private int itemDetailCount = 0;
    /**
     * Cursor for the next older week to load: it is derived from the start of the last week added
     * via getDatePlus(..., -3) and turned back into an interval with getWeekInterval.
     */
    private String lastDate;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both are set by onScroll: the flat position of the last visible row and the number of
     * visible rows.
     */
    private int lastIndex ;
    private int itemCount ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp);

        relativeLayout       = (RelativeLayout) findViewById(R.id.headToolbar);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
             LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
             ps.height = (int)getResources().getDimension(R.dimen.page_headerHeight);
             relativeLayout.setLayoutParams(ps);
        }
        headerText           = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.blood_record));
        mUserApplication     = (UserApplication) getApplication();
        user_id = mUserApplication.getCurrentUser().getUser_id();

        btnLeft              = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final int[] BPcolor = new int[]{this.getResources().getColor(R.color.color_bp_low),
                this.getResources().getColor(R.color.color_bp_normal),this.getResources().getColor(R.color.color_bp_high)};

        expandableListView   = (ExpandableListView) findViewById(R.id.expendList);//得到控件

        // These flags record which of the two recent weeks had rows, and they decide how many
        // older weeks are searched below.
        boolean currentWeek_isNull = true;   //标注本周和上周是否为空
        boolean lastWeek_isNull = true;
        String[] currentWeek =  TimeUtils.getCurrentWeekInterval();
        // A week becomes a group only when its query returns rows, so no empty group is ever
        // shown.
        List<Map<String, Object>> item = BPHRDAO.getInstance(BPActivity.this).getBpListViewData(user_id, currentWeek[0], currentWeek[1]);  //取本周数据
       if( item.size() >0){
           itemDetailCount += item.size();
           itemList.add(item);
           group_list.add(getResources().getString(R.string.current_week));
           currentWeek_isNull = false;
       }
        String[] lastWeek =  TimeUtils.getLastWeekInterval();
         item = BPHRDAO.getInstance(BPActivity.this).getBpListViewData(user_id, lastWeek[0], lastWeek[1]);  //取上周数据
        if( item.size() >0){
            itemDetailCount += item.size();
            itemList.add(item);
            group_list.add(getResources().getString(R.string.last_week));
            lastWeek_isNull = false;
        }
        lastDate = TimeUtils.getDatePlus(lastWeek[0],-3) ;

        // Both recent weeks are empty, so up to two older weeks are searched. Each search asks
        // getCheckBpData for a date with data between a fixed earliest date and the end of the
        // cursor week; a null result skips that step.
        if(currentWeek_isNull == true&& lastWeek_isNull ==true){
              String last_date;
             try {
                 lastWeek =  TimeUtils.getWeekInterval(sdf.parse(lastDate));
                     last_date = BPHRDAO.getInstance(this).getCheckBpData(user_id, "2015-01-01", lastWeek[1]);
                     if (last_date != null) {
                         lastWeek = TimeUtils.getWeekInterval(sdf.parse(last_date));
                         item = BPHRDAO.getInstance(this).getBpListViewData(user_id, lastWeek[0], lastWeek[1]);  //取更早一个有数据的周
                         if (item.size() > 0) {
                             itemDetailCount += item.size();
                             itemList.add(item);
                             // Labels use the interval's own strings, so a start and end in
                             // yyyy-MM-dd become "yyyy.MM.dd-MM.dd".
                             group_list.add(        lastWeek[0].replace('-', '.')
                                                         + "-" + lastWeek[1].substring(5, 10).replace('-', '.'));
                             lastDate = TimeUtils.getDatePlus(lastWeek[0], -3);
                         }
                 }
                // The second search starts from lastDate, which moved back only if the first
                // search added a week.
                lastWeek = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                    last_date = BPHRDAO.getInstance(this).getCheckBpData(user_id, "2015-01-01", lastWeek[1]);
                    if (last_date != null) {
                        lastWeek = TimeUtils.getWeekInterval(sdf.parse(last_date));
                        item = BPHRDAO.getInstance(this).getBpListViewData(user_id, lastWeek[0], lastWeek[1]);  //再取更早一个有数据的周
                        if (item.size() > 0) {
                            itemDetailCount += item.size();
                            itemList.add(item);
                            group_list.add(lastWeek[0].replace('-', '.')
                                    + "-" + lastWeek[1].substring(5, 10).replace('-', '.'));
                            lastDate = TimeUtils.getDatePlus(lastWeek[0], -3);
                        }
                    }
             } catch (ParseException e) {
             }

        }else if(currentWeek_isNull ==true || lastWeek_isNull ==true){
            try {
                    lastWeek = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                    String last_date = BPHRDAO.getInstance(this).getCheckBpData(user_id, "2015-01-01", lastWeek[1]);
                    if (last_date != null) {
                        lastWeek = TimeUtils.getWeekInterval(sdf.parse(last_date));
                        item = BPHRDAO.getInstance(this).getBpListViewData(user_id, lastWeek[0], lastWeek[1]);  //取更早一个有数据的周
                        if (item.size() > 0) {
                            itemDetailCount += item.size();
                            itemList.add ( item);
                            group_list.add(lastWeek[0].replace('-', '.')
                                    + "-" + lastWeek[1].substring(5, 10).replace('-', '.'));
                            lastDate = TimeUtils.getDatePlus(lastWeek[0], -3);
                        }
                    }
            } catch (ParseException e) {
            }
        }
        adapter = new BPExpandableListViewAdapter(this);
        adapter.setDataSet(group_list, itemList);
        expandableListView.setAdapter(adapter);

        // Groups start collapsed, so getCount is the group count here; expanding them all is what
        // keeps the flat-position sum in the scroll listener valid.
        int groupCount =expandableListView.getCount();
            for (int i = 0; i < groupCount; i++) {
                expandableListView.expandGroup(i);
            }

        // Returning true consumes the click so no group can collapse, and the flat row count stays
        // equal to groups plus children.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() { ///默认全部展开，消除点击收起的功能
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This is the flat position of the final row; for example, groups with 3 and 4
                // children give 3 + 4 + 2 - 1 = 8.
                int   items_lastIndex = itemDetailCount+ group_list.size()-1;
                int    last_Index = items_lastIndex ;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastIndex == last_Index) {//如果滚到最后一行
                    try {
                        String[] lastWeekDate =  TimeUtils.getWeekInterval(sdf.parse(lastDate));
                        List<Map<String, Object>> item = BPHRDAO.getInstance(BPActivity.this).getBpListViewData(user_id,
                                                                        lastWeekDate [0],
                                                                        lastWeekDate [1]);
                        if(item.size()>0) {
                            // The cursor week has rows, so it is appended as a new expanded group
                            // and the cursor moves one week further back.
                            group_list.add(                         lastWeekDate[0].replace('-', '.')
                                    + "-" + lastWeekDate[1].substring(5, 10).replace('-', '.'));
                            itemDetailCount = itemDetailCount + item.size();
                            itemList.add(item);
                            adapter.setDataSet(group_list, itemList);
                            adapter.notifyDataSetChanged();
                            expandableListView.expandGroup(group_list.size() - 1);//展开最后加入的一个项
                            //在内容更新后，使对应的部分展现出来。(本来显示第一组的，经更新后显示变为了第二组)
                            expandableListView.setSelection(lastIndex - itemCount + 1);
                            lastDate = TimeUtils.getDatePlus(lastWeekDate[0],-3);
                        }else {
                            // The cursor week is empty, so the listener jumps to the latest
                            // earlier date that has data and loads that week instead.
                            String[] lastWeekDate1 = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                            final  String last_date = BPHRDAO.getInstance(BPActivity.this).getCheckBpData(user_id, "2015-01-01", lastWeekDate1[1]);
                            if (last_date != null) {
                                lastWeekDate1 = TimeUtils.getWeekInterval(sdf.parse(last_date));
                                List<Map<String, Object>> item1 = BPHRDAO.getInstance(BPActivity.this).getBpListViewData(user_id, lastWeekDate1[0], lastWeekDate1[1]);  //取更早一个有数据的周
                                if (item1.size() > 0) {
                                    group_list.add(lastWeekDate1[0].replace('-', '.')
                                            + "-" + lastWeekDate1[1].substring(5, 10).replace('-', '.'));
                                    itemDetailCount = itemDetailCount + item1.size();
                                    itemList.add(item1);
                                    adapter.setDataSet(group_list, itemList);
                                    adapter.notifyDataSetChanged();
                                    expandableListView.expandGroup(group_list.size() - 1);
                                    expandableListView.setSelection(lastIndex - itemCount + 1);
                                    lastDate = TimeUtils.getDatePlus(lastWeekDate1[0], -3);
                                }
                            }else{ //Need Download the data of the Server
                                // No local data is left, so a server fetch is started at most once
                                // per MIN_CLICK_DELAY_TIME (3000 ms); for example, two idle events
                                // 1 s apart start only one download.
                                long curClickTime =  System.currentTimeMillis();
                                if ( (curClickTime-lastClickTime) > MIN_CLICK_DELAY_TIME) {
                                    // 超过点击间隔后再将lastClickTime重置为当前点击时间
                                    lastClickTime = curClickTime;
                                    // checkData runs on the UI thread and yields two dates for the
                                    // cursor week. The thread passes them to getServerBP_ids,
                                    // whose onRefresh callback runs setDownloadData; nothing here
                                    // refreshes the list, but a later idle event at the end
                                    // re-runs the local queries.
                                    final String [] bp_dates = BPHRDAO.getInstance(BPActivity.this).checkData(user_id, lastWeekDate1[0], lastWeekDate1[1]);
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BPHRDAO.getInstance(BPActivity.this).getServerBP_ids(user_id, bp_dates[0], bp_dates[1], new BPHRDAO.ICallBackListener() {
                                                @Override
                                                public void onRefresh() {
                                                    BPHRDAO.getInstance(BPActivity.this).setDownloadData(user_id);
                                                }
                                            });
                                        }
                                    });
                                    thread.start();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The last visible flat position is firstVisibleItem + visibleItemCount - 1, so
                // rows 3 to 8 visible give 8.
                itemCount = visibleItemCount;
                lastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

            bpChart = (RangeChart) findViewById(R.id.bpChart); //取出图形
            bpChart.setPanning(10, 10, 10, 30);  ///设置界面控件的位置
            final List<String> lables = new ArrayList<String>();   ///控制曲线显示的图
            List<RangeData> rangeData = new ArrayList<RangeData>();

            // The window holds the last limit rows by offset; for example, 20 rows give offset 14,
            // and six or fewer rows give offset 0 and load them all.
            Integer mTotalRow = BPHRDAO.getInstance(this).getTotalRow(user_id);  //得到数据总条数
            Integer limit = 6;   //每次显示的数据条数
            Integer offset = 0;  //从第几条开始取数据
            if (mTotalRow > limit) {
                offset = mTotalRow - limit;
            }
            int c = 0;
            List<BPinfo> BPinfoList = BPHRDAO.getInstance(this).getLimitBPinfo(user_id, limit, offset);
            for (c = 0; c < BPinfoList.size(); c++) {    ////控制上面对应的时间
                // substring(5, 10) gives MM-dd only if the time string begins with yyyy-MM-dd.
                lables.add(BPinfoList.get(c).getTime().substring(5, 10));   //得到数据库中的时间MM-DD
                int color = BPcolor[1];
                Integer sp = BPinfoList.get(c).getSP();
                Integer dp = BPinfoList.get(c).getDP();

                if (maxValue < sp)
                    maxValue = sp;
                if (maxValue < dp)
                    maxValue = dp;
                if (minValue > sp)  ///两个if是比较大小
                    minValue = sp;
                if (minValue > dp)
                    minValue = dp;
                // High is checked first: 150/80 is colored high, 120/55 is colored low, and 120/80
                // stays normal.
                if (sp > 140 || dp > 90)
                    color = BPcolor[2];
                else if (sp < 90 || dp < 60)
                    color = BPcolor[0];
                // X positions are 1-based, following the row order in BPinfoList.
                rangeData.add(new RangeData(c + 1.0f, sp, dp, color));   ///得到图片信息 横坐标，sp,dp,color
            }
            // For example, readings 120/80 and 135/85 end with maxValue 145 and minValue 40, since
            // 50 was never undercut.
            maxValue += 10;
            minValue -= 10;
            bpChart.setMaxValue(maxValue.floatValue());
            bpChart.setMinValue(minValue.floatValue());
            bpChart.setLabels(lables);
            bpChart.setRangeData(rangeData);
            dataIndex = mTotalRow;
            bpChart.setMoveCallback(new RangeChart.MoveCallback() {
                @Override
                public void onMoveSuccess(Integer moveStep, Integer labelCount) {
                    Log.d("chart", dataIndex + " " + moveStep + " " + labelCount);
                    // moveIndex is the proposed new window end; with dataIndex 20 and moveStep -3
                    // it becomes 17, and an unchanged index redraws nothing.
                    int moveIndex = dataIndex + moveStep;
                    if (dataIndex == moveIndex) {//无效果，或者已经在边界上了

                    } else {
                        // The end is clamped to the range from labelCount to mTotalRow, so the
                        // window never reaches before row 0 or past the last row.
                        if (moveIndex < labelCount) {    //校准值，不能小于标注个数，不能大于总数
                            moveIndex = labelCount;
                        }
                        if (moveIndex > mTotalRow) {
                            moveIndex = mTotalRow;
                        }
                        // The offset is end minus limit; for example, 17 fetches six rows starting
                        // at 11.
                        List<BPinfo> BPinfoList = BPHRDAO.getInstance(BPActivity.this).getLimitBPinfo(user_id, limit, moveIndex - limit);
                        lables.clear();
                        rangeData.clear();  ///更新使用新的数据

                        int c = 0;
                        for (c = 0; c < BPinfoList.size(); c++) {
                            lables.add(BPinfoList.get(c).getTime().substring(5, 10));
                            int color = BPcolor[1];
                            Integer sp = BPinfoList.get(c).getSP();
                            Integer dp = BPinfoList.get(c).getDP();
                            if (maxValue < sp)
                                maxValue = sp;
                            if (maxValue < dp)
                                maxValue = dp;
                            if (minValue > sp)
                                minValue = sp;
                            if (minValue > dp)
                                minValue = dp;
                            if (sp > 140 || dp > 90)
                                color = BPcolor[2];
                            else if (sp < 90 || dp < 60)
                                color = BPcolor[0];
                            rangeData.add(new RangeData(c + 1.0f, sp, dp, color));
                        }
                        maxValue += 10;
                        minValue -= 10;
                        bpChart.setMaxValue(maxValue.floatValue());
                        bpChart.setMinValue(minValue.floatValue());
                        bpChart.setLabels(lables);
                        bpChart.setRangeData(rangeData);
                        bpChart.postInvalidate();
                        dataIndex = moveIndex;
                    }
                    // The bounds reset after every move callback so the next one recomputes them
                    // from its own window.
                    maxValue = 0;
                    minValue = 50;
                }
            });
            // When a network is available, a background thread calls setUploadData for the current
            // user on each creation.
            if (VolleyUtils.isNetworkAvailable(this)) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BPHRDAO.getInstance(BPActivity.this).setUploadData(mUserApplication.getCurrentUser().getUser_id());
                    }
                });
                thread.start();
            }
    }
    /**
     * These throttle fields are shared with the scroll listener's download branch.
     */
    private final long MIN_CLICK_DELAY_TIME = 3000;
    private long lastClickTime = 0;
}
