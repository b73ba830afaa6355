/*
 * Shows the help menu screen. After the layout is set and the header is resized, one shared click
 * listener sends each of five menu rows to its own help activity, and the left header button
 * closes the screen. The listener is a field, so it already exists when onCreate attaches it to
 * the rows.
 */
package com.fenvofen;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpActivity extends BaseActivity {
	private LinearLayout mSportHelp;
	private LinearLayout mBloodHelp;
	private LinearLayout mSleepHelp;

	private LinearLayout mExerciseHelp;
	private TextView categoryName;
	private ImageView imageView1;
	private LinearLayout setting_breath_help;
	private RelativeLayout relativeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status flag is added before super.onCreate and setContentView, so the
		// window is created with it and the content draws under the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		relativeLayout = (RelativeLayout)findViewById(R.id.headToolbar);
		// On API levels above 18 the header gets the page_headerHeight dimension. The cast needs
		// the header's parent in activity_help to be a LinearLayout; otherwise it throws
		// ClassCastException.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
			layoutParams.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
			relativeLayout.setLayoutParams(layoutParams);
		}

		categoryName = (TextView)findViewById(R.id.txtTitle);
		categoryName.setText(R.string.Settings_help);

		imageView1=(ImageView)findViewById(R.id.btnLeft);
		imageView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing only finishes this activity; no result is set for the caller.
				finish();
			}
		});
		mSportHelp=(LinearLayout)findViewById(R.id.setting_sport_help);
		mBloodHelp=(LinearLayout)findViewById(R.id.setting_blood_help);
		mSleepHelp=(LinearLayout)findViewById(R.id.setting_sleep_help);
		mExerciseHelp=(LinearLayout)findViewById(R.id.setting_exercise_help);
		this.setting_breath_help = (LinearLayout)findViewById(R.id.setting_breath_help);
		this.mSportHelp.setOnClickListener(onClickListener);
		this.mBloodHelp.setOnClickListener(onClickListener);
		this.mSleepHelp.setOnClickListener(onClickListener);
		this.mExerciseHelp.setOnClickListener(onClickListener);
		this.setting_breath_help.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Chooses the target by the clicked view's id, and an id not listed here does nothing.
			// Each case builds an explicit Intent with no extras, so the help screens receive no
			// data from this one.
			switch (v.getId()) {
				case R.id.setting_sport_help:
					Intent sportIntent=new Intent();
					sportIntent.setClass(HelpActivity.this, SportHelpActivity.class);
					HelpActivity.this.startActivity(sportIntent);
					break;
				case R.id.setting_blood_help:
					Intent bloodIntent=new Intent();
					bloodIntent.setClass(HelpActivity.this, BPHelpActivity.class);
					HelpActivity.this.startActivity(bloodIntent);
					break;
				case R.id.setting_sleep_help:
					Intent sleepIntent=new Intent();
					sleepIntent.setClass(HelpActivity.this, SleepHelpActivity.class);
					HelpActivity.this.startActivity(sleepIntent);
					break;
				case R.id.setting_exercise_help:
					Intent exercisrIntent=new Intent();
					exercisrIntent.setClass(HelpActivity.this, ExerciseHelpActivity.class);
					HelpActivity.this.startActivity(exercisrIntent);
					break;
				case R.id.setting_breath_help:
					Intent breathIntent=new Intent();
					breathIntent.setClass(HelpActivity.this, BreathHelpActivity.class);
					HelpActivity.this.startActivity(breathIntent);
					break;
			}
		}
	};
}
