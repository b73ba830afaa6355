/*
 * Feeds an ExpandableListView from two parallel lists given to setDataSet: group titles, and for
 * each group a list of maps whose "desc", "color", "time", "sp", "dp" and "hr" entries fill one
 * child row. Group and child counts come from the nested list, and titles come from the title list
 * at the same index. Rows are recycled through holder objects kept in each view's tag, and
 * children are not selectable.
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

public class BPExpandableListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Stays null until setDataSet runs, and getGroupCount and the other lookups dereference it, so
	 * setDataSet has to be called before the list asks for counts.
	 */
	private List<List<Map<String, Object>>> item_list = null;
	private List<String> group_list;
	private LayoutInflater mInflater;
	private Context mContext;

	public BPExpandableListViewAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getGroupCount() {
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
	/**
	 * The id is only the child's position within its group, so children in different groups share
	 * ids; hasStableIds returning false keeps the list from treating them as lasting identities.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder groupHolder = null;
		// A null convertView means there is no recycled row, so the layout is inflated once and
		// its title view is cached in a holder on the tag; later binds then skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_group, null);
			groupHolder = new GroupHolder();
			groupHolder.title = (TextView) convertView.findViewById(R.id.txt);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		
		groupHolder.title.setText(group_list.get(groupPosition));

		return convertView;
	}
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ItemHolder itemHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_bp_item, null);
			itemHolder = new ItemHolder();
			itemHolder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
			itemHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			itemHolder.txt_sp = (TextView) convertView.findViewById(R.id.txt_sp);
			itemHolder.txt_dp = (TextView) convertView.findViewById(R.id.txt_dp);
			itemHolder.txt_hr = (TextView) convertView.findViewById(R.id.txt_hr);
			itemHolder.img = (ImageView) convertView.findViewById(R.id.img_line);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		itemHolder.txt_desc.setText(item_list.get(groupPosition).get(childPosition).get("desc").toString());
		// The "color" value is parsed as a decimal int and used as an ARGB colour, so "-65536"
		// becomes 0xFFFF0000, which is opaque red.
		itemHolder.txt_desc.setTextColor(Integer.valueOf(item_list.get(groupPosition).get(childPosition).get("color").toString()));
		String time = item_list.get(groupPosition).get(childPosition).get("time").toString();
		// Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value is shown as "yyyy.MM.dd
		// HH:mm" after the dash replacement below; shorter values pass through unchanged.
		if (time.length() > 16) time = time.substring(0, 16);
		itemHolder.txt_time.setText(time.replace('-', '.'));
		itemHolder.txt_sp.setText(item_list.get(groupPosition).get(childPosition).get("sp").toString());
		itemHolder.txt_dp.setText(item_list.get(groupPosition).get(childPosition).get("dp").toString());
		itemHolder.txt_hr.setText(item_list.get(groupPosition).get(childPosition).get("hr").toString());
		// The connector image is hidden under a group's last child. Both branches set visibility
		// because a recycled row may still carry the other state.
		if (isLastChild) itemHolder.img.setVisibility(View.INVISIBLE);
		else itemHolder.img.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class GroupHolder {
		public TextView title;
	}
	class ItemHolder {
		public TextView txt_desc;
		public TextView txt_time;
		public TextView txt_sp;
		public TextView txt_dp;
		public TextView txt_hr;
		public ImageView img;
		public int mColor;
	}

	/**
	 * Both lists are stored by reference and nothing is notified, so a new or changed data set is
	 * shown only after notifyDataSetChanged.
	 */
	public void setDataSet(List<String> group_list, List<List<Map<String, Object>>> data) {
		this.group_list = group_list;
		this.item_list = data;
	}

}
