/*
 * Holds one favorited station in two levels. The top level keeps the favorite's own id and
 * station_id. StationInfoBean keeps the station's display data, and it in turn nests the operator
 * title and a list of per-type charger counts. Every value is a String, including coordinates and
 * prices. Any numeric use therefore parses the value, and a malformed value fails there rather
 * than when the bean is filled. Each level is a plain holder with one getter and setter per field.
 */
package com.app.hpyx.bean;

import java.util.List;

/**
 * 收藏
 */
public class FavoriteBean {

    /**
     * id is the paging cursor; station_id opens the station.
     */
    private String id;
    private String station_id;
    /**
     * This is null until it is set, so a reader must check it before reaching the title, prices or
     * coordinates.
     */
    private StationInfoBean station_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public StationInfoBean getStation_info() {
        return station_info;
    }

    public void setStation_info(StationInfoBean station_info) {
        this.station_info = station_info;
    }

    /**
     * 收藏的电站信息
     */
    public static class StationInfoBean {

        /**
         * lat and lng are parsed as doubles. parking_price is "0", a whole number, or free text.
         */
        private String station_title;
        private String service_price;
        /**
         * service_price and elty_price are kept as two separate texts. Any combined price is left
         * to the caller.
         */
        private String elty_price;
        private String lat;
        private String lng;
        private String parking_price;
        /**
         * Only the operator's title is held here.
         */
        private OperatorBean operator;
        /**
         * Each item pairs a charger type's title with its total count. The list itself may be null
         * or empty.
         */
        private List<SpeedBean> speed;

        public String getStation_title() {
            return station_title;
        }

        public void setStation_title(String station_title) {
            this.station_title = station_title;
        }

        public String getService_price() {
            return service_price;
        }

        public void setService_price(String service_price) {
            this.service_price = service_price;
        }

        public String getElty_price() {
            return elty_price;
        }

        public void setElty_price(String elty_price) {
            this.elty_price = elty_price;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public String getParking_price() {
            return parking_price;
        }

        public void setParking_price(String parking_price) {
            this.parking_price = parking_price;
        }

        public OperatorBean getOperator() {
            return operator;
        }

        public void setOperator(OperatorBean operator) {
            this.operator = operator;
        }

        public List<SpeedBean> getSpeed() {
            return speed;
        }

        public void setSpeed(List<SpeedBean> speed) {
            this.speed = speed;
        }

        /**
         * 运营商
         */
        public static class OperatorBean {

            private String title;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        /**
         * 充电方式统计
         */
        public static class SpeedBean {

            private String title;
            /**
             * total is a count kept as text. Unlike Speed, this holder has no count of free
             * chargers.
             */
            private String total;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTotal() {
                return total;
            }

            public void setTotal(String total) {
                this.total = total;
            }
        }
    }
}
