/*
 * Holds summary numbers for a sleep period: deep, light and sober minutes, sober count, average
 * sleep time, total time and maximum time.
 */
package com.fenvofen.Model;

public class SleepStatis {

        /**
         * Package-private fields start at 0, so each getter returns 0 until a setter or another
         * class in this package assigns a value.
         */
        Integer deepMinute = 0;
        Integer lightMinute = 0;
        Integer soberMinute = 0;
        Integer soberCount =0;
        Integer avgSleepTime = 0;
        Integer totalTime = 0;
        Integer maxTime = 0;

    public Integer getDeepMinute() {
        return deepMinute;
    }

    public Integer getLightMinute() {
        return lightMinute;
    }

    public Integer getSoberMinute() {
        return soberMinute;
    }

    public Integer getSoberCount() {
        return soberCount;
    }

    public Integer getAvgSleepTime() {
        return avgSleepTime;
    }

    public Integer getTotalTime() {
        return totalTime;
    }

    public Integer getMaxTime() {
        return maxTime;
    }

    // Setter

    public void setDeepMinute(int minute) {
        // Each setter takes an int that is boxed into the Integer field, so these setters cannot
        // store null.
        this.deepMinute = minute;
    }

    public void setLightMinute(int minute) {
        this.lightMinute = minute;
    }

    public void setSoberMinute(int minute) {
        this.soberMinute = minute;
    }

    public void setSoberCount(int count) {
        this.soberCount = count;
    }

    public void setAvgSleepTime(int sleepTime) {
        this.avgSleepTime = sleepTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setMaxTime(int time) {
        this.maxTime = time;
    }
}
