/*
 * An order with its number, product, payment, quantity, status code and description, shipping
 * carrier and tracking number.
 */
package com.melvovik.app.network.model.response;

public class Order {
    private int id;
    private String order_no;
    private Product product;
    private String payment;
    private int buy_amount;
    /**
     * A numeric status code; order_status_desc carries its text description.
     */
    private int order_status;
    private String order_status_desc;
    private String express_name;
    private String tracking_num;

    public int getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public Product getProduct() {
        return product;
    }

    public String getPayment() {
        return payment;
    }

    public int getBuy_amount() {
        return buy_amount;
    }

    public int getOrder_status() {
        return order_status;
    }

    public String getOrder_status_desc() {
        return order_status_desc;
    }

    public String getExpress_name() {
        return express_name;
    }

    public String getTracking_num() {
        return tracking_num;
    }
}
