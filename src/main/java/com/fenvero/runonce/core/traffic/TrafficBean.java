/*
 * Immutable values for a product jump, fixed by the constructor: product id, name, ID card number
 * and phone. All four are strings, so swapping two arguments still compiles but mixes up the
 * fields.
 */
package com.fenvero.runonce.core.traffic;

/**
 * 车险产品跳转参数（页面 gotoTraffic 传入）
 */
public class TrafficBean {
    private String productId;
    private String name;
    private String idcard;
    private String phone;

    public TrafficBean(String productId, String name, String idcard, String phone) {
        this.productId = productId;
        this.name = name;
        this.idcard = idcard;
        this.phone = phone;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getPhone() {
        return phone;
    }
}
