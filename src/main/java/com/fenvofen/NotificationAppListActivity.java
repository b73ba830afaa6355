/*
 * Lists every app with a launcher entry, sorted by display name, each checked if its package is in
 * the saved set. mPackages and mChecked are parallel arrays indexed by list position. A tap asks
 * the adapter to flip that row, then rebuilds the whole set from mChecked and saves it. Because
 * the set is written on every tap, leaving the screen needs no save step.
 */
package com.fenvofen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.Adapters.CheckListAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launchable apps, checked when their notifications go to the watch. The choice is kept at
 * once as a set of package names, which NotificationReceiver18 reads.
 */
public class NotificationAppListActivity extends BaseActivity {

	public static final String PREFS_NAME = "NotificationApps";
	public static final String KEY_PACKAGES = "packages";

	private String[] mPackages;
	private boolean[] mChecked;
	private CheckListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_app_list);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		params.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
		relativeLayout.setLayoutParams(params);
		((TextView) findViewById(R.id.txtTitle)).setText(R.string.notification_apps);
		((ImageView) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		PackageManager pm = getPackageManager();
		// An app with several launcher activities gives several rows with the same package; its
		// name is still kept only once in the set.
		List<ResolveInfo> apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		// The default empty set leaves every app unchecked. The set getStringSet returns is only
		// read here, since it must not be modified.
		Set<String> chosen = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getStringSet(KEY_PACKAGES, new HashSet<String>());
		mPackages = new String[apps.size()];
		mChecked = new boolean[apps.size()];
		CharSequence[] labels = new CharSequence[apps.size()];
		for (int i = 0; i < apps.size(); i++) {
			mPackages[i] = apps.get(i).activityInfo.packageName;
			labels[i] = apps.get(i).loadLabel(pm);
			mChecked[i] = chosen.contains(mPackages[i]);
		}
		mAdapter = new CheckListAdapter(this);
		mAdapter.setListItems(mChecked, labels);
		ListView listView = (ListView) findViewById(R.id.list_app);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The new state is the opposite of the row's current flag in mChecked.
				mAdapter.setMultiSelectItem(position, !mChecked[position]);
				mAdapter.notifyDataSetChanged();
				// A fresh HashSet each time, since putStringSet needs a new instance for a change
				// to be saved.
				Set<String> packages = new HashSet<String>();
				for (int i = 0; i < mPackages.length; i++) {
					if (mChecked[i]) {
						packages.add(mPackages[i]);
					}
				}
				SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
				// apply writes to disk in the background, but the in-memory preferences update at
				// once, so a reader in this process sees the new set straight away.
				editor.putStringSet(KEY_PACKAGES, packages).apply();
			}
		});
	}
}
