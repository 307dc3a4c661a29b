/*
 * Holds one billing slot as plain strings, a title, a time_slot and the elty_price and
 * service_price values, each kept exactly as set through its getter and setter, so no time or
 * price format is checked or parsed here.
 */
package com.app.hpyx.bean;

public class BillingSlot {

    private String title;
    private String time_slot;
    private String elty_price;
    private String service_price;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime_slot() {
        return time_slot;
    }

    public void setTime_slot(String time_slot) {
        this.time_slot = time_slot;
    }

    public String getElty_price() {
        return elty_price;
    }

    public void setElty_price(String elty_price) {
        this.elty_price = elty_price;
    }

    public String getService_price() {
        return service_price;
    }

    public void setService_price(String service_price) {
        this.service_price = service_price;
    }
}
