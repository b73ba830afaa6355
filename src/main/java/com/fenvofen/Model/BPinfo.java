/*
 * Plain holder for one record's SP, DP and HR values and its time string, plus a separate total
 * that only setTotal fills in.
 */
package com.fenvofen.Model;

public class BPinfo {
    private Integer mSP;
    private Integer mDP ;
    private Integer mHR ;
    private String  mTime;
    /**
     * Neither constructor sets this, so it stays null until setTotal is called, and callers must
     * check before unboxing it.
     */
    private Integer mTotal;

    public BPinfo() {
    }

    public BPinfo(Integer sp, Integer dp,Integer hr,String time ) {
        mSP = sp;
        mDP = dp;
        mHR = hr;
        mTime = time;
    }

    public void setSP(Integer sp) {
        mSP = sp;
    }

    public void setDP(Integer dp) {
        mDP = dp;
    }

    public void setHR(Integer hr) {
        mHR = hr;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setTotal(Integer total) {
        mTotal = total;
    }

    public Integer getSP() {
        return mSP;
    }

    public Integer getDP() {
        return mDP;
    }

    public Integer getHR() {
        return mHR;
    }

    public String getTime() {
        return mTime;
    }

    public Integer getTotal() {
        return mTotal;
    }
}
