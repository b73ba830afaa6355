/*
 * Robolectric test of EcgExpandableListViewAdapter with one week group holding one heart-rate
 * record. It checks that the expanded row is clickable and that the group and child views show the
 * week title, the time written with dots and without seconds, and the description in the record's
 * colour.
 */
package com.fenvofen.Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvofen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EcgExpandableListViewAdapterTest {

    @Test
    public void heartRateRowsShowTimeAndColouredTextAndTakeClicks() {
        Context context = RuntimeEnvironment.getApplication();
        // A heart-rate record carries only these four keys.
        Map<String, Object> record = new HashMap<>();
        record.put("id", 7);
        record.put("time", "2024-03-05 08:30:15");
        record.put("desc", "High HR");
        // An ARGB int, later compared with the description's getCurrentTextColor.
        record.put("color", 0xFFE53935);
        List<List<Map<String, Object>>> items = new ArrayList<>();
        items.add(new ArrayList<>(Arrays.asList(record)));
        EcgExpandableListViewAdapter adapter = new EcgExpandableListViewAdapter(context);
        adapter.setDataSet(new ArrayList<>(Arrays.asList("This week")), items);

        ExpandableListView list = new ExpandableListView(context);
        list.setAdapter(adapter);
        // Expanding first gives the child a flat list position; with the group collapsed, only
        // position 0 would exist.
        list.expandGroup(0);
        // Flat position 1 is the record under its week; the list clicks only enabled rows.
        assertTrue(list.getAdapter().isEnabled(1));

        // Passing a null convertView asks the adapter for a new view rather than a recycled one.
        View group = adapter.getGroupView(0, true, null, list);
        assertEquals("This week", ((TextView) group.findViewById(R.id.txt)).getText().toString());
        View row = adapter.getChildView(0, 0, true, null, list);
        assertEquals("2024.03.05 08:30", ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        TextView desc = row.findViewById(R.id.txt_desc);
        assertEquals("High HR", desc.getText().toString());
        assertEquals(0xFFE53935, desc.getCurrentTextColor());
    }
}
