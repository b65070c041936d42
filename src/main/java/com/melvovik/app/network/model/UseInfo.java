/*
 * Holds the last use time, remaining amount and total amount; each setter returns this, so calls
 * chain as in new UseInfo().setAmount(10).setRemaining_amount(3).
 */
package com.melvovik.app.network.model;

/**
 * 最后一次使用信息.
 */

public class UseInfo {
    /**
     * Kept as the raw string received; no date parsing happens here.
     */
    private String last_use_time; // 最后一次使用时间
    private int remaining_amount; // 剩余量
    private int amount;   // 总量

    public String getLast_use_time() {
        return last_use_time;
    }

    public UseInfo setLast_use_time(String last_use_time) {
        this.last_use_time = last_use_time;
        return this;
    }

    public int getRemaining_amount() {
        return remaining_amount;
    }

    public UseInfo setRemaining_amount(int remaining_amount) {
        this.remaining_amount = remaining_amount;
        return this;
    }

    public int getAmount() {
        return amount;
    }

    public UseInfo setAmount(int amount) {
        this.amount = amount;
        return this;
    }
}
