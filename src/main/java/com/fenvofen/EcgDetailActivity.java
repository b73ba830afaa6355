/*
 * Shows one stored ECG record: its heart-rate class, time and a scrollable, baseline-corrected
 * waveform. onCreate reads the rowId extra and derives the grid size, the pixels per sample and
 * how many samples fill the screen. It then calls loadData, which fills ecgDataList through
 * getItemData and draws the first window. getItemData reads the row from BPHRDAO, sets the header
 * texts and parses the comma-separated ECG blob. Drags reach the MoveCallback, which slides a
 * window of fillCount samples over ecgDataList and keeps its start in moveIndex.
 */
package com.fenvofen;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.BPHRDAO;
import com.fenvofen.Utils.ScreenUtils;
import com.fenvofen.Views.CardiographPathView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EcgDetailActivity extends BaseActivity {

	ArrayList<Float> ecgDataList = new ArrayList<Float>();// 缓存数据数组
	private RelativeLayout relativeLayout;
	private ImageView btnLeft;
	private TextView headerText;
	private CardiographPathView cardiographView; 
	private TextView hrDesc; 
	private TextView hrValue;
	private TextView titleTime;
	private String rowId;
	private Button show_ecg_detail ,ecg_monitor;
	private int mSGridWidth=0;
	/**
	 * Index of the first sample currently drawn; each drag offset is added to it.
	 */
	private int moveIndex=0;
	private String user_id="123";
	private float speed = 0F;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_detail);
		relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
			params.height = (int) getResources().getDimension(R.dimen.page_headerHeight);
			relativeLayout.setLayoutParams(params);
		}
		headerText = (TextView) findViewById(R.id.txtTitle);
		headerText.setText(getResources().getString(R.string.ecg_detail));
		btnLeft = (ImageView) findViewById(R.id.btnLeft);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A rowId extra is required: with no extras, getExtras() returns null and this line
		// throws.
		rowId = getIntent().getExtras().getString("rowId");
		show_ecg_detail = (Button) findViewById(R.id.show_ecg_detail);
		show_ecg_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("rowId", rowId);
				intent.putExtra("type", "static");
				intent.setClass(EcgDetailActivity.this, EcgFullScreenActivity.class);
				startActivity(intent);
			}
		});
		ecg_monitor = (Button) findViewById(R.id.ecg_monitor);
		ecg_monitor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("rowId", rowId);
				intent.putExtra("type", "monitor");
				intent.setClass(EcgDetailActivity.this, EcgFullScreenActivity.class);
				startActivity(intent);
			}}); 
		hrDesc=(TextView) findViewById(R.id.hrDesc);
		hrValue=(TextView) findViewById(R.id.hrValue);
		titleTime=(TextView) findViewById(R.id.titleTime); 
		// densityDpi / 25.4 gives pixels per millimetre, rounded half up; at 480 dpi that is 18.9,
		// so 19.
		mSGridWidth = new BigDecimal(getResources().getDisplayMetrics().densityDpi / 25.4).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		int screenWidth = ScreenUtils.getScreenWidth(this);
		int gridCount = screenWidth / mSGridWidth;
		// Pixels per sample, computed as gridWidth*25/512 and rounded to four decimals; for 19
		// that is 475/512 = 0.92773..., stored as 0.9277.
		speed=Math.round(mSGridWidth*25/512.0F * 10000)/10000F;
		// Samples spanning the whole grids on screen: 1080 px with 19 px grids gives 56 grids, or
		// 1064 px, and 1064 / 0.9277 is about 1146.9, truncated to 1146.
		int fillCount=Float.valueOf(mSGridWidth*gridCount/speed).intValue();
		cardiographView = (CardiographPathView) findViewById(R.id.ecgThumbnail);  
		cardiographView.setMoveCallback(new CardiographPathView.MoveCallback(){
			@Override
			public void onMoveSuccess(Integer moveX) {
					// Converts the drag distance from pixels to samples, truncating toward zero;
					// 100 px at 0.9277 gives 107.
					int move=(int) (moveX/speed) ;
					if(ecgDataList.size()>0){
						// Only a record longer than one screen scrolls; a shorter one is redrawn
						// whole.
						if(ecgDataList.size()>fillCount){
							// The start is clamped to [0, size - fillCount] so the window always
							// holds fillCount samples; with 3000 samples, 1146 per screen and a
							// start of 0, a -50 px drag gives -53, which is clamped back to 0.
							int from= moveIndex+move;
							if(from<0){
								from=0;
							}
							if(from>ecgDataList.size()-fillCount){
								from=ecgDataList.size()-fillCount;
							}
							int to = from+fillCount;
							if(to > ecgDataList.size()){
								to =	ecgDataList.size();	
							}
							List<Float> arr = ecgDataList.subList(from, to); 
							cardiographView.setData(arr, 0,mSGridWidth*10,speed,100);
							// The clamped start is stored, so drags past either end do not build
							// up hidden offset.
							moveIndex=from;
						}else{
							cardiographView.setData(ecgDataList, 0,mSGridWidth*10,speed,100);
						}
					} 
			}});	
		loadData(rowId,0,0,fillCount);
	}
	
	/**
	 * start_X is passed straight to the view, while fromIndex and toIndex pick the first window.
	 */
	private void loadData(String idValue,int start_X,int fromIndex,int toIndex ){
		ecgDataList = getItemData(idValue);
		if (ecgDataList.size() > 0) {
			int to =toIndex;
			// For a record of n samples where n is at most toIndex, the window becomes [fromIndex,
			// n-1), because subList excludes its end index.
			if(to > ecgDataList.size()-1){
				to =	ecgDataList.size()-1;	
			}
			List<Float> arr = ecgDataList.subList(fromIndex, to); 
			cardiographView.setData(arr, start_X,mSGridWidth*10,speed,100);
		} else {
			cardiographView.setData(null, start_X,mSGridWidth*10,speed,100);
		}
	}
	 private ArrayList<Float> getItemData(String idValue) {
		 String[] HRtext={
			 	getResources().getString(R.string.hr_low),
			 	getResources().getString(R.string.hr_normal),
			 	getResources().getString(R.string.hr_high)
		 };
		 int[] BPcolor={
				 getResources().getColor(R.color.color_bp_low),
				 getResources().getColor(R.color.color_bp_normal),
				 getResources().getColor(R.color.color_bp_high)
		 };
		 ArrayList<Float> arrayList = new ArrayList<Float>();
		 Cursor cursor = BPHRDAO.getInstance(this).getBPHR_ById(idValue);
		 // If the query finds no row, the reads below throw and are caught, so an empty list is
		 // returned.
		 cursor.moveToFirst();
		 try {  
			 Integer hr = cursor.getInt(cursor.getColumnIndex("hr_data"));
			 // Above 100 uses the high text and color, below 60 the low ones, and 60 to 100
			 // inclusive the normal ones; both arrays are ordered low, normal, high.
			 if (hr > 100) {
				 hrDesc.setText(HRtext[2]);
				 hrDesc.setTextColor(BPcolor[2]);
			 } else if (hr < 60) {
				 hrDesc.setText(HRtext[0]);
				 hrDesc.setTextColor(BPcolor[0]);
			 } else {
				 hrDesc.setText(HRtext[1]);
				 hrDesc.setTextColor(BPcolor[1]);
			}
			 hrValue.setText(hr+"");
			 String rtime = cursor.getString(cursor.getColumnIndex("rec_time"));
			 if (rtime == null) {
				 rtime = "";
			 } else {
				 // Keeps characters 5 to 15; a non-null time shorter than 16 characters throws
				 // here, and the catch then skips the ECG parsing.
				 rtime = rtime.substring(5, 16);
			 }
			titleTime.setVisibility(View.VISIBLE);
			titleTime.setText(rtime.replace('-', '.'));
			
			byte[] ecgTextData = cursor.getBlob(cursor.getColumnIndex("ecg_data"));
			 if (ecgTextData != null &&ecgTextData.length > 0) {
				 // Decoded with the platform default charset; a blob without a comma yields no
				 // samples.
				 String data = new String(ecgTextData);
				 if (data.contains(",")) {
					 String[] strings = data.split(",");
					 // Each sample has subtracted from it the mean of itself and up to nine
					 // following values; for the values 3, 5, 7 the output is -2, -1, 0.
					 for (int i = 0; i < strings.length; i++) {
						 Float aver = 0F;
						 Float sum=0F;int count=0;
						 for(int j=0;j<10;j++){
							 // item advances in step with i, so this window starts at the current
							 // sample; it is set back to 0 once parsing completes.
							 if(item+j<strings.length){
								 Float ii = Float.parseFloat(strings[item+j].trim());
								 sum+=ii; 
								 count++;
							 } 
						 }
						 if(count==0){
							 aver=0F;
						 }else{
							 aver= sum/count;//求平均值 
						 } 
						 // Blank entries are left out of the output, but a blank inside a later
						 // sample's window makes parseFloat above throw.
						 if (!strings[i].trim().equals("")) {
							 Float ii = Float.parseFloat(strings[i].trim());
							 arrayList.add(ii-aver); 
                         } 
						 item++; 
					 }
				 }
			 } 
			 item=0;
		}catch (Exception e) {
			// malformed record: keep what was parsed so far
		}finally {
			cursor.close();
		}
		return arrayList;
		}
	 /**
	  * Window start for getItemData's averaging, kept between iterations of its loop.
	  */
	 int item=0; 
}
