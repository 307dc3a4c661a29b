/*
 * Holds one refund record as plain strings, set and read through getter and setter pairs with no
 * parsing, conversion or checks: ids, the Alipay account details, three money values, a state with
 * its failure text, and time values kept in several forms.
 */
package com.app.hpyx.bean;

public class Refund {

    private String id;
    private String refund_trade_no;
    /**
     * user_id is only stored; nothing here links it to alipay_account or alipay_user_name.
     */
    private String user_id;
    private String create_time;
    private String alipay_account;
    private String alipay_user_name;
    /**
     * total_money, refund_money and service_money are separate strings with no relation enforced
     * between them, so any arithmetic on them needs parsing by the caller first.
     */
    private String total_money;
    private String refund_money;
    private String service_money;
    private String time_end;
    /**
     * state accepts any string, since no set of values is defined in this class, and fail_text is
     * stored independently of it, so it is not cleared when state changes.
     */
    private String state;
    private String fail_text;
    /**
     * create_date and create_datetime are not derived from create_time, nor time_end_date and
     * time_end_datetime from time_end; each holds whatever was last set, so the forms can disagree
     * if only one is updated.
     */
    private String create_date;
    private String create_datetime;
    private String time_end_date;
    private String time_end_datetime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRefund_trade_no() {
        return refund_trade_no;
    }

    public void setRefund_trade_no(String refund_trade_no) {
        this.refund_trade_no = refund_trade_no;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getAlipay_account() {
        return alipay_account;
    }

    public void setAlipay_account(String alipay_account) {
        this.alipay_account = alipay_account;
    }

    public String getAlipay_user_name() {
        return alipay_user_name;
    }

    public void setAlipay_user_name(String alipay_user_name) {
        this.alipay_user_name = alipay_user_name;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getRefund_money() {
        return refund_money;
    }

    public void setRefund_money(String refund_money) {
        this.refund_money = refund_money;
    }

    public String getService_money() {
        return service_money;
    }

    public void setService_money(String service_money) {
        this.service_money = service_money;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFail_text() {
        return fail_text;
    }

    public void setFail_text(String fail_text) {
        this.fail_text = fail_text;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getCreate_datetime() {
        return create_datetime;
    }

    public void setCreate_datetime(String create_datetime) {
        this.create_datetime = create_datetime;
    }

    public String getTime_end_date() {
        return time_end_date;
    }

    public void setTime_end_date(String time_end_date) {
        this.time_end_date = time_end_date;
    }

    public String getTime_end_datetime() {
        return time_end_datetime;
    }

    public void setTime_end_datetime(String time_end_datetime) {
        this.time_end_datetime = time_end_datetime;
    }
}
