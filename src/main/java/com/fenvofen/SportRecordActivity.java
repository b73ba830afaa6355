/*
 * Shows the user's sport records as an expandable list, one group per week, with the total sport
 * time above it. onCreate reads the current and previous week from SportDAO and then looks further
 * back for older weeks that have records, so that up to two groups are usually filled. The scroll
 * listener records the last visible row in onScroll and, when scrolling stops at the bottom,
 * appends the next older week. If no older week is stored locally, it downloads sport and dynamic
 * heart rate data in the background and rebuilds the screen afterwards. On start it also uploads
 * local data when a network is available.
 */
package com.fenvofen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.Adapters.SportExpandableListViewAdapter;
import com.fenvofen.DAL.DynamicHRDAO;
import com.fenvofen.DAL.SportDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.VolleyUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SportRecordActivity extends BaseActivity {

    private SportExpandableListViewAdapter adapter;
    private ExpandableListView expandableListView;
    private TextView txt_hour, txt_minute, headerText;
    private List<String> group_list = new ArrayList<>();
    private List<List<Map<String, Object>>> itemList = new ArrayList<List<Map<String, Object>>>();
    private ImageView btnLeft, btnRight;
    private RelativeLayout relativeLayout;
    private UserApplication mUserApplication;
    /**
     * Replaced in onCreate by the current user's id before any DAO call uses it.
     */
    private String user_id = "123";
    /**
     * lastIndex and itemCount are written by onScroll and read by onScrollStateChanged.
     * itemDetailCount is the number of child rows across all groups.
     */
    private int lastIndex, itemCount, itemDetailCount = 0;
    /**
     * A cursor for paging back in time. It is set from the start of the oldest loaded week through
     * getDatePlus(..., -3), and each later lookup starts from the week that contains it.
     */
    private String lastDate;
    /**
     * Parses lastDate and the DAO's date strings, which use the yyyy-MM-dd form that the group
     * titles are also built from.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private Integer userHeight = 0;
    private Integer userWeight = 0;
    /**
     * Height and weight go to every getSportRecord call. Age is only used by the heart rate
     * download and stays 0 if the birthday cannot be parsed.
     */
    private Integer age = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //　透明状态栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_record);

        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);

        // Only above JELLY_BEAN_MR2, the levels where the translucent status flag takes effect,
        // does the header get the taller page_headerHeight. The cast requires the toolbar's parent
        // to be a LinearLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        headerText = (TextView) findViewById(R.id.txtTitle);
        headerText.setText(getResources().getString(R.string.sport_record));
        mUserApplication = (UserApplication) getApplication();
        user_id = mUserApplication.getCurrentUser().getUser_id();

        userHeight = mUserApplication.getCurrentUser().getUser_height();
        userWeight = mUserApplication.getCurrentUser().getUser_weight();
        // A failure here is only logged, so the screen still opens with age left at 0.
        try {
            age = TimeUtils.getAgeByBirthday(mUserApplication.getCurrentUser().getUser_birthday());
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnLeft = (ImageView) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        expandableListView = (ExpandableListView) findViewById(R.id.expendList);
        txt_hour = (TextView) findViewById(R.id.txt_hour);
        txt_minute = (TextView) findViewById(R.id.txt_minute);

        // Element 0 holds the hours and element 1 the minutes of the user's total sport time.
        Long[] totalTime = SportDAO.getInstance(this).getSportTotalTime(user_id);
        txt_hour.setText(totalTime[0].toString());
        txt_minute.setText(totalTime[1].toString());

        // These flags record which of the two recent weeks had records. If both are empty, two
        // older weeks are probed; if only one is empty, one older week is probed.
        boolean currentWeek_isNull = true, lastWeek_isNull = true;
        // These locals shadow the fields of the same names. The adapter and every listener below
        // use these lists, so each run of onCreate starts from empty lists.
        final List<String> group_list = new ArrayList<>();
        final List<List<Map<String, Object>>> itemList = new ArrayList<List<Map<String, Object>>>();

        // Counted afresh each time onCreate builds the list, as it does again after a server fetch.
        itemDetailCount = 0;
        String[] currentWeek = TimeUtils.getCurrentWeekInterval();
        List<Map<String, Object>> item = SportDAO.getInstance(this)
                .getSportRecord(user_id, currentWeek[0], currentWeek[1], userHeight, userWeight);
        // A week becomes a group only when it has records. That keeps group_list and itemList the
        // same length and in the same order, which onChildClick depends on.
        if (item.size() > 0) {
            itemDetailCount += item.size();
            itemList.add(item);
            group_list.add(getResources().getString(R.string.current_week));
            currentWeek_isNull = false;
        }

        String[] lastWeek = TimeUtils.getLastWeekInterval();
        item = SportDAO.getInstance(this)
                .getSportRecord(user_id, lastWeek[0], lastWeek[1], userHeight, userWeight);
        if (item.size() > 0) {
            itemDetailCount += item.size();
            itemList.add(item);
            group_list.add(getResources().getString(R.string.last_week));
            lastWeek_isNull = false;
        }

        // Starts the cursor from last week's start, so the next lookup probes the week before it.
        lastDate = TimeUtils.getDatePlus(lastWeek[0], -3);
        if (currentWeek_isNull && lastWeek_isNull) {
            try {
                lastWeek = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                // Asks for a record date between the fixed start 2015-01-01 and the end of the
                // probed week. When one comes back, the week containing that date is loaded.
                String last_date = SportDAO.getInstance(SportRecordActivity.this)
                        .getCheckSportRecordData(user_id, "2015-01-01", lastWeek[1]);
                if (null != last_date) {
                    lastWeek = TimeUtils.getWeekInterval(sdf.parse(last_date));
                    item = SportDAO.getInstance(this)
                            .getSportRecord(user_id, lastWeek[0], lastWeek[1], userHeight, userWeight);
                    if (item.size() > 0) {
                        itemDetailCount += item.size();
                        itemList.add(item);
                        // Group titles take the yyyy-MM-dd start and end dates and form
                        // yyyy.MM.dd-MM.dd. substring(5, 10) keeps only the MM-dd part of the end
                        // date.
                        group_list.add(lastWeek[0].replace('-', '.') + "-" + lastWeek[1].substring(5, 10).replace('-', '.'));
                        // The cursor moves only when a week is added. If the found week has no
                        // records, lastDate is unchanged and the second probe below repeats the
                        // same lookup.
                        lastDate = TimeUtils.getDatePlus(lastWeek[0], -3);
                    }
                }

                // A second probe from the updated cursor, used when neither recent week had
                // records.
                lastWeek = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                last_date = SportDAO.getInstance(SportRecordActivity.this)
                        .getCheckSportRecordData(user_id, "2015-01-01", lastWeek[1]);
                if (null != last_date) {
                    lastWeek = TimeUtils.getWeekInterval(sdf.parse(last_date));
                    item = SportDAO.getInstance(this)
                            .getSportRecord(user_id, lastWeek[0], lastWeek[1], userHeight, userWeight);
                    if (item.size() > 0) {
                        itemDetailCount += item.size();
                        itemList.add(item);
                        group_list.add(lastWeek[0].replace('-', '.') + "-" + lastWeek[1].substring(5, 10).replace('-', '.'));
                        lastDate = TimeUtils.getDatePlus(lastWeek[0], -3);
                    }
                }

            } catch (ParseException ex) {
            }
        } else if (currentWeek_isNull || lastWeek_isNull) {
            try {
                // When only one recent week had records, a single older week is added. This still
                // gives two groups at most before scrolling.
                String[] lastWeek1 = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                String last_date = SportDAO.getInstance(SportRecordActivity.this)
                        .getCheckSportRecordData(user_id, "2015-01-01", lastWeek1[1]);
                if (null != last_date) {
                    lastWeek1 = TimeUtils.getWeekInterval(sdf.parse(last_date));
                    List<Map<String, Object>> item1 = SportDAO.getInstance(this)
                            .getSportRecord(user_id, lastWeek1[0], lastWeek1[1], userHeight, userWeight);
                    if (item1.size() > 0) {
                        itemDetailCount += item1.size();
                        itemList.add(item1);
                        group_list.add(lastWeek1[0].replace('-', '.') + "-" + lastWeek1[1].substring(5, 10).replace('-', '.'));
                        lastDate = TimeUtils.getDatePlus(lastWeek1[0], -3);
                    }
                }
            } catch (ParseException ex) {
            }
        }

        adapter = new SportExpandableListViewAdapter(this);
        adapter.setDataSet(group_list, itemList);
        expandableListView.setAdapter(adapter);

        // This runs before any group is expanded, so the flat item count equals the number of
        // groups.
        int groupCount = expandableListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandableListView.expandGroup(i);
        }

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so a group can never be collapsed once
                // expanded.
                return true;
            }
        });

        // When scrolled to the bottom, load the next older week; if none is stored locally, fetch from the server
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This is the flat position of the last row when every group is expanded: all
                // children plus one header per group, minus one. For example, groups of 3 and 4
                // records give 3 + 4 + 2 - 1 = 8. lastIndex equals 8 only when that last row is on
                // screen.
                int itemsLastIndex = itemDetailCount + group_list.size() - 1;
                int last_Index = itemsLastIndex;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && lastIndex == last_Index) {
                    try {
                        String[] lastWeekDate = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                        List<Map<String, Object>> item = SportDAO.getInstance(SportRecordActivity.this)
                                .getSportRecord(user_id, lastWeekDate[0], lastWeekDate[1], userHeight, userWeight);
                        // First, the week at the cursor is tried directly from local storage.
                        if (item.size() > 0) {
                            group_list.add(lastWeekDate[0].replace('-', '.') + "-" + lastWeekDate[1].substring(5, 10).replace('-', '.'));
                            itemDetailCount += item.size();
                            itemList.add(item);
                            adapter.setDataSet(group_list, itemList);
                            adapter.notifyDataSetChanged();
                            expandableListView.expandGroup(group_list.size() - 1);
                            // lastIndex - itemCount + 1 is the firstVisibleItem from the last
                            // onScroll, so the view stays where it was while the new group is
                            // appended below.
                            expandableListView.setSelection(lastIndex - itemCount + 1);
                            lastDate = TimeUtils.getDatePlus(lastWeekDate[0], -3);
                        } else {
                            // The cursor's week was empty, so the lookup asks for a stored record
                            // date at or before that week's end, which can skip empty weeks.
                            lastWeekDate = TimeUtils.getWeekInterval(sdf.parse(lastDate));
                            String last_date = SportDAO.getInstance(SportRecordActivity.this)
                                    .getCheckSportRecordData(user_id, "2015-01-01", lastWeekDate[1]);
                            if (null != last_date) {
                                lastWeekDate = TimeUtils.getWeekInterval(sdf.parse(last_date));
                                item = SportDAO.getInstance(SportRecordActivity.this)
                                        .getSportRecord(user_id, lastWeekDate[0], lastWeekDate[1], userHeight, userWeight);
                                if (item.size() > 0) {
                                    group_list.add(lastWeekDate[0].replace('-', '.') + "-" + lastWeekDate[1].substring(5, 10).replace('-', '.'));
                                    itemDetailCount += item.size();
                                    itemList.add(item);
                                    adapter.setDataSet(group_list, itemList);
                                    adapter.notifyDataSetChanged();
                                    expandableListView.expandGroup(group_list.size() - 1);
                                    expandableListView.setSelection(lastIndex - itemCount + 1);
                                    lastDate = TimeUtils.getDatePlus(lastWeekDate[0], -3);
                                }
                            } else {
                                // Nothing older is stored locally, so data is fetched from the
                                // server. MIN_CLICK_DELAY_TIME spaces these fetches at least three
                                // seconds apart, so repeated idle events at the bottom do not
                                // start more downloads.
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                                    lastClickTime = currentTime;
                                    // The date range is worked out on the UI thread and captured
                                    // as a final value before the worker thread uses it.
                                    final String[] sport_dates = SportDAO.getInstance(SportRecordActivity.this)
                                            .checkData(user_id, lastWeekDate[0], lastWeekDate[1]);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            SportDAO.getInstance(SportRecordActivity.this)
                                                    .getServerSportData(user_id, sport_dates[0], sport_dates[1],
                                                            new SportDAO.ICallBackListener() {
                                                                @Override
                                                                public void onRefresh() {
                                                                    // Rebuilds the whole screen, including the adapter
                                                                    // and listeners, so the downloaded weeks are read
                                                                    // back from local storage.
                                                                    onCreate(null);
                                                                }
                                                            });
                                        }
                                    }).start();

                                    // Heart rate data for the same week is downloaded in two
                                    // stages.
                                    final String[] dhr_dates = DynamicHRDAO.getInstance(SportRecordActivity.this)
                                            .checkData(user_id, lastWeekDate[0], lastWeekDate[1]);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            DynamicHRDAO.getInstance(SportRecordActivity.this)
                                                    .download_data(user_id, dhr_dates[0], dhr_dates[1],
                                                            new DynamicHRDAO.ISuccessListener() {
                                                                @Override
                                                                public void OnSuccess(List<String> midList) {
                                                                    // The second stage downloads the entries named in
                                                                    // midList, passing the user's age.
                                                                    DynamicHRDAO.getInstance(SportRecordActivity.this)
                                                                            .download_data(user_id, age, midList);
                                                                }
                                                            });
                                        }
                                    }).start();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // These values are kept for onScrollStateChanged, which receives no position
                // information of its own.
                itemCount = visibleItemCount;
                lastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
                // Both positions index itemList directly; this works because groups and lists were
                // added together. Each map needs all six keys with non-null values, or toString
                // throws.
                Map<String, Object> map = itemList.get(groupPosition).get(childPosition);
                Intent intent = new Intent();
                intent.setClass(SportRecordActivity.this, SportDetailActivity.class);
                intent.putExtra("sportTime", map.get("sportTime").toString());
                intent.putExtra("step", map.get("step").toString());
                intent.putExtra("km", map.get("km").toString());
                intent.putExtra("kcal", map.get("kcal").toString());
                intent.putExtra("startTime", map.get("startTime").toString());
                intent.putExtra("endTime", map.get("endTime").toString());
                startActivity(intent);
                // Returning false leaves default child-click handling in place after the detail
                // screen is started.
                return false;
            }
        });

        // The upload runs in two steps: first the server's last upload date is fetched, then local
        // sport data from that date on is sent.
        if (VolleyUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SportDAO.getInstance(SportRecordActivity.this).getLastUploadDate(new SportDAO.IonSuccessListener() {
                        @Override
                        public void OnSuccess(String result) {
                            SportDAO.getInstance(SportRecordActivity.this).getUploadSportData(user_id, result);
                        }
                    });
                }
            }).start();
        }

        // Heart rate data follows the same two-step upload.
        if (VolleyUtils.isNetworkAvailable(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DynamicHRDAO.getInstance(SportRecordActivity.this).getLastUploadDate(new DynamicHRDAO.IonSuccessListener() {
                        @Override
                        public void OnSuccess(String result) {
                            DynamicHRDAO.getInstance(SportRecordActivity.this).getUploadDHRData(user_id, result);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The minimum gap in milliseconds between server fetches. lastClickTime holds the time of the
     * most recent fetch, starting at 0 so that the first fetch always passes.
     */
    private final long MIN_CLICK_DELAY_TIME = 3000;
    private long lastClickTime = 0;
}
