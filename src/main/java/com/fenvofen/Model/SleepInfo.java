/*
 * Mutable holder for one sleep entry: label, minute count, status, time string and optional group,
 * plus per-day totals for wake and sleep time.
 */
package com.fenvofen.Model;

public class SleepInfo {

    private String mLabel;
    private Long mMinute;
    private Integer mStatus;
    private Integer mIndex;
    private String mTime;
    private String mGroup;
    /**
     * mTotalDay, mWake and mSleepTime start at 0 in every constructor, so their getters return 0
     * until changed.
     */
    private Integer mTotalDay=0 ;
    private Integer mWake = 0;
    private Integer mSleepTime = 0;

    /**
     * Only this constructor fills mMinute, with 0L, so getMinute is non-null here while mStatus
     * and mIndex stay null.
     */
    public SleepInfo() {
        mMinute = 0L;
        mSleepTime = 0;
    }

    /**
     * Leaves mGroup and mIndex null, and stores the given minute as is, including null.
     */
    public SleepInfo(String label, Long minute, Integer status, String time ) {
        this.mLabel = label;
        this.mMinute = minute;
        this.mStatus = status;
        this.mTime = time;
    }

    /**
     * Same as the four-argument form, but it also stores the group.
     */
    public SleepInfo(String label, Long minute, Integer status, String time , String group) {
        this.mLabel = label;
        this.mMinute = minute;
        this.mStatus = status;
        this.mTime = time;
        this.mGroup = group;
    }

    public void setLabel(String label) { this.mLabel = label; }

    public String getLabel() {
        return mLabel;
    }

    public void setMinute(Long minute) { this.mMinute = minute; }

    public Long getMinute() {
        return mMinute;
    }

    public void setStatus(Integer status) { this.mStatus = status; }

    public Integer getStatus() {
        return mStatus;
    }

    public void setmTime(String time) { this.mTime = time; }

    public String getTime() {
        return mTime;
    }

    public void setIndex(Integer index) { mIndex = index;}

    public Integer getIndex() {
        return mIndex;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setmTotalDay(Integer totalDay) {
        this.mTotalDay = totalDay;
    }

    public Integer getmTotalDay() {
        return mTotalDay;
    }

    public void setSleepTime(Integer sleepTime) {
        this.mSleepTime = sleepTime;
    }

    public Integer getSleepTime() {
        return mSleepTime;
    }

    public  Integer getWake() {
        return mWake;
    }

    /**
     * Takes a primitive int, so this setter cannot make mWake null.
     */
    public void setWake(int _wake) {
        this.mWake = _wake;
    }
}
