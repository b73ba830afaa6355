/*
 * Feeds an ExpandableListView from two parallel lists handed over by setDataSet: group_list gives
 * the header texts and item_list the child rows of each group. Both must be set before the view
 * first asks for counts. Headers and rows reuse recycled views and keep the looked-up widgets in
 * the view's tag. Positions double as ids, and hasStableIds is false, so the list does not rely on
 * ids surviving a data change.
 */
package com.fenvofen.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvofen.R;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of ECG/heart-rate records by week. Group i is titled by group_list[i] and its
 * rows come from item_list[i]. A row uses only the keys every record has: time, desc and color
 * (id is read by the screen on click). Rows are selectable, so clicks reach the screen.
 */
public class EcgExpandableListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Null until setDataSet; attaching the adapter to a view before that makes getGroupCount
	 * throw.
	 */
	private List<List<Map<String, Object>>> item_list = null;
	private List<String> group_list;
	private Context mContext;

	public EcgExpandableListViewAdapter(Context context){
		mContext = context;
	}

	public int getGroupCount() {
		// The group count comes from item_list alone, so group_list must be at least as long, or
		// getGroupView fails for the extra groups.
		return item_list.size();
	}
	public int getChildrenCount(int groupPosition) {
		return item_list.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return item_list.get(groupPosition);
	}
	public Object getChild(int groupPosition, int childPosition) {
		return item_list.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_group, null);
			// The tag holds the title TextView itself, so a recycled header skips findViewById.
			convertView.setTag(convertView.findViewById(R.id.txt));
		}
		((TextView) convertView.getTag()).setText(group_list.get(groupPosition));
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_ecg_item, null);
			itemHolder = new ItemHolder();
			itemHolder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
			itemHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			itemHolder.img = (ImageView) convertView.findViewById(R.id.img_line);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		Map<String, Object> item = item_list.get(groupPosition).get(childPosition);
		itemHolder.txt_desc.setText(item.get("desc").toString());
		// Integer.valueOf parses the colour's string form into an ARGB int; a stored -65536, for
		// example, gives opaque red.
		itemHolder.txt_desc.setTextColor(Integer.valueOf(item.get("color").toString()));
		// "yyyy-MM-dd HH:mm:ss" is shown to the minute as "yyyy.MM.dd HH:mm".
		String time = item.get("time").toString();
		// For example, "2016-03-05 14:07:59" is cut to "2016-03-05 14:07" and shown as "2016.03.05
		// 14:07"; a string of 16 characters or fewer is kept whole and only has its dashes
		// replaced.
		if (time.length() > 16) time = time.substring(0, 16);
		itemHolder.txt_time.setText(time.replace('-', '.'));
		// The connector line is hidden under the last child; recycled rows need both branches.
		itemHolder.img.setVisibility(isLastChild ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ItemHolder {
		public TextView txt_desc;
		public TextView txt_time;
		public ImageView img;
	}

	/**
	 * Keeps the caller's lists, not copies. Callers must call notifyDataSetChanged themselves.
	 */
	public void setDataSet(List<String> group_list, List<List<Map<String, Object>>> data) {
		this.group_list = group_list;
		this.item_list = data;
	}
}
