/*
 * Wraps a DatePicker from the date_dialog layout in an untitled Dialog whose confirm and cancel
 * buttons are wired in the constructor. Callers may then cap the picker with setMaxDate and preset
 * it with setDatePicker, often with a date parsed by StrToDate, before hideOrShow toggles it. The
 * picked date leaves only through the listener, once per confirm.
 */
package com.fenvofen.Views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import com.fenvofen.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Year, month and day picker. Confirm hands the picked date (at midnight) to the listener and
 * closes; cancel only closes.
 */
public class DateDialog extends Dialog {

    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    private DatePicker datePicker;

    /**
     * The three flags (year, month, day shown) are true at the only call site and change nothing.
     */
    public DateDialog(@NonNull Context context, final MyOnDateSetListener listener, boolean b1,
                      boolean b2, boolean b3) {
        super(context);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.date_dialog, null);
        datePicker = (DatePicker) mView.findViewById(R.id.date_dialog_picker);
        mView.findViewById(R.id.btnDialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // clear() drops the time of day and every other field, so the result is midnight
                // of the picked day in the default time zone, not the picked day at the moment of
                // confirming.
                calendar.clear();
                // DatePicker months are zero-based like Calendar's, so they pass through
                // unchanged: March is 2 in both.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.onDateSet(calendar.getTime());
                dismiss();
            }
        });
        mView.findViewById(R.id.btnDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mView);
    }

    /** Later dates cannot be picked. */
    public void setMaxDate(long millis) {
        datePicker.setMaxDate(millis);
    }

    /** Parses text with format; null when it does not parse. */
    public Date StrToDate(String text, SimpleDateFormat format) {
        try {
            return format.parse(text);
        } catch (ParseException e) {
            // Callers must handle the null; setDatePicker accepts it and ignores it.
            return null;
        }
    }

    /** Moves the picker to date; null leaves it where it is. */
    public void setDatePicker(Date date) {
        if (date == null) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Fields are read in the default time zone, the same zone the confirm handler builds its
        // Calendar in, so a date set here and confirmed comes back as the same day.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Shows the dialog, or closes it when it is showing. */
    public void hideOrShow() {
        if (isShowing()) dismiss();
        else show();
    }
}
