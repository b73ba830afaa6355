/*
 * Shows the repeat-day options as a checklist, seeded from the boolean array passed as
 * "listDisplayFlags". Each tap flips one entry in that array and updates the adapter's check
 * state. Both the header's left button and the back key return the edited array with RESULT_OK and
 * close, so there is no path that discards edits.
 */
package com.fenvofen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.Adapters.CheckListAdapter;

public class RepeatSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "LanguageSettingActivity";
    private RelativeLayout relativeLayout;
    private TextView categoryName;
    private ImageView imgViewLeft, listViewBottomLine;
    private ProgressBar mProgressBar;
    private ListView mListView;
    private CheckListAdapter mCheckListAdapter;
    private String languageValueStr;
    private String[] repeatListStr;
    private boolean[] repeatListDisplayFlags = {true, true, true, true, true, true, true}; // Display check box
    private byte[] repeatListSaveFlags = {1, 1, 1, 1, 1, 1, 1};
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        // The extra must be present and have an entry for every row of repeat_list_type, or taps
        // index past its end.
        repeatListDisplayFlags = getIntent().getBooleanArrayExtra("listDisplayFlags");
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Set the header height from the dimension resource.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
            layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
            relativeLayout.setLayoutParams(layoutParams);
        }

        categoryName = (TextView) findViewById(R.id.txtTitle);
        categoryName.setText(R.string.remind_repeat);
        imgViewLeft = (ImageView) findViewById(R.id.btnLeft);
        imgViewLeft.setOnClickListener(onClickListener);

        mProgressBar = (ProgressBar) findViewById(R.id.loading_center);
        listViewBottomLine = (ImageView) findViewById(R.id.bottom_line);
        mListView = (ListView) findViewById(R.id.list_language);
        mCheckListAdapter = new CheckListAdapter(this);
        mListView.setAdapter(mCheckListAdapter);
        mListView.setOnItemClickListener(this);



        repeatListStr = getResources().getStringArray(R.array.repeat_list_type);
        // The adapter is seeded with the incoming flags and the day names, which share positions.
        mCheckListAdapter.setListItems(repeatListDisplayFlags, repeatListStr);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    Intent intent = new Intent();
                    // Same result as the back key, so both ways out keep the edits.
                    intent.putExtra("listDisplayFlags",repeatListDisplayFlags);
                    RepeatSettingActivity.this.setResult(RESULT_OK, intent);
                    RepeatSettingActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The array and the adapter are toggled together so the list and the returned result
        // agree; invalidateViews then redraws the rows.
        if (repeatListDisplayFlags[position]) {
            repeatListDisplayFlags[position] = false;
            mCheckListAdapter.setMultiSelectItem(position, false);
        } else {
            repeatListDisplayFlags[position] = true;
            mCheckListAdapter.setMultiSelectItem(position, true);
        }
        mListView.invalidateViews();
    }

    @Override
    public void onBackPressed() {
        // Does not call the default back handling; the result is always set to RESULT_OK before
        // finishing, so the caller always receives the array.
        Intent intent = new Intent();
        intent.putExtra("listDisplayFlags",repeatListDisplayFlags);
        RepeatSettingActivity.this.setResult(RESULT_OK, intent);
        RepeatSettingActivity.this.finish();
    }
}
