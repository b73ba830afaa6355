/*
 * Holds one user's profile as mutable fields filled through setters, for the code that shows and
 * edits it. Numeric fields are boxed Integers, so an unset value stays null and can be told apart
 * from zero, while every setter takes a plain int. Only some fields have getters here; the rest
 * are only set in this class.
 */
package com.fenvofen.Model;

/**
 * A row of the user table. The password is held decrypted. Gender is 1 for male and 0 for female,
 * height in cm, weight in kg, sp and dp in mmHg; the birthday is "yyyy-MM-dd", "1900-00-00" when
 * unset. Numbers stay null until set.
 */
public class UserInfo {
    private Integer u_id;
    /**
     * "" until set: callers tell an empty UserInfo (no user found) by getUser_id().equals("").
     */
    private String user_id = "";
    private String user_password;
    private String user_name;
    /**
     * Integer rather than int, so a profile without a gender stays null instead of 0, which would
     * read as female.
     */
    private Integer user_gender;
    private String user_phone;
    private String user_nick;
    private String user_area;
    private String user_city;
    private String user_address;
    private String user_email;
    private Integer user_height;
    private Integer user_weight;
    private Integer user_armLength;
    private String user_birthday;
    private Integer user_sp;
    private Integer user_dp;
    private String user_remark;
    private String user_registration;
    private String user_last_modified;

    /**
     * Like every numeric setter here, it takes an int, so once set the field cannot be put back to
     * null through the setter.
     */
    public void setU_id(int u_id) {
        this.u_id = u_id;
    }

    /**
     * Passing null here makes the empty-user test getUser_id().equals("") throw.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_gender(int user_gender) {
        this.user_gender = user_gender;
    }

    /**
     * Returns null until set, like the other Integer getters; unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getUser_gender() {
        return user_gender;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_area(String user_area) {
        this.user_area = user_area;
    }

    public void setUser_city(String user_city) {
        this.user_city = user_city;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_height(int user_height) {
        this.user_height = user_height;
    }

    public Integer getUser_height() {
        return user_height;
    }

    public void setUser_weight(int user_weight) {
        this.user_weight = user_weight;
    }

    public Integer getUser_weight() {
        return user_weight;
    }

    public void setUser_armLength(int user_armLength) {
        this.user_armLength = user_armLength;
    }

    public Integer getUser_armLength() {
        return user_armLength;
    }

    /**
     * Stored as given; the yyyy-MM-dd shape is not checked here.
     */
    public void setUser_birthday(String user_birthday) {
        this.user_birthday = user_birthday;
    }

    public String getUser_birthday() {
        return user_birthday;
    }

    public void setUser_sp(int user_sp) {
        this.user_sp = user_sp;
    }

    public Integer getUser_sp() {
        return user_sp;
    }

    public void setUser_dp(int user_dp) {
        this.user_dp = user_dp;
    }

    public Integer getUser_dp() {
        return user_dp;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public void setUser_registration(String user_registration) {
        this.user_registration = user_registration;
    }

    public void setUser_last_modified(String user_last_modified) {
        this.user_last_modified = user_last_modified;
    }
}
