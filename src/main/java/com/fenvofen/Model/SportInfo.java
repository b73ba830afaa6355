/*
 * Holds one sport session and derives distance and calories from the step count together with the
 * user's height and weight.
 */
package com.fenvofen.Model;

import java.util.Locale;

public class SportInfo {
    private Long sportTime;
    private Integer steps;
    private Float distance;
    private Float kCal;
    private String startTime;
    private String endTime;
    private Integer textColor;
    /**
     * Defaults of 165 and 55 are replaced on every setSteps call, so they only matter before
     * setSteps runs.
     */
    private Integer userHeight = 165 , userWeight = 55;


    public void setSportTime(Long sportTime) {
        this.sportTime = sportTime;
    }

    /**
     * The height and weight are stored before the two helpers run because both helpers read them;
     * a null step throws a NullPointerException when it is unboxed to double.
     */
    public void setSteps(Integer step,Integer height,Integer weight) {
        this.steps = step;
        this.userHeight = height;
        this.userWeight = weight;
        // The helpers return strings such as "0.7", which Float.valueOf parses back into a number.
        this.setDistance(Float.valueOf(get_sport_km(step)));
        this.setkCal( Float.valueOf(get_sport_calories(step)));
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    private void setDistance(Float distance) {
        this.distance = distance;
    }

    private void setkCal(Float kCal) {
        this.kCal = kCal;
    }

    public void setStartTime(String startTime) { this.startTime = startTime; }

    public void setEndTime(String endTime) { this.endTime = endTime; }

    public Long getSportTime() { return sportTime; }

    public Integer getSteps() { return steps; }

    public Integer getTextColor() {
        return textColor;
    }

    public Float getDistance() { return distance; }

    public Float getkCal() { return kCal; }

    public String getStartTime() { return startTime; }

    public String getEndTime() { return endTime; }

    private String get_sport_km(double steps) {
        //移动距离=0.45米/步长高*总步数
        String strStaus;
        // A null or non-positive height, or no steps, returns "0", which becomes a distance of
        // 0.0.
        if(userHeight == null || userHeight<=0 || steps<=0)
            return "0";

        // Stride in metres is the height in metres times 0.45; with a height of 165 this is 1.65 ×
        // 0.45 = 0.7425.
        double sport_km = ((double)userHeight/100)*0.45;
        double currentValue = (double)(sport_km * steps / 1000);
        // With 1000 steps, 0.7425 × 1000 / 1000 = 0.7425 km, which is formatted as "0.7"; the
        // English locale keeps a dot separator so Float.valueOf can parse the result.
        strStaus = String.format(Locale.ENGLISH,"%.1f", currentValue);

        return strStaus;
    }

    private double get_sport_km1(double steps) {
        //移动距离=0.45米/步长高*总步数
        double sport_km =((double)userHeight / 100)*0.45;
        // Has no guards and does not round, and is only reached after get_sport_calories has
        // checked its inputs.
        return ((double)(sport_km * steps / 1000));
    }

    private String get_sport_calories(double steps) {
        //卡路里=体重*移动距离*1.036
        String currentCal;

        // Any null or non-positive height or weight, or no steps, gives "0" calories.
        if(userHeight == null || userHeight<=0 || userWeight == null || userWeight<=0 || steps<=0)
            return "0";

        // Uses the unrounded distance; with 1000 steps, a height of 165 and a weight of 55, this
        // is 0.7425 × 55 = 40.8375, then × 1.036 = 42.31, formatted as "42.3".
        double k = get_sport_km1(steps) * userWeight;
        double result = (double) (k * 1.036);
        currentCal = String.format(Locale.ENGLISH,"%.1f",result);
        return currentCal;
    }
}
