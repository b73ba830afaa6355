/*
 * Feeds an ExpandableListView of activity records grouped under titles. setDataSet supplies the
 * title list and a parallel nested list of maps keyed "sportTime", "color", "start_time", "step",
 * "km" and "kcal". Each child row's description places the "sportTime" value between an exercise
 * label and a minutes label, both read once from resources in the constructor. Views are recycled
 * through holders stored in each row's tag, group rows get a fixed background when first inflated,
 * and child rows are selectable.
 */
package com.fenvofen.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.R;

import java.util.List;
import java.util.Map;

public class SportExpandableListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Stays null until setDataSet runs, and every count and lookup dereferences it, so setDataSet
	 * has to be called before the list queries the adapter.
	 */
	private List<List<Map<String, Object>>> item_list = null;
	private List<String> group_list;
	private LayoutInflater mInflater;
	private Context mContext;
	private String exerciseText;
	private String minsText;

	public SportExpandableListViewAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		exerciseText = context.getResources().getString(R.string.exercise);
		minsText = context.getResources().getString(R.string.minutes);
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
	 * The id is only the child's position within its group, so ids repeat across groups;
	 * hasStableIds returning false keeps the list from relying on them.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_group, null);
			groupHolder = new GroupHolder();
			groupHolder.title = (TextView) convertView.findViewById(R.id.txt);
			RelativeLayout relLayout = (RelativeLayout) convertView.findViewById(R.id.txt_layout);
			// The background is applied only when a row is inflated. Recycled rows already carry
			// it, since every group uses the same colour.
			relLayout.setBackgroundResource(R.color.sport_list_group_bg);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_sport_item, null);
			itemHolder = new ItemHolder();
			itemHolder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
			itemHolder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			itemHolder.txt_step = (TextView) convertView.findViewById(R.id.txt_step);
			itemHolder.txt_km = (TextView) convertView.findViewById(R.id.txt_km);
			itemHolder.txt_kcal = (TextView) convertView.findViewById(R.id.txt_kcal);
			itemHolder.img = (ImageView) convertView.findViewById(R.id.img_line);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		
		// For a "sportTime" of 30, the text is exerciseText + " 30 " + minsText: the two resource
		// strings with the value between them, separated by single spaces.
		itemHolder.txt_desc.setText(exerciseText + " " + item_list.get(groupPosition).get(childPosition).get("sportTime").toString() + " " + minsText);
		// The "color" string is parsed as a decimal int and used as an ARGB colour value.
		itemHolder.txt_desc.setTextColor(Integer.valueOf(item_list.get(groupPosition).get(childPosition).get("color").toString()));
		itemHolder.txt_time.setText(item_list.get(groupPosition).get(childPosition).get("start_time").toString());
		itemHolder.txt_step.setText(item_list.get(groupPosition).get(childPosition).get("step").toString());
		itemHolder.txt_km.setText(item_list.get(groupPosition).get(childPosition).get("km").toString());
		itemHolder.txt_kcal.setText(item_list.get(groupPosition).get(childPosition).get("kcal").toString());
		// The connector image is hidden under a group's last child. Both branches set visibility
		// because a recycled row may still carry the other state.
		if (isLastChild) itemHolder.img.setVisibility(View.INVISIBLE);
		else itemHolder.img.setVisibility(View.VISIBLE);
		
		return convertView;
	}

	/**
	 * Returning true lets child rows be selected and clicked.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {
		public TextView title;
	}
	class ItemHolder {
		public TextView txt_desc;
		public TextView txt_time;
		public TextView txt_step;
		public TextView txt_km;
		public TextView txt_kcal;
		public ImageView img;
		public int mColor;
	}

	/**
	 * Both lists are stored by reference without notifying, so the list must hold a title for
	 * every group, and changes show only after notifyDataSetChanged.
	 */
	public void setDataSet(List<String> group_list, List<List<Map<String, Object>>> data) {
		this.group_list = group_list;
		this.item_list = data;
	}

}
