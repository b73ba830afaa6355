/*
 * Mutable holder for a labelled step count plus calories, distance, walk and run times, an index
 * and a day total; no method computes anything.
 */
package com.fenvofen.Model;

public class Pedometer {

    /**
     * Primitive doubles, so calories and distance read 0.0 when never set rather than null.
     */
    private double mCal;
    private Integer mWalkTime;
    private Integer mRunTime;
    private Integer mStep;
    private String mLabel;
    private double mKM ;
    private Integer mIndex ;
    /**
     * Starts at 0, so getmTotalDay returns 0 until it is set, unless a null is passed in.
     */
    private Integer mTotalDay=0 ;

    public Pedometer() {
    }

    /**
     * Only the label and step are filled here, so getStep and getIndex can still return null.
     */
    public Pedometer(String label,Integer step ) {
        this.mLabel = label;
        this.mStep = step;
    }

    public void setLabel(String label) { this.mLabel = label; }

    public String getLabel() {
        return mLabel;
    }

    public void setStep(Integer step) { this.mStep = step; }

    public Integer getStep() {
        return mStep;
    }

    public Integer getWalkTime() {
        // A missing walk time is reported as 0, so callers can unbox the result without a null
        // check.
        return mWalkTime == null ? 0 : mWalkTime;
    }

    public void setWalkTime(Integer walkTime) {
        this.mWalkTime = walkTime;
    }

    public void setRunTime(Integer runTime){
        this.mRunTime = runTime;
    }

    public Integer getRunTime() {
        // Same null-to-0 rule as getWalkTime.
        return mRunTime == null ? 0 : mRunTime;
    }

    public void setCal(double cal) {
        this.mCal = cal;
    }

    public double getCal() {
        return mCal;
    }

    public void setKM(double km) {
        this.mKM = km;
    }

    public double getKM(){
        return mKM;
    }

    public void setIndex(Integer index) {
        mIndex = index;
    }

    public Integer getIndex() {
        return mIndex;
    }

    public void setmTotalDay(Integer totalDay) {
        this.mTotalDay = totalDay;
    }

    public Integer getmTotalDay() {
        return mTotalDay;
    }
}
