/*
 * A mutable record of one payment. It is handed to IBChannel.pay and comes back through the pay
 * callbacks of IChannelListener. Every field is public and also has a plain getter and setter.
 */
package com.ey.sdk.base.model;

/**
 * One payment order, from the game's request to the channel's answer.
 */
public class EasyOrder {

    public String productID;

    public String cpOrderID;

    public String productType;

    public String chOrderID;

    public String token;

    /**
     * The result flag of the order; it is false until something sets it.
     */
    public boolean state;

    public String code;

    public String msg;

    /**
     * Stored as an int, so it reads 0 until it is set.
     */
    public int price;

    public String currency;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getChOrderID() {
        return chOrderID;
    }

    public void setChOrderID(String chOrderID) {
        this.chOrderID = chOrderID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, the token included; a field that is null prints
        // as null.
        return "EasyOrder{productID=" + productID + ", cpOrderID=" + cpOrderID + ", productType=" + productType
                + ", chOrderID=" + chOrderID + ", token=" + token + ", state=" + state + ", code=" + code
                + ", msg=" + msg + ", price=" + price + ", currency=" + currency + "}";
    }
}
