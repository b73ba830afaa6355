/*
 * Turns a TextView into a countdown label. Each tick disables clicks and shows the Count_down
 * string followed by the whole seconds left. When the timer ends it shows the resend string and
 * re-enables clicks. Nothing runs until the caller invokes start() from CountDownTimer.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.fenvofen.R;

public class CountDownTimerUtils extends CountDownTimer {
    private TextView mTextView;
    private Context mContext;

    public CountDownTimerUtils(Context con, TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.mContext = con;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false); //设置不可点击
        // Integer division truncates, so 59,900 ms left shows 59s.
        mTextView.setText(mContext.getResources().getString(R.string.Count_down) + millisUntilFinished / 1000 + "s");  //设置倒计时时间

        SpannableString spannableString = new SpannableString(mTextView.getText().toString());

        mTextView.setText(spannableString);
    }

    @Override
    public void onFinish() {
        mTextView.setText(mContext.getResources().getString(R.string.resend));
        mTextView.setClickable(true);//重新获得点击


    }
}
