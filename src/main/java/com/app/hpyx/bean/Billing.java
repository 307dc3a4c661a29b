/*
 * Holds one order's billing figures as plain strings, a title, an amount and the elty_money,
 * service_money and sum_money values, each set and read through a getter and setter pair with no
 * parsing or checks.
 */
package com.app.hpyx.bean;

/**
 * 订单计费
 */
public class Billing {

    private String title;
    private String amount;
    private String elty_money;
    private String service_money;
    /**
     * Stored as set; nothing here adds elty_money and service_money into it, so keeping the three
     * consistent falls to whoever fills the object.
     */
    private String sum_money;

    public String getElty_money() {
        return elty_money;
    }

    public void setElty_money(String elty_money) {
        this.elty_money = elty_money;
    }

    public String getService_money() {
        return service_money;
    }

    public void setService_money(String service_money) {
        this.service_money = service_money;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSum_money() {
        return sum_money;
    }

    public void setSum_money(String sum_money) {
        this.sum_money = sum_money;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
