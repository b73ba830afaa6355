/*
 * Untitled Dialog around a TimePicker from the time_dialog layout. The constructor wires the
 * buttons and keeps the layout's title view, which getDialogTitle hands out so callers can set its
 * text. The result leaves only through the listener on confirm, and hideOrShow toggles the dialog.
 */
package com.fenvofen.Views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvofen.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Hour and minute picker, opening at the current time. Confirm hands the picked time (today's
 * date) to the listener and closes; cancel only closes.
 */
public class TimeDialog extends Dialog {

    public interface MyOnDateSetListener {
        void onDateSet(Date date);
    }

    private TextView title;
    private TimePicker timePicker;

    /**
     * The last two flags are false at every call site and change nothing.
     */
    public TimeDialog(@NonNull Context context, final MyOnDateSetListener listener, boolean is24Hour,
                      boolean b2, boolean b3) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.time_dialog, null);
        title = (TextView) mView.findViewById(R.id.txtDialogTitle);
        timePicker = (TimePicker) mView.findViewById(R.id.time_dialog_picker);
        // is24Hour changes only how the picker displays and takes input; the hour is always read
        // back in the range 0 to 23.
        timePicker.setIs24HourView(is24Hour);
        mView.findViewById(R.id.btnDialogConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from now makes the date part the day of confirming, not of
                // construction.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                calendar.set(Calendar.MINUTE, timePicker.getMinute());
                // Only the seconds are zeroed; milliseconds keep the current value.
                calendar.set(Calendar.SECOND, 0);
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

    public TextView getDialogTitle() {
        return title;
    }

    /** Shows the dialog, or closes it when it is showing. */
    public void hideOrShow() {
        if (isShowing()) dismiss();
        else show();
    }
}
