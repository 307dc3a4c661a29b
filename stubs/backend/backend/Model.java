/*
 * Stand-in for the app's back end: the records it keeps in memory (users, tokens, stations with piles and
 * guns, orders, payments, money records...). Plain holders; the areas (Accounts, Stations, Charging) work on them.
 */
package backend;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Model {
    private Model() {
    }

    static class User {
        String mobile;
        String nick = "";
        String realName = "";
        String sex = "0";
        String birthday = "";
        String eduId = "0";
        String occupyId = "0";
        String incomeId = "0";
        String image = "";          // path of an uploaded file on this server, "" = none
        String deviceName = "";
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        String chargeFinishSwitch = "1";
        String pushSwitch = "1";
        long created;
        final List<Favorite> favorites = new ArrayList<>();
        final List<Fund> funds = new ArrayList<>();
        final List<Refund> refunds = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Find> finds = new ArrayList<>();
    }

    static class Token {
        String mobile;
        String access;
        String refresh;
        long accessExpire;
        long refreshExpire;
    }

    static class SmsCode {
        String mobile;
        String channel;
        String code;
        long created;
        boolean used;
    }

    static class UploadKey {
        String authorization;
        String policy;
        String type;
        String mobile;
        long expire;
    }

    static class Slot {
        String title;
        String timeSlot;
        BigDecimal eltyPrice;
        BigDecimal servicePrice;
        int fromMinute;   // minute of day the slot starts at
        int toMinute;     // minute of day it ends at (may be below fromMinute: the slot runs past midnight)

        boolean covers(int minuteOfDay) {
            if (fromMinute <= toMinute) {
                return minuteOfDay >= fromMinute && minuteOfDay < toMinute;
            }
            return minuteOfDay >= fromMinute || minuteOfDay < toMinute;
        }
    }

    static class Station {
        String id;
        String title;
        String city;
        String address;
        double lat;
        double lng;
        String operator;
        String phone;
        String parking;
        final List<Slot> slots = new ArrayList<>();
        final List<Pile> piles = new ArrayList<>();
    }

    static class Pile {
        String id;
        String number;
        String title;
        String speed;       // "1" 闪充, "2" 快充, "3" 慢充
        double power;       // kW
        Station station;
        final List<Gun> guns = new ArrayList<>();
    }

    static class Gun {
        String id;
        String title;
        String fixedState;  // "1" usable; "2" busy with a car that is not ours, "3" offline, "4" fault
        Pile pile;
        Order order;        // the app's order holding this gun (ready or charging), or null
    }

    static class Comment {
        long id;
        String stationId;
        String mobile;      // null for seeded comments
        String nick;
        String content;
        long created;
    }

    static class Favorite {
        long id;
        String stationId;
    }

    static class Fund {
        long id;
        long created;
        String channel;     // 1 微信充值 2 支付宝充值 3 充电退款 4 退款手续费 5 退款 6 充电消费 7 活动返现
        String type;        // "1" income, "2" expense
        BigDecimal money;   // signed
    }

    static class Refund {
        long id;
        String tradeNo;
        long created;
        String alipay;
        String userName;
        BigDecimal total;
        BigDecimal refund;
        BigDecimal service;
        String state = "0"; // 0 申请中, 1 退费成功, 2 退费失败
        String failText = "";
        long timeEnd;
    }

    static class Message {
        long id;
        String title;
        String content;
        long created;
        boolean read;
    }

    static class Coupon {
        long id;
        String title;
        BigDecimal money;
        String explain;
        String stopDate;    // yyyy-MM-dd, or null: never expires
        boolean used;
        long usedTime;
        String orderId;
    }

    static class Find {
        long id;
        long created;
        String title;
        String address;
        String remark;
        String state = "0";
        final List<String> imgs = new ArrayList<>();
        Map<String, String> place = new LinkedHashMap<>();
    }

    static class Payment {
        String id;
        String mobile;
        String type;        // "1" recharge, "2" charge
        String payMode;
        BigDecimal money;
        long created;
        boolean paid;
        String gunId;
        String orderId;     // the charge order made once paid
    }

    static class Order {
        long id;
        String number;
        String mobile;
        Gun gun;
        BigDecimal prepaid;
        String paymentId;
        String payMode;
        long created;
        long started;       // 0 while the pile is getting ready
        long stopped;       // 0 while not stopped
        int polls;
        double startSoc;
        double battery;     // kWh of the car's battery
        String stopReason = "";
        Usage usage;        // what was used up to the last look
        BigDecimal couponMoney = BigDecimal.ZERO.setScale(2);
        BigDecimal totalMoney;  // set when stopped

        String state() {
            return stopped > 0 ? "stopped" : started > 0 ? "charging" : "ready";
        }
    }

    /** Energy and money used in one charge, split by the station's billing slots. */
    static class Usage {
        final Map<String, double[]> bySlot = new LinkedHashMap<>(); // title -> {kWh, elty money, service money}
        double energy;
        double money;
        long end;           // the moment the charge reached its limit, or 0 when it did not
        String reason = "";
    }
}
