/*
 * Read-only model of an order being prepared: a Product, an Address, and buy amount, product total
 * price, postage and payment held as strings. It has getters only and no setters.
 */
package com.melvovik.app.network.model.response;

public class OrderPrepare {
    private Product product;
    private Address address;
    private String buy_amount;
    private String product_total_price;
    private String postage;
    private String payment;

    public Product getProduct() {
        return product;
    }

    public Address getAddress() {
        return address;
    }

    public String getBuy_amount() {
        return buy_amount;
    }

    public String getProduct_total_price() {
        return product_total_price;
    }

    public String getPostage() {
        return postage;
    }

    public String getPayment() {
        return payment;
    }
}
