/*
 * Shows a user's sleep or step statistics as a chart plus summary numbers, for a day, week, month
 * or year, picked by mViewIndex before the view is built. onAttach reads the current user's id,
 * height, weight and step goal from the application object. onCreateView then inflates the
 * matching layout, binds its views, sets the starting period and installs horizontal-swipe
 * listeners. Each swipe shifts the period and calls the matching set…_data loader. Week, month and
 * year loaders read local DAO data, then ask the server through a callback and use whichever list
 * is larger, with ties going to the server. The period fields, downX and lastClickTime are shared
 * by every listener of the current layout.
 */
package com.fenvofen.Fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvofen.DAL.PedometerDAO;
import com.fenvofen.DAL.SleepDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.Model.Pedometer;
import com.fenvofen.Model.SleepInfo;
import com.fenvofen.R;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Views.BarChart;
import com.fenvofen.Views.BarData;
import com.fenvofen.Views.CustomLineData;
import com.fenvofen.Views.SleepBarChart;
import com.fenvofen.Views.StackChart;
import com.fenvofen.Views.StackData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose behaviour depends on mViewIndex, which a caller has to assign before onCreateView
 * runs, because the switch there reads it only once per view creation.
 */
public class BaseFragment extends Fragment {
	/**
	 * Selects the screen: 0 to 3 are sleep by day, week, month and year; 4 to 7 are steps by day,
	 * week, month and year; any other value inflates nothing.
	 */
	public int mViewIndex=0;
	
	protected Context mContext;
	protected View mView;
	private String userId;
    private UserApplication userApplication;
    /**
     * Height and weight defaults only matter if onAttach is skipped; they feed the stride and
     * calorie formulas in get_sport_km and get_sport_calories.
     */
    private Integer userHeight=165;
    private Integer userWeight=55;
    /**
     * Daily step goal: it is drawn as a reference line and also sets a floor for every sport
     * chart's maximum value.
     */
    private Integer sportStep=0;
    private String  sportUnit="";
    
	private SleepBarChart sleepChart;
	private StackChart sleepStackChart;
	private BarChart sportChart;
	
	private LinearLayout contentPanel;
	
	private TextView sleepChart_title;
	private TextView txt_sleep_hour;
	private TextView txt_sleep_minute;
	private TextView txt_deep_hour;
	private TextView txt_deep_minute;
	private TextView txt_sober_hour;
	private TextView txt_sober_minute;
	private TextView txt_sober_count;
	private TextView txt_light_hour;
	private TextView txt_light_minute;
	
	private TextView sportChart_title;
	private TextView txtSteps;
	private TextView txtDistance;
	private TextView txtCalories;
	private TextView txtActiveDuration;
	private TextView txtRunerDuration;
	private LinearLayout contentArea;
	
	/**
	 * Period anchor in "yyyy-MM-dd" form, used by the day, month and year views; month and year
	 * views use only its month or year part.
	 */
	private String currentDate;
	/**
	 * Week bounds in "yyyy-MM-dd" form, start at index 0 and end at index 1, used only by the two
	 * week views.
	 */
	private String[] currentWeek;
	private String[] month;
	
	/**
	 * X position recorded on ACTION_DOWN. It is shared by the content-area and chart listeners, so
	 * the ACTION_UP that follows compares against the latest touch on either view.
	 */
	private int downX=0;
	/**
	 * Parses the week-shifting dates back into Date objects for TimeUtils.getWeekInterval; a
	 * ParseException there is caught inside the week listeners.
	 */
	private SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Minimum gap in milliseconds between two accepted swipes. lastClickTime holds the last
	 * accepted one and is shared by all listeners, so a swipe that also reaches the chart's
	 * listener is counted once.
	 */
	private final long MIN_CLICK_DELAY_TIME = 600;
    private long lastClickTime = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		userApplication = (UserApplication) getActivity().getApplication();
		userId = userApplication.getCurrentUser().getUser_id();
		userHeight=userApplication.getCurrentUser().getUser_height();
		userWeight=userApplication.getCurrentUser().getUser_weight();
		sportStep=userApplication.getConfigStep();
		// Unit label that the sport charts display next to their values.
		sportUnit=getResources().getString(R.string.pedo_unit);
  } 
	
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
  {
  	// Each case must run its loader after the views are bound, because every loader writes
  	// straight into these fields.
  	switch (mViewIndex) {
    case 0:
    	mView = inflater.inflate(R.layout.sleep_day, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sleepStackChart=(StackChart)mView.findViewById(R.id.sleepChart_day);
    	sleepChart_title=(TextView)mView.findViewById(R.id.sleepChart_title);
    	txt_sleep_hour=(TextView)mView.findViewById(R.id.txt_sleep_hour);
    	txt_sleep_minute=(TextView)mView.findViewById(R.id.txt_sleep_minute);
    	txt_deep_hour=(TextView)mView.findViewById(R.id.txt_deep_hour);
    	txt_deep_minute=(TextView)mView.findViewById(R.id.txt_deep_minute);
    	txt_sober_hour=(TextView)mView.findViewById(R.id.txt_sober_hour);
    	txt_sober_minute=(TextView)mView.findViewById(R.id.txt_sober_minute);
    	txt_sober_count=(TextView)mView.findViewById(R.id.txt_sober_count);
    	txt_light_hour=(TextView)mView.findViewById(R.id.txt_light_hour);
    	txt_light_minute=(TextView)mView.findViewById(R.id.txt_light_minute);
    	  
    	// The daily sleep view opens on the newest date that has a sleep record for this user, not
    	// on today.
    	currentDate=SleepDAO.getInstance(mContext).getRecordMaxDate(userId);
    	 
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	// The content area returns true for every event, so it keeps receiving the ACTION_UP that
    	// ends a gesture it started.
    	contentArea.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
								// Only the horizontal start point is kept; vertical movement plays
								// no part in deciding whether this is a swipe.
								downX=(int) event.getX(); 
								break; 
					case MotionEvent.ACTION_UP: 
								int upX = (int) event.getX(); 
								// A positive result is a drag to the right and moves to an earlier
								// period; a negative result moves to a later one. For example,
								// down at 300 and up at 100 gives -200, a forward swipe.
								int result= upX-downX;
		        				// A movement of 160 pixels or less is not treated as a swipe. Taps
		        				// and short drags fall through without changing anything.
		        				if(Math.abs(result)>160){
		        					long currentTime = System.currentTimeMillis();
		        			        // Debounce: a second swipe within 600 ms of the last accepted
		        			        // one is dropped, even if it started on another listener.
		        			        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
		        			           lastClickTime = currentTime;
		        			           if (result>160) 
		        			           { 
			        			        	 //right
		        			        		 ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		 mAnimOut.start();
		        			        		 // Moves back one calendar day before reloading, so
		        			        		 // the data loader reads the new currentDate.
		        			        		 currentDate=TimeUtils.getDatePlus(currentDate,-1);
		        			        		 setSleep_day_data();
		        			        		 ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		 mAnimIn.start();
			        			       } else if (result<-160) 
			        			       { 
			        			    		//left
		        			        		currentDate=TimeUtils.getDatePlus(currentDate,1);
		        			        		// A compare_date2 result of 1 against today is treated
		        			        		// as out of range. Any other result reloads; a result
		        			        		// of 1 undoes the step in the else branch.
		        			        		if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
		        			        			ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
		        			        			setSleep_day_data();
		        			        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
		        			        		}
		        			        		else{
		        			        			// Restores the previous day so currentDate never
		        			        			// stays past the limit after a refused forward
		        			        			// swipe.
		        			        			currentDate=TimeUtils.getDatePlus(currentDate,-1);
		        			        		}
		        			       }
		        			    }
		        			}
								break; 
					       } 
					return true; 
					} 
    	});
    	
    	setSleep_day_data();
    	break;
    case 1:
    	// Weekly sleep: same text views as the day layout, but a bar chart of nightly totals
    	// instead of the stacked chart.
    	mView = inflater.inflate(R.layout.sleep_week, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sleepChart=(SleepBarChart)mView.findViewById(R.id.sleepChart);
    	sleepChart_title=(TextView)mView.findViewById(R.id.sleepChart_title);
    	txt_sleep_hour=(TextView)mView.findViewById(R.id.txt_sleep_hour);
    	txt_sleep_minute=(TextView)mView.findViewById(R.id.txt_sleep_minute);
    	txt_deep_hour=(TextView)mView.findViewById(R.id.txt_deep_hour);
    	txt_deep_minute=(TextView)mView.findViewById(R.id.txt_deep_minute);
    	txt_sober_hour=(TextView)mView.findViewById(R.id.txt_sober_hour);
    	txt_sober_minute=(TextView)mView.findViewById(R.id.txt_sober_minute);
    	txt_sober_count=(TextView)mView.findViewById(R.id.txt_sober_count);
    	txt_light_hour=(TextView)mView.findViewById(R.id.txt_light_hour);
    	txt_light_minute=(TextView)mView.findViewById(R.id.txt_light_minute);
    	  
    	// Starts on the week that contains today; [0] is its first day and [1] its last.
    	currentWeek=TimeUtils.getCurrentWeekInterval();
    	  
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	contentArea.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
							downX=(int) event.getX(); 
							break; 
					case MotionEvent.ACTION_UP: 
							int upX = (int) event.getX(); 
							int result= upX-downX;
							if(Math.abs(result)>160){
								long currentTime = System.currentTimeMillis();
		        			    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
		        			    	lastClickTime = currentTime;
		        			    	try {
		        			           if (result>160) 
		        			           { 
		        			        	    //right
		        			        	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		mAnimOut.start();
		        			        	    // Going back three days from the week's first day
		        			        	    // always lands inside the previous week, so
		        			        	    // getWeekInterval returns that whole week.
		        			        	    String nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			        	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			        	setSleep_week_data();
			        			        	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		mAnimIn.start();
			        			        	
			        			       } else if (result<-160) 
			        			       { 
			        			    	    //left
			        			    	    String nextDate=TimeUtils.getDatePlus(currentWeek[1], 3);
			        			    	    // Forward works the same way: three days past the
			        			    	    // week's last day falls inside the next week.
			        			    	    currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    // The new week's start is compared with the end of the
			        			    	    // current calendar week. If compare_date2 returns 1,
			        			    	    // the data is not loaded.
			        			    	    if(TimeUtils.compare_date2(currentWeek[0], TimeUtils.getCurrentWeekInterval()[1])!=1){
				        			    	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
			        			    	    	setSleep_week_data();
			        			    	    	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
			        			    	    }
			        			    	    else{
			        			    	    	// Undoes the forward step by going back three days
			        			    	    	// from the new start, which returns to the week
			        			    	    	// shown before.
			        			    	    	nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			    	    	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    }
			        			       }
		        			    	 } catch (ParseException e) {
			 								// A parse failure leaves currentWeek as it was at the
			 								// point of failure and skips the reload.
			 								e.printStackTrace();
			 						 }
		        			    }
							}
					       break; 
					} 
					return true; 
					} 
    	});
    	
    	// The chart carries its own copy of the swipe logic, because touches on it may not reach
    	// the content area's listener.
    	sleepChart.setOnTouchListener(new View.OnTouchListener() { 
    		public boolean onTouch(View v, MotionEvent event) { 
    		switch (event.getAction()) { 
     
    		case MotionEvent.ACTION_DOWN: 
    				downX = (int) event.getX(); 
    				         
    				break; 
     
    		case MotionEvent.ACTION_UP: 
    				     int upX = (int) event.getX(); 
    				     int result= upX-downX;
    				     if(Math.abs(result)>160){
    				    	 long currentTime = System.currentTimeMillis();
    				         if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
    				           lastClickTime = currentTime;
    				           try {
		        			           if (result>160) 
		        			           { 
		        			        	    //right
		        			        	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		mAnimOut.start();
		        			        	    String nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			        	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			        	setSleep_week_data();
			        			        	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		mAnimIn.start();
			        			        	
			        			       } else if (result<-160) 
			        			       { 
			        			    	    //left
			        			    	    String nextDate=TimeUtils.getDatePlus(currentWeek[1], 3);
			        			    	    currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    if(TimeUtils.compare_date2(currentWeek[0], TimeUtils.getCurrentWeekInterval()[1])!=1){
				        			    	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
			        			    	    	setSleep_week_data();
			        			    	    	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
			        			    	    }
			        			    	    else{
			        			    	    	nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			    	    	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    }
			        			       }
		        			    	 } catch (ParseException e) {
			 								e.printStackTrace();
			 						 }
    				          }
    				         }
    				     
    				     break; 
    				          
    				     } 
    				     // Returning false hands the event on to the chart's own onTouchEvent, so
    				     // the chart's internal touch handling still runs after a swipe check.
    				     return false; 
    				} 
    			}); 
    	
    	setSleep_week_data();
    	break;
    case 2:
    	// Monthly sleep: one bar per day of the month containing currentDate.
    	mView = inflater.inflate(R.layout.sleep_month, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sleepChart=(SleepBarChart)mView.findViewById(R.id.sleepChart);
    	// Only the month layout turns on the chart's tip label.
    	sleepChart.showTipLabel();
    	sleepChart_title=(TextView)mView.findViewById(R.id.sleepChart_title);
    	txt_sleep_hour=(TextView)mView.findViewById(R.id.txt_sleep_hour);
    	txt_sleep_minute=(TextView)mView.findViewById(R.id.txt_sleep_minute);
    	txt_deep_hour=(TextView)mView.findViewById(R.id.txt_deep_hour);
    	txt_deep_minute=(TextView)mView.findViewById(R.id.txt_deep_minute);
    	txt_sober_hour=(TextView)mView.findViewById(R.id.txt_sober_hour);
    	txt_sober_minute=(TextView)mView.findViewById(R.id.txt_sober_minute);
    	txt_sober_count=(TextView)mView.findViewById(R.id.txt_sober_count);
    	txt_light_hour=(TextView)mView.findViewById(R.id.txt_light_hour);
    	txt_light_minute=(TextView)mView.findViewById(R.id.txt_light_minute);
    	  
    	// The month view opens on today's date; only its "yyyy-MM" part selects the month.
    	currentDate=TimeUtils.getCurrentDate();
    	  
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	contentArea.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
							downX=(int) event.getX(); 
							break; 
					case MotionEvent.ACTION_UP: 
							int upX = (int) event.getX(); 
							int result= upX-downX;
							if(Math.abs(result)>160){
		        				long currentTime = System.currentTimeMillis();
		        			    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
		        			    	lastClickTime = currentTime;
		        			           if (result>160) 
		        			           { 
		        			        	    //right
		        			        	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		mAnimOut.start();
		        			        	    // Steps back one month via TimeUtils.getMonthPlus;
		        			        	    // setSleep_month_data recomputes the day count for the
		        			        	    // new month.
		        			        	    currentDate=TimeUtils.getMonthPlus(currentDate,-1);
		        			        	    setSleep_month_data();
		        			        	    ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		mAnimIn.start();
			        			       } else if (result<-160) 
			        			       { 
			        			    	    //left
			        			    	    currentDate=TimeUtils.getMonthPlus(currentDate,1);
			        			    	    // Refuses a month that compare_date2 ranks as 1
			        			    	    // against today's date, and reverts it in the else
			        			    	    // branch.
			        			    	    if(TimeUtils.compare_date2(currentDate, TimeUtils.getCurrentDate())!=1){
			        			    	    	ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
				        			        	setSleep_month_data();
				        			        	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
			        			    	    }
			        			    	    else{
			        			    	    	currentDate=TimeUtils.getMonthPlus(currentDate,-1);
			        			    	    }
			        			       }
		        			    }
							}
					       break; 
					} 
					return true; 
					} 
    	});
    	// Chart-level duplicate of the month swipe handling, sharing downX and the debounce
    	// timestamp with the content area.
    	sleepChart.setOnTouchListener(new View.OnTouchListener() { 
    		public boolean onTouch(View v, MotionEvent event) { 
    		switch (event.getAction()) { 
     
    		case MotionEvent.ACTION_DOWN: 
    				downX = (int) event.getX(); 
    				         
    				break; 
     
    		case MotionEvent.ACTION_UP: 
    				int upX = (int) event.getX(); 
    				int result= upX-downX;
    				if(Math.abs(result)>160){
	    				long currentTime = System.currentTimeMillis();
	        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
	        			    lastClickTime = currentTime;
		        			           if (result>160) 
		        			           { 
		        			        	 //right
		        			        	   	ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		mAnimOut.start();
		        			        		currentDate=TimeUtils.getMonthPlus(currentDate,-1);
		        			        		setSleep_month_data();
		        			        		ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		mAnimIn.start();
			        			       } else if (result<-160) 
			        			       { 
			        			    		//left
			        			    		currentDate=TimeUtils.getMonthPlus(currentDate,1);
			        			    		if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
			        			    			ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
			        			    			setSleep_month_data();
			        			    			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
			        			    		}
			        			    		else{
			        			    			currentDate=TimeUtils.getMonthPlus(currentDate,-1);
			        			    		}
			        			       }
	        			    }
    				}
    				     break; 
    				          
    				     } 
    				     // Returns false so the chart still processes the touch itself.
    				     return false; 
    				} 
    			}); 
    	
    	setSleep_month_data();
    	break;
    case 3:
    	// Yearly sleep: twelve monthly bars for the year part of currentDate.
    	mView = inflater.inflate(R.layout.sleep_year, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sleepChart=(SleepBarChart)mView.findViewById(R.id.sleepChart);
    	sleepChart_title=(TextView)mView.findViewById(R.id.sleepChart_title);
    	txt_sleep_hour=(TextView)mView.findViewById(R.id.txt_sleep_hour);
    	txt_sleep_minute=(TextView)mView.findViewById(R.id.txt_sleep_minute);
    	txt_deep_hour=(TextView)mView.findViewById(R.id.txt_deep_hour);
    	txt_deep_minute=(TextView)mView.findViewById(R.id.txt_deep_minute);
    	txt_sober_hour=(TextView)mView.findViewById(R.id.txt_sober_hour);
    	txt_sober_minute=(TextView)mView.findViewById(R.id.txt_sober_minute);
    	txt_sober_count=(TextView)mView.findViewById(R.id.txt_sober_count);
    	txt_light_hour=(TextView)mView.findViewById(R.id.txt_light_hour);
    	txt_light_minute=(TextView)mView.findViewById(R.id.txt_light_minute);
    	  
    	// The year view opens on today's date; only its first four characters select the year.
    	currentDate=TimeUtils.getCurrentDate();
    	   
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	contentArea.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
							downX=(int) event.getX(); 
							break; 
					case MotionEvent.ACTION_UP: 
							int upX = (int) event.getX(); 
				    		int result= upX-downX;
				    		if(Math.abs(result)>160){
								long currentTime = System.currentTimeMillis();
			        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			        			    lastClickTime = currentTime;
				        			if (result>160) 
					        		{ 
			        			        //right
				        			    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
		    			            	mAnimOut.start();
				        			    // Moves back one year with TimeUtils.getYearPlus before
				        			    // reloading.
				        			    currentDate=TimeUtils.getYearPlus(currentDate,-1);
				        			    setSleep_year_data();
				        			    ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
			    			            mAnimIn.start();
				        			}else if(result<-160)
					        		{
			        			    	//left
			        			    	currentDate=TimeUtils.getYearPlus(currentDate,1);
			        			    	// Moving into a year that compare_date2 marks as 1 against
			        			    	// today is undone below instead of loading.
			        			    	if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
					        			    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 	mAnimOut.start();
				        			        setSleep_year_data();
				        			        ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
			    			            	mAnimIn.start();
					        			}
			        			    	else{
			        			    		currentDate=TimeUtils.getYearPlus(currentDate,-1);
			        			    	}
				        		    }
			        			}
				    		}
							break; 
					} 
					return true; 
					} 
    	});
    	
    	// Chart copy of the yearly swipe handling, again returning false so the chart's own
    	// handling continues.
    	sleepChart.setOnTouchListener(new View.OnTouchListener() { 
    		public boolean onTouch(View v, MotionEvent event) { 
    		switch (event.getAction()) { 
     
    		case MotionEvent.ACTION_DOWN: 
    				downX = (int) event.getX(); 
    				break; 
     
    		case MotionEvent.ACTION_UP: 
    				int upX = (int) event.getX(); 
    				int result= upX-downX;
    				if(Math.abs(result)>160){
	    				long currentTime = System.currentTimeMillis();
	        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
	        			    lastClickTime = currentTime;
		        			           if (result>160) 
		        			           { 
		        			        	    //right
		        			        	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		mAnimOut.start();
		        			        		currentDate=TimeUtils.getYearPlus(currentDate,-1);
				        			        setSleep_year_data();
				        			        ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		mAnimIn.start();
			        			       } else if (result<-160) 
			        			       { 
			        			    		//left
			        			    	    currentDate=TimeUtils.getYearPlus(currentDate,1);
				        			    	if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
				        			    	   ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 	   mAnimOut.start();
					        			       setSleep_year_data();
					        			       ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
			    			            	   mAnimIn.start();
					        			    }
				        			    	else{
				        			    		currentDate=TimeUtils.getYearPlus(currentDate,-1);
				        			    	}
			        			       }
	        			    }
    				}
    				     break; 
    				          
    				     } 
    				     return false; 
    				} 
    			}); 
    	
    	setSleep_year_data();
    	break;
    case 4:
    	// Daily steps: 24 hourly bars, with the tip shown by default and the step unit label set
    	// before loading.
    	mView = inflater.inflate(R.layout.sport_day, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sportChart=(BarChart)mView.findViewById(R.id.sportChart);
    	sportChart.showDefaultTip();
    	sportChart.setUnitText(sportUnit);
    	sportChart_title=(TextView)mView.findViewById(R.id.sportChart_title);
    	txtSteps=(TextView)mView.findViewById(R.id.txtSteps);
    	txtDistance=(TextView)mView.findViewById(R.id.txtDistance);
    	txtActiveDuration=(TextView)mView.findViewById(R.id.txtActiveDuration);
    	txtCalories=(TextView)mView.findViewById(R.id.txtCalories);
    	txtRunerDuration=(TextView)mView.findViewById(R.id.txtRunerDuration);
    	
    	// The daily step view opens on today.
    	currentDate=TimeUtils.getCurrentDate();
     
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	contentArea.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
							downX=(int) event.getX(); 
							break; 
					case MotionEvent.ACTION_UP: 
							int upX = (int) event.getX(); 
				    		int result= upX-downX;
				    		if(Math.abs(result)>160){
								long currentTime = System.currentTimeMillis();
			        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			        			    lastClickTime = currentTime;
				        			if (result>160) 
				        			{ 
						        		  //right
				        				  ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
		    			            	  mAnimOut.start();
				        				  currentDate=TimeUtils.getDatePlus(currentDate,-1);
						        		  setSport_day_data();
						        		  ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	  mAnimIn.start();
						        		  
						        	}else if(result<-160)
						        	{
							        		//left
							        		currentDate=TimeUtils.getDatePlus(currentDate,1);
							        		if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
							        			// This forward slide moves out to the left (0 to
							        			// -200) and back in from -200; the other forward
							        			// handlers here animate out from 200 to 0.
							        			ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, -200}).setDuration(500);
		    			            	 		mAnimOut.start();
							        			setSport_day_data();
							        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
							        		}
							        		else{
							        			currentDate=TimeUtils.getDatePlus(currentDate,-1);
							        		}
						        	  }
			        			}
				    		}
							break; 
					} 
					return true; 
					} 
    		});
    	
    	// Chart copy of the daily step swipe, needed because touches on the chart go to this
    	// listener.
    	sportChart.setOnTouchListener(new View.OnTouchListener() { 
    		public boolean onTouch(View v, MotionEvent event) { 
    		switch (event.getAction()) { 
    		case MotionEvent.ACTION_DOWN: 
    				downX = (int) event.getX(); 
    				break; 
    		case MotionEvent.ACTION_UP: 
    				int upX = (int) event.getX(); 
    				int result= upX-downX;
    				if(Math.abs(result)>160){
	    				long currentTime = System.currentTimeMillis();
	        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
	        			    lastClickTime = currentTime;
		        			if (result>160) 
		        			{ 
		        			// 向右滑 
		        				ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            mAnimOut.start();
		        				currentDate=TimeUtils.getDatePlus(currentDate,-1);
			        			setSport_day_data();
			        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            mAnimIn.start();
						 	    } else if (result<-160) 
			        			{ 
			        			// 向左滑 
			        			    currentDate=TimeUtils.getDatePlus(currentDate,1);
			        			    if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
			        			    	ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, -200}).setDuration(500);
		    			            	mAnimOut.start();
					        			setSport_day_data();
					        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	mAnimIn.start();
					        		}
			        			    else{
			        			    	currentDate=TimeUtils.getDatePlus(currentDate,-1);
			        			    }
			        			}
	        			    }
    				}
    				     break; 
    				     } 
    				     return false; 
    				} 
    			}); 
    	
    	setSport_day_data(); 
    	break;
    case 5:
    	// Weekly steps: seven daily bars with a goal line and an average line.
    	mView = inflater.inflate(R.layout.sport_week, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sportChart=(BarChart)mView.findViewById(R.id.sportChart);
    	sportChart.setUnitText(sportUnit);
    	sportChart_title=(TextView)mView.findViewById(R.id.sportChart_title);
    	txtSteps=(TextView)mView.findViewById(R.id.txtSteps);
    	txtDistance=(TextView)mView.findViewById(R.id.txtDistance);
    	txtActiveDuration=(TextView)mView.findViewById(R.id.txtActiveDuration);
    	txtCalories=(TextView)mView.findViewById(R.id.txtCalories);
    	txtRunerDuration=(TextView)mView.findViewById(R.id.txtRunerDuration);
    	 
    	// Opens on the week containing today, in the same two-element form as the sleep week.
    	currentWeek=TimeUtils.getCurrentWeekInterval();
    	  
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	contentArea.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
							downX=(int) event.getX(); 
							break; 
					case MotionEvent.ACTION_UP: 
							int upX = (int) event.getX(); 
							int result= upX-downX;
							if(Math.abs(result)>160){
								long currentTime = System.currentTimeMillis();
		        			    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
		        			    	lastClickTime = currentTime;
		        			    	 try {
		        			           if (result>160) 
		        			           { 
		        			        	    //right
		        			        	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		mAnimOut.start();
		        			        	    // Same three-day step out of the week as the sleep
		        			        	    // week, applied to the step data.
		        			        	    String nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			        	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			        	setSport_week_data();
			        			        	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		mAnimIn.start();
			        			        	
			        			       } else if (result<-160) 
			        			       { 
			        			    	    //left
			        			    	    String nextDate=TimeUtils.getDatePlus(currentWeek[1], 3);
			        			    	    currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    // Forward is allowed only if compare_date2 of the new
			        			    	    // week's start against the current week's end is not
			        			    	    // 1.
			        			    	    if(TimeUtils.compare_date2(currentWeek[0], TimeUtils.getCurrentWeekInterval()[1])!=1){
				        			    	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
			        			    	    	setSport_week_data();
			        			    	    	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
			        			    	    }
			        			    	    else{
			        			    	    	nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			    	    	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    }
			        			       }
		        			    	 } catch (ParseException e) {
			 								e.printStackTrace();
			 						 }
		        			    }
							}
					       break; 
					} 
					return true;
		        } 
    	});
    	
    	// Chart copy of the weekly step swipe; it shares currentWeek with the content-area
    	// listener, so both always move the same week.
    	sportChart.setOnTouchListener(new View.OnTouchListener() { 
    		public boolean onTouch(View v, MotionEvent event) { 
    		switch (event.getAction()) { 
     
    		case MotionEvent.ACTION_DOWN: 
    				downX = (int) event.getX(); 
    				         
    				break; 
     
    		case MotionEvent.ACTION_UP: 
    				     int upX = (int) event.getX(); 
    				     int result= upX-downX;
    				     if(Math.abs(result)>160){
    				    	 long currentTime = System.currentTimeMillis();
    				         if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
    				           lastClickTime = currentTime;
    				           try {
		        			           if (result>160) 
		        			           { 
		        			        	    //right
		        			        	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            	 		mAnimOut.start();
		        			        	    String nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			        	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			        	setSport_week_data();
			        			        	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
	    			            	 		mAnimIn.start();
			        			        	
			        			       } else if (result<-160) 
			        			       { 
			        			    	    //left
			        			    	    String nextDate=TimeUtils.getDatePlus(currentWeek[1], 3);
			        			    	    currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    if(TimeUtils.compare_date2(currentWeek[0], TimeUtils.getCurrentWeekInterval()[1])!=1){
				        			    	    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
			        			    	    	setSport_week_data();
			        			    	    	ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
			        			    	    }
			        			    	    else{
			        			    	    	nextDate=TimeUtils.getDatePlus(currentWeek[0], -3);
			        			    	    	currentWeek=TimeUtils.getWeekInterval(DATE_FORMAT_DATE.parse(nextDate));
			        			    	    }
			        			       }
		        			    	 } catch (ParseException e) {
			 								e.printStackTrace();
			 						 }
    				          }
    				         }
    				     break; 
    				     } 
    				     return false; 
    				} 
    			}); 
    	
    	setSport_week_data(); 
    	break;
    case 6:
    	// Monthly steps: one bar per day, with the tip label on.
    	mView = inflater.inflate(R.layout.sport_month, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sportChart=(BarChart)mView.findViewById(R.id.sportChart);
    	sportChart.setUnitText(sportUnit);
    	sportChart.showTipLabel();
    	sportChart_title=(TextView)mView.findViewById(R.id.sportChart_title);
    	txtSteps=(TextView)mView.findViewById(R.id.txtSteps);
    	txtDistance=(TextView)mView.findViewById(R.id.txtDistance);
    	txtActiveDuration=(TextView)mView.findViewById(R.id.txtActiveDuration);
    	txtCalories=(TextView)mView.findViewById(R.id.txtCalories);
    	txtRunerDuration=(TextView)mView.findViewById(R.id.txtRunerDuration);
    	
    	currentDate=TimeUtils.getCurrentDate();
    	 
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	contentArea.setOnTouchListener(new View.OnTouchListener() {						
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
							downX=(int) event.getX(); 
							break; 
					case MotionEvent.ACTION_UP: 
							int upX = (int) event.getX(); 
							int result= upX-downX;
							if(Math.abs(result)>160){
								long currentTime = System.currentTimeMillis();
			        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			        			    lastClickTime = currentTime;
				        			if (result>160) 
				        			{ 
				        			//向右滑 
				        				ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
				        			    mAnimOut.start();
				        			    // Back one month, then setSport_month_data rebuilds labels
				        			    // and bars for that month's length.
				        			    currentDate=TimeUtils.getMonthPlus(currentDate,-1);
						        		setSport_month_data();
						        		ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	mAnimIn.start();
						        	 }else if(result<-160){
							        		//left
							        		currentDate=TimeUtils.getMonthPlus(currentDate,1);
							        		// Forward month is loaded only when compare_date2
							        		// against today is not 1.
							        		if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
							        			ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 		mAnimOut.start();
							        			setSport_month_data();
							        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	 		mAnimIn.start();
							        		}
							        		else{
							        			currentDate=TimeUtils.getMonthPlus(currentDate,-1);
							        		}
							        	  }
			        			  }
							    }
						       break; 
					} 
					return true; 
					} 
    		});
    	
    	// Chart copy of the monthly step swipe.
    	sportChart.setOnTouchListener(new View.OnTouchListener() { 
    		public boolean onTouch(View v, MotionEvent event) { 
    		switch (event.getAction()) { 
     
    		case MotionEvent.ACTION_DOWN: 
    				downX = (int) event.getX(); 
    				         
    				break; 
     
    		case MotionEvent.ACTION_UP: 
						int upX = (int) event.getX(); 
						int result= upX-downX;
						if(Math.abs(result)>160){
							long currentTime = System.currentTimeMillis();
				        	if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				        		lastClickTime = currentTime;
				        		if (result>160) 
				        		{ 
				        			// 向右滑 
				        			ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
				        			mAnimOut.start();
				        			currentDate=TimeUtils.getMonthPlus(currentDate,-1);
				        			setSport_month_data();
				        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
				                    mAnimIn.start();
				        		 } else if (result<-160) 
				        		{ 
				        			// 向左滑 
				        			currentDate=TimeUtils.getMonthPlus(currentDate,1);
				        			if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
				        				ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
				        				mAnimOut.start();
					        			setSport_month_data();
					        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
				        			    mAnimIn.start();
				        			}
				        			else{
				        			   currentDate=TimeUtils.getMonthPlus(currentDate,-1);
				        			}
				        		}
				      }
			        }
				     break; 
				     } 
				     return false; 
				} 
    		}); 
    	
    	setSport_month_data();
    	break;
    case 7:
    	// Yearly steps: twelve bars holding average daily steps per month.
    	mView = inflater.inflate(R.layout.sport_year, container, false);
    	contentPanel=(LinearLayout) mView.findViewById(R.id.contentPanel);
    	sportChart=(BarChart)mView.findViewById(R.id.sportChart);
    	sportChart.setUnitText(sportUnit);
    	sportChart_title=(TextView)mView.findViewById(R.id.sportChart_title);
    	txtSteps=(TextView)mView.findViewById(R.id.txtSteps);
    	txtDistance=(TextView)mView.findViewById(R.id.txtDistance);
    	txtActiveDuration=(TextView)mView.findViewById(R.id.txtActiveDuration);
    	txtCalories=(TextView)mView.findViewById(R.id.txtCalories);
    	txtRunerDuration=(TextView)mView.findViewById(R.id.txtRunerDuration);
    	  
    	currentDate=TimeUtils.getCurrentDate();
    	   
    	contentArea=(LinearLayout) mView.findViewById(R.id.contentArea);
    	contentArea.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) { 
					case MotionEvent.ACTION_DOWN: 
							downX=(int) event.getX(); 
							break; 
					case MotionEvent.ACTION_UP: 
							int upX = (int) event.getX(); 
				    		int result= upX-downX;
				    		if(Math.abs(result)>160){
								long currentTime = System.currentTimeMillis();
			        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			        			    lastClickTime = currentTime;
				        			if (result>160) 
					        		{ 
			        			        //right
				        			    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
		    			            	mAnimOut.start();
				        			    // Back one year before reloading.
				        			    currentDate=TimeUtils.getYearPlus(currentDate,-1);
				        			    setSport_year_data();
				        			    ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
			    			            mAnimIn.start();
				        			}else if(result<-160)
					        		{
			        			    	//left
			        			    	currentDate=TimeUtils.getYearPlus(currentDate,1);
			        			    	// A forward year is shown only when compare_date2 against
			        			    	// today is not 1; otherwise the else branch reverts it.
			        			    	if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
					        			    ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	 	mAnimOut.start();
				        			        setSport_year_data();
				        			        ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
			    			            	mAnimIn.start();
					        			}
			        			    	else{
			        			    		currentDate=TimeUtils.getYearPlus(currentDate,-1);
			        			    	}
				        		    }
			        			}
				    		}
							break; 
					} 
					return true; 
					} 
    	});
    	
    	// Chart copy of the yearly step swipe; its return false keeps the chart's own touch
    	// handling running.
    	sportChart.setOnTouchListener(new View.OnTouchListener() { 
    		public boolean onTouch(View v, MotionEvent event) { 
    		switch (event.getAction()) { 
     
    		case MotionEvent.ACTION_DOWN: 
    				downX = (int) event.getX(); 
    				break; 
     
    		case MotionEvent.ACTION_UP: 
    				int upX = (int) event.getX(); 
    				int result= upX-downX;
    				if(Math.abs(result)>160){
	    				long currentTime = System.currentTimeMillis();
	        			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
	        			    lastClickTime = currentTime;
		        			if (result>160) 
		        			{ 
		        			    //右滑
		        				ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{0, 200}).setDuration(500);
	    			            mAnimOut.start();
		        				currentDate=TimeUtils.getYearPlus(currentDate,-1);
			        			setSport_year_data();
			        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
			    			    mAnimIn.start();
						 	    } else if (result<-160) 
			        			{ 
			        			    // 左滑
			        			    currentDate=TimeUtils.getYearPlus(currentDate,1);
			        			    if(TimeUtils.compare_date2(currentDate,TimeUtils.getCurrentDate())!=1){
			        			    	ObjectAnimator mAnimOut = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{200, 0}).setDuration(500);
		    			            	mAnimOut.start();
					        			setSport_year_data();
					        			ObjectAnimator mAnimIn = ObjectAnimator.ofFloat(contentPanel, "TranslationX", new float[]{-200, 0}).setDuration(500);
		    			            	mAnimIn.start();
					        		}
			        			    else{
			        			    	currentDate=TimeUtils.getYearPlus(currentDate,-1);
			        			    }
			        			}
	        			    }
    				}
    				     break; 
    				          
    				     } 
    				     return false; 
    				} 
    			});  
    	setSport_year_data();
    	break;
    // An index outside 0 to 7 inflates nothing, so mView keeps any earlier value, which is null on
    // a fresh fragment.
    default:
  	  
    	
    	break;
  	}
  	// Returns the view built above; every loader call before this point has already filled its
  	// charts and text.
  	return mView;	
  }
  
  /**
   * Fills the daily sleep stack chart from one day's records, one segment per record in list
   * order, and writes total, deep, light and awake durations.
   */
  private void setSleep_day_data(){
	  try{
		  // Chart spacing is set before data so the redraw at the end uses it.
		  sleepStackChart.setPanning(10, 5, 10, 20);
	   	  List<String> label = new ArrayList<String>();
	   	  List<StackData> stackDatas = new ArrayList<StackData>();
		  // Same date for start and end, so only currentDate's records come back.
		  List<SleepInfo> sleepInfoList=SleepDAO.getInstance(mContext).getSleep_day(userId, currentDate, currentDate);
		  Long deepMinute=0l;
		  Long lightMinute=0l;
		  Long soberMinute=0l;
		  Long soberCount=0l;
		  // Each record becomes one stack segment sized by its minutes. Status 1 counts as light
		  // sleep, 2 as deep and 0 as awake; any other status is skipped entirely.
		  for (SleepInfo s:sleepInfoList) {
		 	if(s.getStatus()==1){
		 		stackDatas.add(new StackData(s.getMinute().floatValue(), Color.parseColor("#D18CE7")));
		 		lightMinute+=s.getMinute();
		 	}
		 	else if(s.getStatus()==2){
		 		stackDatas.add(new StackData(s.getMinute().floatValue(), Color.parseColor("#AD42D0")));
		        deepMinute+=s.getMinute();
		 	}
		 	else if(s.getStatus()==0){
		 		// Awake time is kept apart from sleep, and each awake record adds one to the wake
		 		// count.
		 		soberMinute+=s.getMinute();
		 		soberCount+=1;
		 		stackDatas.add(new StackData(s.getMinute().floatValue(), Color.parseColor("#E48E29")));
		 	}
		  }
		  // The title reads the localized "today" string when the shown day is today, otherwise
		  // the raw date.
		  if(currentDate.equals(TimeUtils.getCurrentDate())){
			  sleepChart_title.setText(getResources().getString(R.string.today));
		  }else{
			  sleepChart_title.setText(currentDate);
		  }
		  if(sleepInfoList.size()>0){
		 	// The first and last records give the chart's start and end labels, so the list order
		 	// from the DAO decides the displayed time span.
		 	String startTime=sleepInfoList.get(0).getTime();
		 	String endTime=sleepInfoList.get(sleepInfoList.size()-1).getTime();
		 	
			// Characters 11 to 16 are the HH:mm part of a "yyyy-MM-dd HH:mm…" time string.
			label.add(startTime.substring(11, 16));
			label.add(endTime.substring(11,16));
			
			// Total sleep is deep plus light only; awake minutes are reported separately. Element
			// 0 of each result feeds an hour view and element 1 a minute view.
			Long[] sleepTime = TimeUtils.getMinute2Time(deepMinute + lightMinute);
			Long[] lightTime = TimeUtils.getMinute2Time(lightMinute);
	        Long[] deepTime = TimeUtils.getMinute2Time(deepMinute);
	        Long[] soberTime = TimeUtils.getMinute2Time(soberMinute);
	        
	        txt_sleep_hour.setText(sleepTime[0].toString());
	        txt_sleep_minute.setText(sleepTime[1].toString());
	        txt_deep_hour.setText(deepTime[0].toString());
	        txt_deep_minute.setText(deepTime[1].toString());
	        
	        txt_light_hour.setText(lightTime[0].toString());
	        txt_light_minute.setText(lightTime[1].toString());
	        
	        txt_sober_hour.setText(soberTime[0].toString());
	        txt_sober_minute.setText(soberTime[1].toString());
	        txt_sober_count.setText(soberCount.toString());
		  }
		  else{
			// With no records the chart gets empty labels and segments below, and every figure
			// shows 0.
			txt_sleep_hour.setText("0");
			txt_sleep_minute.setText("0");
			txt_deep_hour.setText("0");
			txt_deep_minute.setText("0");
			txt_light_hour.setText("0");
			txt_light_minute.setText("0");
			txt_sober_hour.setText("0");
			txt_sober_minute.setText("0");
			txt_sober_count.setText("0");
		  }
		  
		  // Labels and segments are replaced on each call, so a swipe never mixes two days.
		  sleepStackChart.setLabels(label);
		  sleepStackChart.setStackData(stackDatas);
		  sleepStackChart.invalidate();
   	  
	  }catch(Exception e){
		  // Any exception, such as a time string shorter than 16 characters, is only logged, and
		  // the views keep whatever they showed before.
		  Log.d("statis_sleep_day", e.getMessage());
	  }
  } 
  
  /**
   * Builds the weekly sleep bar chart. The bars and labels are set up at once, then filled when
   * the server callback arrives, using server or local day groups.
   */
  private void setSleep_week_data(){
	  try{
			  int color = Color.parseColor("#AD42D0");
			  sleepChart.getAxisPaint().setColor(color);
			  List<String> lables = new ArrayList<String>();
			  List<BarData> barDatas = new ArrayList<BarData>();
			  // Seven labels "MM/dd", from the week's first day onward, each with a zero bar, so
			  // days without data still appear.
			  for (int i = 0; i < 7; i++) { 
				  if(i ==0){
					  lables.add(currentWeek[0].substring(5).replace('-', '/'));
				  }else
					  lables.add(TimeUtils.getDatePlus(currentWeek[0],i).substring(5).replace('-', '/')); 
				  barDatas.add(new BarData(0, color));
			  } 
			  // Labels are set now; bar values wait for the callback below.
			  sleepChart.setLabels(lables);
			  
			  //local statis
			  final List<List<SleepInfo>> avgDay = SleepDAO.getInstance(mContext).getSleep_avgDay(userId, currentWeek[0], currentWeek[1]); 
			   
			  //server statis
			  SleepDAO.getInstance(mContext).getServerStatisData(userId, "day", currentWeek[0], currentWeek[1], new SleepDAO.IonSuccessStatisListener(){
					// Runs when the server returns per-day groups. All chart and text updates for
					// the week happen here, so without a successful callback only the zeroed
					// labels remain.
					@Override
					public void OnSuccess(List<List<SleepInfo>> result) {
						boolean isServerStatis=false;
						// The server list replaces the local one whenever it has at least as many
						// day groups; on a tie the server data wins.
						if(result.size()>=avgDay.size()){
							avgDay.clear();
							avgDay.addAll(result);
							isServerStatis=true;
						}
						// Week totals (deep, light, awake, wake count) sum across all days; the
						// *_avgDay values are reset for each day to size that day's bar.
						Long deepMinute = 0l;
						Long lightMinute = 0l;
						Long soberMinute = 0l;
						Long soberCount = 0l;
						Long serverWake = 0l;
						Long deepTime_avgDay=0l;
						Long lightTime_avgDay=0l;
						Long maxTime=0l;
						for (List<SleepInfo> infoList : avgDay) {
							deepTime_avgDay=0l;
							lightTime_avgDay=0l;
							// Status 1 adds to light, 2 to deep and 0 to awake time plus one wake
							// count; other statuses are ignored.
							for (SleepInfo s : infoList) { 
							 	if(s.getStatus()==1){
							 		lightMinute+=s.getMinute();
							 		lightTime_avgDay+=s.getMinute();
							 	}
							 	else if(s.getStatus()==2){
							        deepMinute+=s.getMinute();
							        deepTime_avgDay+=s.getMinute();
							 	}
							 	else if(s.getStatus()==0){
							 		soberMinute+=s.getMinute();
							 		soberCount+=1;
							 	}
						    }
							// For server data the count is replaced by a running sum of each day's
							// getWake() from its first record. For example, wakes 2, 1 and 3 give
							// 2, 3, then 6. For local data the per-record count is kept.
							soberCount=(isServerStatis)?(serverWake+=infoList.get(0).getWake().longValue()):soberCount;
							
							// A day's bar is its deep plus light minutes; maxTime keeps the
							// largest day for the axis scale.
							Long totalTime=deepTime_avgDay + lightTime_avgDay; 
							if(totalTime>maxTime) maxTime=totalTime;
							
							// The bar goes to the label whose "MM/dd" equals characters 5 to 10 of
							// the group's date with dashes as slashes; a group matching no label
							// is dropped.
							for (int x = 0; x < lables.size(); x++) {
								if(lables.get(x).equals(infoList.get(0).getGroup().substring(5,10).replace('-','/'))){
									barDatas.set(x, new BarData(totalTime, color));
									break;
								} 
							} 
						 }
						// Axis top is the longest night plus 60 minutes, split into ten steps: a
						// 480-minute maximum gives 540 and a step of 54.
						sleepChart.setMaxValue(maxTime+60f);
						sleepChart.setStepValue((maxTime+60f)/10f);
						sleepChart.setBarData(barDatas); 
						// The averages divide by the number of day groups that have data, not by
						// seven.
						long DayCount = avgDay.size();
		
						Long avgSleepTime = 0l;
						// Guards the division; with no groups the average line sits at 0.
						if (DayCount != 0) {
							avgSleepTime=(deepMinute+lightMinute)/DayCount;
						} 
						
						List<CustomLineData> customLineDatas = new ArrayList<CustomLineData>();	
						// Both the average line's "XhYm" label and the total sleep text come from
						// this split of the average.
						Long[] dateTime=TimeUtils.getMinute2Time(avgSleepTime);
         			    String labelText=dateTime[0]+"h"+dateTime[1]+"m";
         				customLineDatas.add(new CustomLineData(labelText,avgSleepTime.floatValue(), Color.parseColor("#AD42D0"), 2));
          				sleepChart.setCustomLines(customLineDatas);
						sleepChart.setPanning(38, 20, 10, 45);
					  	sleepChart.invalidate();
					  	// The title shows the week as "yyyy.MM.dd-yyyy.MM.dd".
					  	sleepChart_title.setText(currentWeek[0].replace('-', '.') + "-" + currentWeek[1].replace('-', '.'));
					  	
					  	if (DayCount > 0) {
					        Long[] avgDeepTime = TimeUtils.getMinute2Time(deepMinute / DayCount);
					        Long[] avgLightTime = TimeUtils.getMinute2Time(lightMinute / DayCount);
					        Long[] avgSoberTime = TimeUtils.getMinute2Time(soberMinute / DayCount);
					        // Integer division: 7 wakes over 3 days shows 2.
					        Long avgSoberCount = soberCount / DayCount;

					        txt_sleep_hour.setText(dateTime[0].toString());
					        txt_sleep_minute.setText(dateTime[1].toString());
					        txt_deep_hour.setText(avgDeepTime[0].toString());
					        txt_deep_minute.setText(avgDeepTime[1].toString());
					        txt_light_hour.setText(avgLightTime[0].toString());
					        txt_light_minute.setText(avgLightTime[1].toString());
					        txt_sober_hour.setText(avgSoberTime[0].toString());
					        txt_sober_minute.setText(avgSoberTime[1].toString());
					        txt_sober_count.setText(avgSoberCount.toString());
					    }else{
					        txt_sleep_hour.setText("0");
					        txt_sleep_minute.setText("0");
					        txt_deep_hour.setText("0");
					        txt_deep_minute.setText("0");
					        txt_light_hour.setText("0");
					        txt_light_minute.setText("0");
					        txt_sober_hour.setText("0");
					        txt_sober_minute.setText("0");
					        txt_sober_count.setText("0");
					    }
						
					}
	        	});
	  }catch(Exception e){ 
				// Only exceptions thrown while setting up or starting the request are logged here.
				Log.d("statis_sleep_week", e.getMessage()); 
      } 
  } 
  
  /**
   * Builds the monthly sleep bar chart, one slot per day of currentDate's month, filled by the
   * server callback from server or local day groups.
   */
  private void setSleep_month_data(){
	  try{
			int color = Color.parseColor("#AD42D0");
		    sleepChart.getAxisPaint().setColor(color);
		    
		    // The day count comes from parsing currentDate, so it must be a full "yyyy-MM-dd"
		    // string.
		    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
			int dayCount=TimeUtils.getDaysOfMonth(dateFormat.parse(currentDate));
			
			List<String> lables = new ArrayList<String>();
			List<BarData> barDatas = new ArrayList<BarData>();
			// Every day gets an empty label and a zero bar; only three labels are filled in below.
			for (int i = 0; i < dayCount; i++) { 
				lables.add("");  
				barDatas.add(new BarData(0, color));
			} 
			// Labels appear only on day 1, day 16 and the last day. For a 30-day month with month
			// part "04", they read "04/01", "04/16" and "04/30".
			lables.set(0, currentDate.substring(5, 7)+"/01");
			lables.set(15, currentDate.substring(5, 7)+"/16");
			lables.set(dayCount-1, currentDate.substring(5, 7)+"/"+dayCount);
			 
			sleepChart.setLabels(lables);
			// First and last date of the month, taken from its "yyyy-MM" prefix, bound both the
			// local query and the server request.
			String[] month=TimeUtils.getMonth_Min_Max_Date(currentDate.substring(0,7));
			//local statis
			final List<List<SleepInfo>> avgDay = SleepDAO.getInstance(mContext).getSleep_avgDay(userId, month[0], month[1]); 
			  	
			//server statis
			SleepDAO.getInstance(mContext).getServerStatisData(userId, "day", month[0], month[1], new SleepDAO.IonSuccessStatisListener(){
					@Override
					public void OnSuccess(List<List<SleepInfo>> result) {
						boolean isServerStatis=false;
						// The same rule as the week view: the server groups are used when they are
						// at least as many as the local ones.
						if(result.size()>=avgDay.size()){
							avgDay.clear();
							avgDay.addAll(result);
							isServerStatis=true;
						}
						Long deepMinute = 0l;
						Long lightMinute = 0l;
						Long soberMinute = 0l;
						Long soberCount = 0l;
						Long serverWake = 0l;
						Long deepTime_avgDay=0l;
						Long lightTime_avgDay=0l;
						Long maxTime=0l;
				
						for (List<SleepInfo> infoList : avgDay) {
							deepTime_avgDay=0l;
							lightTime_avgDay=0l;
							for (SleepInfo s : infoList) { 
							 	if(s.getStatus()==1){
							 		lightMinute+=s.getMinute();
							 		lightTime_avgDay+=s.getMinute();
							 	}
							 	else if(s.getStatus()==2){
							        deepMinute+=s.getMinute();
							        deepTime_avgDay+=s.getMinute();
							 	}
							 	else if(s.getStatus()==0){
							 		soberMinute+=s.getMinute();
							 		soberCount+=1;
							 	}
						    } 
							// Server data replaces the wake count with the running sum of each
							// day's getWake(); local data keeps one count per awake record.
							soberCount=(isServerStatis)?(serverWake+=infoList.get(0).getWake().longValue()):soberCount;
							  
							Long totalTime=deepTime_avgDay + lightTime_avgDay; 
							if(totalTime>maxTime) maxTime=totalTime;
							
							// Characters 8 to 10 of the group date give the day of month. Day "07"
							// becomes 7, so the bar goes to index 6.
							int xIndex=Integer.valueOf(infoList.get(0).getGroup().substring(8, 10));  
							barDatas.set(xIndex-1, new BarData(totalTime, color));
						}
						// Monthly axis headroom is 200 minutes above the longest night, with ten
						// steps.
						sleepChart.setMaxValue(maxTime+200f);
						sleepChart.setStepValue((maxTime+200f)/10f);
						sleepChart.setBarData(barDatas); 
						// As in the week view, averages divide by the number of days that have
						// data.
						long DayCount = avgDay.size();
						
						Long avgSleepTime=0l;
						if(DayCount!=0){
							avgSleepTime=(deepMinute+lightMinute)/DayCount;
						} 
						List<CustomLineData> customLineDatas = new ArrayList<CustomLineData>();	
						Long[] dateTime=TimeUtils.getMinute2Time(avgSleepTime);
         			    String labelText=dateTime[0]+"h"+dateTime[1]+"m";
         				customLineDatas.add(new CustomLineData(labelText,avgSleepTime.floatValue(), Color.parseColor("#AD42D0"), 2));
          				sleepChart.setCustomLines(customLineDatas);
						sleepChart.setPanning(38, 20, 10, 45);
					  	sleepChart.invalidate();
					  	// The title spans the month's first to last date with dots in place of
					  	// dashes.
					  	sleepChart_title.setText(month[0].replace('-', '.')+"-"+month[1].replace('-', '.'));
					  	if(DayCount>0){
						  	Long[] avgDeepTime = TimeUtils.getMinute2Time(deepMinute/DayCount);
						    Long[] avgLightTime = TimeUtils.getMinute2Time(lightMinute/DayCount);
						    Long[] avgSoberTime = TimeUtils.getMinute2Time(soberMinute/DayCount);
						    Long avgSoberCount = soberCount/DayCount;
		
						    txt_sleep_hour.setText(dateTime[0].toString());
						    txt_sleep_minute.setText(dateTime[1].toString());
						    txt_deep_hour.setText(avgDeepTime[0].toString());
						    txt_deep_minute.setText(avgDeepTime[1].toString());
						    txt_light_hour.setText(avgLightTime[0].toString());
						    txt_light_minute.setText(avgLightTime[1].toString());
						    txt_sober_hour.setText(avgSoberTime[0].toString());
						    txt_sober_minute.setText(avgSoberTime[1].toString());
						    txt_sober_count.setText(avgSoberCount.toString());
					   }
					  else{
						txt_sleep_hour.setText("0");
				        txt_sleep_minute.setText("0");
				        txt_deep_hour.setText("0");
				        txt_deep_minute.setText("0");
				        txt_light_hour.setText("0");
				        txt_light_minute.setText("0");
				        txt_sober_hour.setText("0");
				        txt_sober_minute.setText("0");
				        txt_sober_count.setText("0");
					   }
				   }
	        	});
		}catch(Exception e){
			// Setup failures, such as a parse error on currentDate, are logged, and the chart
			// keeps its earlier content.
			Log.d("statis_sleep_month", e.getMessage());
		} 
  } 
  
  /**
   * Builds twelve monthly bars of average nightly sleep. It chooses server or local data by
   * comparing day counts: the server's per-month totals against the local number of days with
   * records in the year.
   */
  private void setSleep_year_data(){
	  try{
			  int color = Color.parseColor("#AD42D0");
			  sleepChart.getAxisPaint().setColor(color);
			  List<String> lables = new ArrayList<String>();
			  List<BarData> barDatas = new ArrayList<BarData>();
			  // Labels "01" to "12" with zero bars, so months without data still show.
			  for (int i = 0; i < 12; i++) { 
				  lables.add(String.format("%02d", i+1));
		  	   	  barDatas.add(new BarData(0, color));
			  } 
			  sleepChart.setLabels(lables);
			       
			  // The year is the first four characters of currentDate; the query runs from January
			  // 1st 00:00:00 to the last day of December 23:59:59.
			  String currentYear=currentDate.substring(0,4);
			  String[] LastMonth=TimeUtils.getMonth_Min_Max_Date(currentYear+"-"+"12");
			  //local statis
			  final Integer localDays=SleepDAO.getInstance(mContext).getSleep_Days(userId,currentYear+"-01-01 00:00:00" , LastMonth[1]+" 23:59:59");
			  //server statis
			  SleepDAO.getInstance(mContext).getServerStatisData(userId, "month", currentYear+"-01-01",LastMonth[1], new SleepDAO.IonSuccessStatisListener(){
					@Override
					public void OnSuccess(List<List<SleepInfo>> result) {
						// serverTotalDay adds each server month's getmTotalDay() from its first
						// record.
						int serverTotalDay=0;	
						Long deepMinute = 0l;
						Long lightMinute = 0l;
						Long soberMinute = 0l;
						Long soberCount = 0l;
						Long deepTime_avgDay=0l;
						Long lightTime_avgDay=0l;
						Long maxTime=0l;
						Long sumDay=0l;
						
						int i=0;
						for(i=0;i<result.size();i++){
							serverTotalDay+=result.get(i).get(0).getmTotalDay();
						}
						//month based on server statis
						if(serverTotalDay>=localDays){ 
							for (List<SleepInfo> infoList : result) {
								deepTime_avgDay=0l;
								lightTime_avgDay=0l;
								// In server data each status minute is a per-day average, so
								// totals multiply it by the month's day count. For example, 300
								// light minutes over 20 days add 6000.
								Integer dateCount=infoList.get(0).getmTotalDay();
								for (SleepInfo s : infoList) { 
								 	switch (s.getStatus()) { 
										case 0://sober
											soberMinute+=s.getMinute()*dateCount;
											break;
										case 1://light
											lightMinute+=s.getMinute()*dateCount;
											// The bar itself uses the un-multiplied per-day
											// minutes, so it shows the average night for that
											// month.
											lightTime_avgDay+=s.getMinute(); 
											break;
										case 2://deep
											deepMinute+=s.getMinute()*dateCount;
											deepTime_avgDay+=s.getMinute();
											break; 
										default:
											break;
									} 
							    }
								// Wakes are also scaled by day count, so the wake total covers
								// every night in the month.
								soberCount+=infoList.get(0).getWake().longValue()*dateCount;
								
								Long totalMinute=deepTime_avgDay + lightTime_avgDay; 
								if(totalMinute>maxTime) maxTime=totalMinute;
								
								// sumDay adds up server days; it is the divisor for all the
								// averages below.
								sumDay+= infoList.get(0).getmTotalDay();	
								if(totalMinute>0){
									// Characters from 5 onward give the month number: "03" becomes
									// 3 and goes to index 2. Months with zero sleep keep their
									// zero bar.
									Integer monthIndex=Integer.valueOf(infoList.get(0).getGroup().substring(5)); 
									barDatas.set(monthIndex-1, new BarData(totalMinute.floatValue(), color));
								}
							 }
						} 
						//month based on app data
						else{ 
							// Local path: each month is queried on its own, from its first to its
							// last day.
							for (i=1;i<13;i++) {
								Long totalMinute=0l;
								deepTime_avgDay=0l;
								lightTime_avgDay=0l;
								String[] month=TimeUtils.getMonth_Min_Max_Date(currentYear+"-"+String.format("%02d", i));
								// One DAO query per month, so this branch makes twelve local reads
								// on each load.
								List<List<SleepInfo>> avgDay = SleepDAO.getInstance(mContext).getSleep_avgDay(userId, month[0], month[1]);
								for (List<SleepInfo> infoList : avgDay) {
									for (SleepInfo s : infoList) {
										switch (s.getStatus()) { 
											case 0://sober
												soberMinute+=s.getMinute();
												soberCount+=1;
												break;
											case 1://light
												lightMinute+=s.getMinute();
												lightTime_avgDay+=s.getMinute(); 
												break;
											case 2://deep
												deepMinute+=s.getMinute();
												deepTime_avgDay+=s.getMinute();
												break; 
											default:
												break;
										}  
									}
									// The deep and light sums build up across the month's days, so
									// after the last day this value is the month total divided by
									// its number of days.
									totalMinute=(deepTime_avgDay+ lightTime_avgDay)/avgDay.size();		
									if(totalMinute>maxTime) maxTime=totalMinute;
									// Each local day group counts as one day towards the yearly
									// averages.
									sumDay+= 1;	
								}
								// A month whose average stayed zero keeps the zero bar it was
								// given.
								if(totalMinute>0)
									barDatas.set(i-1, new BarData(totalMinute.floatValue(), color));
							}
						}  
						// Yearly axis headroom is 100 minutes above the highest monthly average.
						sleepChart.setMaxValue(maxTime+100f);
						sleepChart.setStepValue((maxTime+100f)/10f);
						sleepChart.setBarData(barDatas); 
						
						// The average divides total deep plus light by all counted days, not by
						// twelve.
						Long avgSleepTime=0l;
						if(sumDay!=0){
							avgSleepTime=(deepMinute+lightMinute)/sumDay;
						} 
						List<CustomLineData> customLineDatas = new ArrayList<CustomLineData>();	
						Long[] dateTime=TimeUtils.getMinute2Time(avgSleepTime);
         			    String labelText=dateTime[0]+"h"+dateTime[1]+"m";
         				customLineDatas.add(new CustomLineData(labelText,avgSleepTime.floatValue(), Color.parseColor("#AD42D0"), 2));
          				sleepChart.setCustomLines(customLineDatas);
						sleepChart.setPanning(38, 20, 10, 45);
					  	sleepChart.invalidate();
					  	// The title is "yyyy.01-yyyy.12" for the shown year.
					  	sleepChart_title.setText(currentYear+".01-"+currentYear+".12");
					  	if(sumDay>0){
						  	Long[] avgDeepTime = TimeUtils.getMinute2Time(deepMinute/sumDay);
						    Long[] avgLightTime = TimeUtils.getMinute2Time(lightMinute/sumDay);
						    Long[] avgSoberTime = TimeUtils.getMinute2Time(soberMinute/sumDay);
						    Long avgSoberCount = soberCount/sumDay;
		
						    txt_sleep_hour.setText(dateTime[0].toString());
						    txt_sleep_minute.setText(dateTime[1].toString());
						    txt_deep_hour.setText(avgDeepTime[0].toString());
						    txt_deep_minute.setText(avgDeepTime[1].toString());
						    txt_light_hour.setText(avgLightTime[0].toString());
						    txt_light_minute.setText(avgLightTime[1].toString());
						    txt_sober_hour.setText(avgSoberTime[0].toString());
						    txt_sober_minute.setText(avgSoberTime[1].toString());
						    txt_sober_count.setText(avgSoberCount.toString());
					   }
					   else{
						txt_sleep_hour.setText("0");
				        txt_sleep_minute.setText("0");
				        txt_deep_hour.setText("0");
				        txt_deep_minute.setText("0");
				        txt_light_hour.setText("0");
				        txt_light_minute.setText("0");
				        txt_sober_hour.setText("0");
				        txt_sober_minute.setText("0");
				        txt_sober_count.setText("0");
					   }
				   }
	        	});
	  }catch(Exception e){
			Log.d("statis_sleep_year", e.getMessage());
	  }
  }
    
  /**
   * Fills the daily step chart from hourly records for currentDate and writes steps, distance,
   * calories and walk and run times.
   */
  private void setSport_day_data(){
	   try{
			 List<String> lables = new ArrayList<String>();
			 // Twenty-four hourly slots, labelled only at 00:00, 12:00 and 23:00.
			 for (int i = 0; i < 24; i++) { 
				  lables.add("");  
			 } 
			 lables.set(0, "00:00");
			 lables.set(12, "12:00");
			 lables.set(23, "23:00");
			 
			 sportChart.setLabels(lables);
			 
			 List<BarData> barDatas = new ArrayList<BarData>();
			
			 for (int j = 0; j < 24; j++) {
				 barDatas.add(new BarData(0, Color.parseColor("#6dce29")));
			 }
			 // Local data only; the day view makes no server request.
			 List<Pedometer> pedometerList=PedometerDAO.getInstance(mContext).getStepData_Hour(userId,currentDate);
			 Integer maxStep=0;
			 Integer sumStep=0;
			 Integer walkTime=0;
			 Integer runTime=0;
			 for (Pedometer p : pedometerList) { 
				 // getIndex() is used directly as the hour slot, so it has to fall between 0 and
				 // 23.
				 barDatas.set(p.getIndex(), new BarData(p.getStep(), Color.parseColor("#6dce29")));
				 if(p.getStep()>maxStep)
					 maxStep=p.getStep();
					
				 sumStep+=p.getStep();
				 walkTime+=p.getWalkTime();
				 runTime+=p.getRunTime();
			 } 
			 sportChart.setBarData(barDatas);
			 
			 // Axis top is the larger of the goal and the peak hour plus 100. For example, goal
			 // 8000 and peak 1200 give 8000; goal 500 and peak 1200 give 1300.
			 maxStep+=100;			
			 Float maxValue=(sportStep.floatValue()>maxStep.floatValue())? sportStep.floatValue():maxStep.floatValue();
			 sportChart.setMaxValue(maxValue);
			 sportChart.setStepValue(maxValue/10);
			 List<CustomLineData> customLineDatas = new ArrayList<CustomLineData>();
			 // The goal line is labelled with the goal value itself.
			 customLineDatas.add(new CustomLineData(sportStep.toString(),sportStep.floatValue(), Color.parseColor("#6dce29"), 2));
			 sportChart.setCustomLines(customLineDatas);
			 sportChart.setPanning(30, 20, 10, 40);
			 sportChart.showDefaultTip();
			 sportChart.invalidate();
			 if(currentDate.equals(TimeUtils.getCurrentDate())){
				 sportChart_title.setText(getResources().getString(R.string.today));
			 }else{
				 sportChart_title.setText(currentDate); 
			 }
			 					
			 // Distance and calories come from the step total through the height and weight
			 // formulas; walk and run times go through TimeUtils.getSecond2Minute.
			 if(pedometerList.size()>0){
				 txtSteps.setText(sumStep.toString());
				 txtDistance.setText(get_sport_km(sumStep));
				 txtActiveDuration.setText(TimeUtils.getSecond2Minute(walkTime).toString());
				 txtRunerDuration.setText(TimeUtils.getSecond2Minute(runTime).toString());
				 txtCalories.setText(get_sport_calories(sumStep));
			}else{
				 txtSteps.setText("0");
				 txtDistance.setText("0");
				 txtCalories.setText("0");
				 txtActiveDuration.setText("0");
				 txtRunerDuration.setText("0");
			}
  	   } catch(Exception e){
	          // Exceptions, such as an hour index outside 0 to 23, are logged and leave the
	          // earlier values showing.
	          Log.d("statis_sport_day", e.getMessage()); 
	   } 
   } 
  
   /**
    * Builds the weekly step chart and averages, filled in the server callback from server or local
    * daily records.
    */
   private void setSport_week_data(){
	   try{
			  // Resets the shared currentDate to today; the week view itself only reads
			  // currentWeek.
			  currentDate=TimeUtils.getCurrentDate();
			  final List<String> lables = new ArrayList<String>();
			  List<BarData> barDatas = new ArrayList<BarData>();
			  int color = Color.parseColor("#6dce29");
			  // Same seven "MM/dd" labels as the sleep week, each with a zero bar.
			  for (int i = 0; i < 7; i++) { 
				  if(i ==0){
					  lables.add(currentWeek[0].substring(5).replace('-', '/'));
				  }else
					  lables.add(TimeUtils.getDatePlus(currentWeek[0],i).substring(5).replace('-', '/')); 
				  barDatas.add(new BarData(0, color));
			  } 
			  sportChart.setLabels(lables);
			  //local statis
			  final List<Pedometer> pedometerList = PedometerDAO.getInstance(mContext).getStepData_Day(userId,currentWeek[0],currentWeek[1]);
			
			  try {
				  //server statis
				  PedometerDAO.getInstance(mContext).getStatPedometerData(userId,currentWeek[0],currentWeek[1], "day", new PedometerDAO.IonStatisListener() {	 
					  @Override
					  public void OnSuccess(List<Pedometer> pedoList) {
						boolean isServerStatis=false; 
						// Server records replace local ones when there are at least as many of
						// them; isServerStatis then decides how distance, calories and times are
						// formatted.
						if(pedoList.size()>=pedometerList.size()){
							pedometerList.clear();
							pedometerList.addAll(pedoList);
							isServerStatis=true;
						}
						Double totalStep=0.0;
						Double avg_step=0.0;
						Double totalWalkTime=0.0;
						Double totalRunerTime=0.0;
						Double avg_walkTime=0.0;
						Double avg_runerTime=0.0;
						Double totalCal=0.0;
						Double totalKM=0.0;
						Integer maxStep=0;
						for (Pedometer p : pedometerList) {
							for (int x = 0; x < lables.size(); x++) {
								// Any label ending with the record's label (dashes turned to
								// slashes) takes its steps. The loop doesn't stop early, so every
								// matching slot is set.
								if (lables.get(x).endsWith((p.getLabel().replace('-','/')))) {
									barDatas.set(x,new BarData(p.getStep(), color));
								} 
							}
							totalKM+=p.getKM();
							totalCal+=p.getCal();
							totalStep+=p.getStep();
							totalWalkTime+=p.getWalkTime();
							totalRunerTime+=p.getRunTime();
							if(p.getStep()>maxStep)
								maxStep=p.getStep();
						}
						sportChart.setBarData(barDatas);
		
						// Axis top is the goal if it exceeds the peak day plus 400, otherwise the
						// peak plus 400.
						Float maxValue=(sportStep.floatValue()>maxStep.floatValue()+400)?sportStep.floatValue():maxStep.floatValue()+400;
						sportChart.setMaxValue(maxValue);
						sportChart.setStepValue(maxValue/10);
						sportChart.setPanning(30, 20, 10, 40);
				    	 
				    	// Averages divide by the number of daily records present, not by seven;
				    	// the guards keep them at 0 for an empty list.
				    	if(totalStep>0){
				    		avg_step=totalStep / pedometerList.size(); 
				    	}
				    	if(totalWalkTime>0){
							 avg_walkTime=totalWalkTime/ pedometerList.size();
						}
						if(totalRunerTime>0){
							avg_runerTime=totalRunerTime/ pedometerList.size();
						}
				    	  
						List<CustomLineData> customLineDatas = new ArrayList<CustomLineData>();
			    		customLineDatas.add(new CustomLineData(sportStep.toString(),sportStep.floatValue(), color, 2));
			    		// The second reference line marks the average, labelled with its
			    		// whole-number value.
			    		customLineDatas.add(new CustomLineData(""+avg_step.intValue(),avg_step.floatValue(), color, 2));
			    		sportChart.setCustomLines(customLineDatas);
			    		  
			    		sportChart.invalidate();
						String sTime=currentWeek[0].replace('-', '.')+"-"+currentWeek[1].replace('-', '.');
			    		sportChart_title.setText(sTime);
			    		
			    		txtSteps.setText(""+avg_step.intValue()); 
			    		// Server totals are averaged per record and divided by 1000, with one
			    		// decimal; walk and run averages are shown as raw whole numbers.
			    		if(isServerStatis){
			    			if(pedometerList.size()>0){
			    				txtDistance.setText(String.format(Locale.ENGLISH,"%.1f", totalKM/pedometerList.size()/1000));
			    				txtCalories.setText(String.format(Locale.ENGLISH,"%.1f", totalCal/pedometerList.size()/1000));
				    		}
				    		else{
				    			txtDistance.setText("0");
				    			txtCalories.setText("0");
				    		}
			    			txtActiveDuration.setText(""+avg_walkTime.intValue());
				    		txtRunerDuration.setText(""+avg_runerTime.intValue());
			    		}
			    		else{
			    			// Local data estimates distance and calories from the average steps,
			    			// and converts times with getSecond2Minute.
			    			txtDistance.setText(get_sport_km(avg_step));
							txtCalories.setText(get_sport_calories(avg_step));
							txtActiveDuration.setText(TimeUtils.getSecond2Minute(avg_walkTime.longValue()).toString());
							txtRunerDuration.setText(TimeUtils.getSecond2Minute(avg_runerTime.longValue()).toString());
			    		} 
			    		
					}
			  });} catch (Exception e1) {
					// Logs failures while starting the server request; the outer catch covers the
					// local setup before it.
					Log.d("statis_sport_week", e1.getMessage()); 
			  }			  
	   }catch(Exception e){  
		   Log.d("statis_sport_week", e.getMessage()); 
      }
  }
   
  /**
   * Builds the monthly step chart, one bar per day of currentDate's month, with averages over the
   * days that have records.
   */
  private void setSport_month_data(){
	   try{
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
			// Day count comes from parsing the full currentDate, as in the sleep month view.
			int dayCount=TimeUtils.getDaysOfMonth(dateFormat.parse(currentDate));
			List<String> lables = new ArrayList<String>();
			for (int i = 0; i < dayCount; i++) { 
				lables.add("");  
			}
			
			// Labels only on day 1, day 16 and the last day, in "MM/dd" form.
			lables.set(0, currentDate.substring(5, 7)+"/01");
			lables.set(15, currentDate.substring(5, 7)+"/16");
			lables.set(dayCount-1, currentDate.substring(5, 7)+"/"+dayCount);
			
			sportChart.setLabels(lables);
			List<BarData> barDatas = new ArrayList<BarData>();
			int color = Color.parseColor("#6dce29");
			for (int j = 0; j <dayCount; j++) {
				 barDatas.add(new BarData(0, color));
			}
			//local statis
			String[] month=TimeUtils.getMonth_Min_Max_Date(currentDate.substring(0,7));
			// Local daily records between the month's first and last date serve as the fallback
			// and as the size to beat.
			final List<Pedometer> pedometerList = PedometerDAO.getInstance(mContext).getStepData_Day(userId,month[0],month[1]);
			
			try {
		    	 //server statis
			     PedometerDAO.getInstance(mContext).getStatPedometerData(userId,month[0],month[1], "day", new PedometerDAO.IonStatisListener(){
					  @Override
					  public void OnSuccess(List<Pedometer> pedoList) {
					    boolean isServerStatis=false; 
						// Server records win when there are at least as many of them as local
						// ones.
						if(pedoList.size()>=pedometerList.size()){
							pedometerList.clear();
							pedometerList.addAll(pedoList);
							isServerStatis=true;
						}
						for (Pedometer p : pedometerList) {
							// getIndex() is treated as the 1-based day of month: day 1 fills slot
							// 0.
							barDatas.set(p.getIndex()-1, new BarData(p.getStep(), color));
						}
						sportChart.setBarData(barDatas);
						 
						Double totalStep=0.0;
						Double avg_step=0.0;
						Double totalWalkTime=0.0;
						Double totalRunerTime=0.0;
						Double avg_walkTime=0.0;
						Double avg_runerTime=0.0;
						Double totalCal=0.0;
						Double totalKM=0.0;
						
						Integer maxStep=0;
						for (Pedometer p : pedometerList) {
							totalKM+=p.getKM();
							totalCal+=p.getCal();
							totalStep+=p.getStep();
							totalWalkTime+=p.getWalkTime();
							totalRunerTime+=p.getRunTime();
							if(p.getStep()>maxStep)
								maxStep=p.getStep();
						}
					    	 
				    	 // Monthly headroom is 1200 steps above the best day, unless the goal is
				    	 // higher.
				    	 maxStep+=1200;			
						 Float maxValue=(sportStep.floatValue()>maxStep.floatValue())?sportStep.floatValue():maxStep.floatValue();
						 sportChart.setMaxValue(maxValue);
						 sportChart.setStepValue(maxValue/10);
						 sportChart.setPanning(30, 20, 10, 40);
				    	 
				    	 // All averages divide by the record count; the guards keep them at 0 when
				    	 // totals are zero.
				    	 if(totalStep>0){
					    		avg_step=totalStep / pedometerList.size(); 
					      }
						 if(totalWalkTime>0){
								 avg_walkTime=totalWalkTime/ pedometerList.size();
						 }
						 if(totalRunerTime>0){
								avg_runerTime=totalRunerTime/ pedometerList.size();
						 }
				    		
						List<CustomLineData> customLineDatas = new ArrayList<CustomLineData>();
			    		customLineDatas.add(new CustomLineData(sportStep.toString(),sportStep.floatValue(), color, 2));
			    	    customLineDatas.add(new CustomLineData(""+avg_step.intValue(),avg_step.floatValue(), color, 2));
			    	    sportChart.setCustomLines(customLineDatas);
			    	    sportChart.invalidate();
			    		  
			    	    String sTime=month[0].replace('-', '.')+"-"+month[1].replace('-', '.');
			    		sportChart_title.setText(sTime);
			    		txtSteps.setText(""+avg_step.intValue());
			    		 
			    		// Server figures are averaged per record and divided by 1000; local ones
			    		// use the stride and calorie formulas.
			    		if(isServerStatis){
			    			if(pedometerList.size()>0){
			    				txtDistance.setText(String.format(Locale.ENGLISH,"%.1f", totalKM/pedometerList.size()/1000));
			    				txtCalories.setText(String.format(Locale.ENGLISH,"%.1f", totalCal/pedometerList.size()/1000));
				    		}
				    		else{
				    			txtDistance.setText("0");
				    			txtCalories.setText("0");
				    		}
			    			txtActiveDuration.setText(""+avg_walkTime.intValue());
				    		txtRunerDuration.setText(""+avg_runerTime.intValue());
			    		}
			    		else{
			    			txtDistance.setText(get_sport_km(avg_step));
							txtCalories.setText(get_sport_calories(avg_step));
							txtActiveDuration.setText(TimeUtils.getSecond2Minute(avg_walkTime.longValue()).toString());
							txtRunerDuration.setText(TimeUtils.getSecond2Minute(avg_runerTime.longValue()).toString());
			    		} 
					}
				});
	    	} catch (Exception e1) {
				 Log.d("statis_sport_month",e1.getMessage());
			}		 
		}catch(Exception e){
			Log.d("statis_sport_month", e.getMessage());
		}	
   }  
   
   /**
    * Builds twelve bars of average daily steps per month and yearly daily averages, weighted by
    * each month's day count.
    */
   private void setSport_year_data(){
	   try{
			List<String> lables = new ArrayList<String>();
			for (int i = 0; i <12; i++) { 
				lables.add(String.format("%02d", i+1));
			}
			sportChart.setLabels(lables);
			List<BarData> barDatas = new ArrayList<BarData>();
			int color = Color.parseColor("#6dce29");
			for (int j = 0; j < 12; j++) {
				 barDatas.add(new BarData(0, color));
			}
			// The year and the December bounds are final so the callback can read them.
			final String currentYear=currentDate.substring(0,4);
			final String[] month=TimeUtils.getMonth_Min_Max_Date(currentYear+"-"+"12");
			// Local monthly records from January 1st to the last day of December.
			final List<Pedometer> pedometerList = PedometerDAO.getInstance(mContext).getStepData_Month(userId,currentYear+"-01-01",month[1]);
			try {
			     //server statis
			     PedometerDAO.getInstance(mContext).getStatPedometerData(userId,currentYear+"-01-01",month[1], "month", new PedometerDAO.IonStatisListener(){
					  @Override
					  public void OnSuccess(List<Pedometer> pedoList) {
				    	boolean isServerStatis=false; 
						// Same rule as the other views: server data wins on a size tie.
						if(pedoList.size()>=pedometerList.size()){
							pedometerList.clear();
							pedometerList.addAll(pedoList);
							isServerStatis=true;
						}
				    	Double totalStep=0.0;
						Double totalDay=0.0;
						Double avg_step=0.0;
						Double totalWalkTime=0.0;
						Double totalRunerTime=0.0;
						Double avg_walkTime=0.0;
						Double avg_runerTime=0.0;
						Double totalCal=0.0;
						Double totalKM=0.0;
						
						Integer maxStep=0;
						for (Pedometer p : pedometerList) {			
							// Integer average per day in the month, for example 31000 steps over
							// 31 days gives 1000. A month with getmTotalDay() of 0 makes this
							// division throw.
							int avgMonth_day=p.getStep()/p.getmTotalDay();
							// getIndex() is the 1-based month, so month 1 fills slot 0.
							barDatas.set(p.getIndex()-1, new BarData(avgMonth_day, color));
							 
							totalCal+=p.getCal();
							totalKM+=p.getKM();
							totalStep+=p.getStep();
							// Days are summed across months so the yearly averages are weighted by
							// day count, not by month.
							totalDay+=p.getmTotalDay();
							totalWalkTime+=p.getWalkTime();
							totalRunerTime+=p.getRunTime();
							
							if(avgMonth_day>maxStep)
								maxStep=avgMonth_day;
						}
						sportChart.setBarData(barDatas);
						
						// Headroom is 440 steps above the best monthly average, unless the goal is
						// higher. Unlike the other views, no step value is set here.
						maxStep+=440;
						Float maxValue=(sportStep.floatValue()>maxStep.floatValue())?sportStep.floatValue():maxStep.floatValue();
						sportChart.setMaxValue(maxValue);
						sportChart.setPanning(30, 20, 10, 40);
				    	 
				    	// Yearly averages divide totals by all counted days.
				    	if(totalStep>0){
				    		avg_step=totalStep / totalDay; 
				    	}
				    	if(totalWalkTime>0){
							 avg_walkTime=totalWalkTime/totalDay;
						}
						if(totalRunerTime>0){
							 avg_runerTime=totalRunerTime/totalDay; 
						}
				    		 
						List<CustomLineData> customLineDatas = new ArrayList<CustomLineData>();
						customLineDatas.add(new CustomLineData(sportStep.toString(),sportStep.floatValue(), color, 2));
						customLineDatas.add(new CustomLineData(""+avg_step.intValue(),avg_step.floatValue(), color, 2));
						sportChart.setCustomLines(customLineDatas);
						sportChart.invalidate();
				    	
						String sTime=currentYear+".01-"+currentYear+".12";
				    	sportChart_title.setText(sTime);
				    	txtSteps.setText(""+avg_step.intValue());
				    	
				    	if(isServerStatis){
				    		if(totalDay>0){
					    		// Server totals are divided per day and then by 1000, with one
					    		// decimal; zero days shows 0.
					    		txtDistance.setText(String.format(Locale.ENGLISH,"%.1f", totalKM/totalDay/1000));
					    		txtCalories.setText(String.format(Locale.ENGLISH,"%.1f", totalCal/totalDay/1000));
					    	}
					    	else{
					    		txtDistance.setText("0");
					    		txtCalories.setText("0");
					    	}
				    		txtActiveDuration.setText(""+avg_walkTime.intValue());
				    		txtRunerDuration.setText(""+avg_runerTime.intValue());
				    	}
				    	else{
				    		txtDistance.setText(get_sport_km(avg_step));
				    		txtCalories.setText(get_sport_calories(avg_step));
							txtActiveDuration.setText(TimeUtils.getSecond2Minute(avg_walkTime.longValue()).toString());
							txtRunerDuration.setText(TimeUtils.getSecond2Minute(avg_runerTime.longValue()).toString());
				    	}
					} 
			     });
	   		} catch(Exception e1) {
	   			Log.d("statis_sport_year",e1.getMessage());
	    	} 
	   }catch(Exception e1) {
				Log.d("statis_sport_year",e1.getMessage());
	   } 
   }  
   
   /**
    * Distance in km from a step count, shown with one decimal. Stride is height in cm / 100 × 0.45
    * metres: 165 cm gives 0.7425 m, so 10000 steps give 7.425 km, shown as "7.4".
    */
   private String get_sport_km(double steps){
		double s = userHeight / 100.0 * 0.45;
		double km = steps * s / 1000.0;
		// Results of 0.04 km or less show as "0", which also covers zero steps.
		return (km > 0.04) ? String.format(Locale.ENGLISH,"%.1f", km) : "0";
	}
   
   /**
    * Unformatted form of the same distance formula, used for the calorie estimate.
    */
   private double get_sport_km1(double steps){
		double s = userHeight / 100.0 * 0.45;
		double km = steps * s / 1000.0;
		return km;
   }
   
   /**
    * Calories are weight × km × 1.036. With 55 kg and 10000 steps at 165 cm: 55 × 7.425 × 1.036 ≈
    * 423.08, shown as "423.1".
    */
   private String get_sport_calories(double steps){
		Double cal = userWeight * get_sport_km1(steps) * 1.036;
		// Values of 0.04 or less show as "0", matching the distance cutoff.
		return (cal > 0.04) ? String.format(Locale.ENGLISH,"%.1f", cal) : "0";
   }
  
}
