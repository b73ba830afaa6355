/*
 * Lists reminder entries and turns each one into a row showing on/off status, repeat days, time
 * and content. Each entry is a map with "remindStatus", "txtRemindTime", "txtRemindContent" and a
 * byte[] "repeatListSaveFlags". setData installs the list by reference. addItem and addItems
 * append to that list without notifying the view, while removeItem notifies on its own. The repeat
 * text is built for each row from the flag array and a string-array resource.
 */
package com.fenvofen.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvofen.R;

import java.util.List;
import java.util.Map;

public class RemindListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Map<String, Object>> mData;
    private Context mContext;

    public RemindListAdapter(Context context ) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.d("RemindListAdapter", "--------getView i = " + i);
        MedicineViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(R.layout.listitem_remind, null);
            holder = new MedicineViewHolder();
            holder.medicineStatus = (TextView) view.findViewById(R.id.remind_status);
            holder.medicineListName = (TextView) view.findViewById(R.id.list_name);
            holder.medicineListDate = (TextView) view.findViewById(R.id.list_date);
            holder.medicineListTime = (TextView) view.findViewById(R.id.list_time);
            view.setTag(holder);
        } else {
            holder = (MedicineViewHolder) view.getTag();
        }
        // The status is unboxed from an Integer: only 1 shows the opened text, and any other value
        // shows the closed text.
        holder.medicineStatus.setText(((Integer)mData.get(i).get("remindStatus")) == 1 ?
                mContext.getText(R.string.remind_status_opened) :
                    mContext.getText(R.string.remind_status_closed));

        holder.medicineListDate.setText(getRemindRepeatStr(i));
        holder.medicineListTime.setText((String)mData.get(i).get("txtRemindTime"));
        holder.medicineListName.setText((String)mData.get(i).get("txtRemindContent"));
        return view;
    }

    static class MedicineViewHolder {
        TextView medicineStatus;
        TextView medicineListName;
        TextView medicineListDate;
        TextView medicineListTime;
    }

    public void setData(List<Map<String, Object>> Data) {
        this.mData = Data;
    }

    /**
     * Appends to the list given to setData, so that list must be set first and be mutable. The new
     * row appears only after notifyDataSetChanged.
     */
    public void addItem( Map<String, Object> item) {

        mData.add(item);
    }

    public void addItems( List<Map<String, Object>> items) {
        mData.addAll(items);
    }

    public List<Map<String, Object>> getData() {
        return mData;
    }

    public void removeItem(int index) {
        mData.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Each flag equal to 1 adds the same-index name from repeat_list_type, followed by a space.
     * Flags {1,0,1} therefore give the first and third names. The flag array must be no longer
     * than the string array.
     */
    private String getRemindRepeatStr(int listIndex) {
        byte[] repeatListSaveFlags = (byte[])mData.get(listIndex).get("repeatListSaveFlags");
        int repeatDaySum = 0;
        StringBuffer repeatRemindStrBuff = new StringBuffer();
        String[] repeatListStr = mContext.getResources().getStringArray(R.array.repeat_list_type);
        for(int index=0; index<repeatListSaveFlags.length; index++) {
            if(repeatListSaveFlags[index] == 1) {
                repeatDaySum++;
                repeatRemindStrBuff.append(repeatListStr[index] + " ");
            }
        }
        // When every flag is 1, the everyday string replaces the list of names. An empty flag
        // array also passes this test (0 == 0) and yields the everyday string.
        if(repeatDaySum == repeatListSaveFlags.length) {
            return mContext.getString(R.string.remind_everyday);
        } else {
            return repeatRemindStrBuff.toString();
        }
    }
}
