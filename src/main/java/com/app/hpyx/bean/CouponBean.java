/*
 * Holds one coupon as plain text fields, each with a getter and setter. Nothing is checked or
 * converted, so state and stop_date keep the server's strings and are compared as text.
 */
package com.app.hpyx.bean;

/**
 * 优惠券
 */
public class CouponBean {

    /**
     * state: "0" unused, "1" invalid, "2" expired. stop_date "永不过期" means it never expires.
     */
    private String id;
    /**
     * money is text, so any sum or comparison of amounts must parse it first, and a malformed
     * value fails at that parse.
     */
    private String money;
    private String title;
    private String explain;
    private String state;
    private String stop_date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStop_date() {
        return stop_date;
    }

    public void setStop_date(String stop_date) {
        this.stop_date = stop_date;
    }
}
