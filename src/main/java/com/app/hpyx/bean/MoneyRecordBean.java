package com.app.hpyx.bean;

/**
 * 资金明细
 */
public class MoneyRecordBean {

    private String id;
    private String create_date;

    /**
     * channel "0".."7" names the source (recharge, refund, charging ...). type "1" is income.
     * money is the server's text, shown as it is.
     */
    private String channel;
    private String type;
    private String money;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
