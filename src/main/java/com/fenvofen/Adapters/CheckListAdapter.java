/*
 * Backs a ListView of text choices that marks either one selected index or every index flagged in
 * a boolean array, depending on which setListItems overload ran last. The overload sets the mode
 * flag that getView checks. The multi-choice array is held by reference, so setMultiSelectItem
 * writes straight into the caller's array. No method here calls notifyDataSetChanged, so selection
 * changes appear only after the list is refreshed.
 */
package com.fenvofen.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvofen.R;

public class CheckListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	public CharSequence[] mItems;
	/**
	 * In multi-choice mode this array must be at least as long as mItems, because getView indexes
	 * it by row position.
	 */
	private boolean[] multiCheckStatus;
	private int mSelectItem = 0;
	private boolean isMultiChoice = false;
	private ListView listView;

	public CheckListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setListItems(int selectItem, CharSequence[]  item){
		mItems = item;
		mSelectItem = selectItem;
		isMultiChoice = false;
	}

	public void setListItems(boolean[] multiCheckStatus, CharSequence[] item){
		mItems = item;
		this.multiCheckStatus = multiCheckStatus;
		isMultiChoice = true;
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	public void setSelectItem(int selectItem) {
		this.mSelectItem = selectItem;
	}

	public boolean[] getMultiSelectItem() {
		return this.multiCheckStatus;
	}

	public void setMultiSelectItem(int index, boolean flag) {
		this.multiCheckStatus[index] = flag;
	}

	@Override
	public int getCount() {
		// A null item array gives zero rows, which is why getView can index mItems without its own
		// null check.
		return mItems != null ? mItems.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItems != null ? mItems[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		MedicineViewHolder holder = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.listitem_text_image, null);
			holder = new MedicineViewHolder();
			holder.mListTextView = (TextView) v.findViewById(R.id.textView_choice_list);
			holder.mImageView = (ImageView) v.findViewById(R.id.imageView_choice_list);
			v.setTag(holder);
		}
		else
			holder = (MedicineViewHolder) v.getTag();
		
		holder.mListTextView.setText(mItems[position]);

		// Rows are recycled, so the check image is set to VISIBLE or GONE on every bind rather
		// than only for marked rows.
		if (isMultiChoice)
			holder.mImageView.setVisibility(multiCheckStatus[position] ? View.VISIBLE : View.GONE);
		else {
			if (mSelectItem == position) {
				holder.mImageView.setVisibility(View.VISIBLE);
			}else{
				holder.mImageView.setVisibility(View.GONE);
			}
		}
		return v;
	}

	class MedicineViewHolder {
		TextView mListTextView;
		ImageView mImageView;
	}
	
}
