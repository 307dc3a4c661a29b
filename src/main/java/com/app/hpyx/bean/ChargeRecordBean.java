package com.app.hpyx.bean;

/**
 * 充电记录
 */
public class ChargeRecordBean {

    /**
     * id travels as the String extra "id" and is the paging cursor.
     */
    private String id;

    /**
     * The fields shown in the list row; the same keys as the record detail.
     */
    private String station_title;
    private String total_money;
    private String begin_time_datetime;
    private String amount;
    private String use_time_format;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStation_title() {
        return station_title;
    }

    public void setStation_title(String station_title) {
        this.station_title = station_title;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getBegin_time_datetime() {
        return begin_time_datetime;
    }

    public void setBegin_time_datetime(String begin_time_datetime) {
        this.begin_time_datetime = begin_time_datetime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUse_time_format() {
        return use_time_format;
    }

    public void setUse_time_format(String use_time_format) {
        this.use_time_format = use_time_format;
    }
}
