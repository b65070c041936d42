/*
 * Holds a month's history: a month label, a map of HistoryRecords lists keyed by string for that
 * month, and a map of usage strings by month. Only setUsage_month_data returns this; the other
 * setters return nothing, so they cannot be chained.
 */
package com.melvovik.app.network.model.response;

import java.util.ArrayList;
import java.util.Map;

public class History {
    private String month; // 月份
    /**
     * 当前月
     */
    private Map<String, HistoryRecords> month_data;

    /**
     * 月份--面膜
     */

    private Map<String, String> usage_month_data;


    public Map<String, String> getUsage_month_data() {
        return usage_month_data;
    }

    public History setUsage_month_data(Map<String, String> usage_month_data) {
        this.usage_month_data = usage_month_data;
        return this;
    }

    public Map<String, HistoryRecords> getMonth_data() {
        return month_data;
    }

    public void setMonth_data(Map<String, HistoryRecords> month_data) {
        this.month_data = month_data;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    /**
     * Leaves out usage_month_data, so two objects that differ only there print the same.
     */
    @Override
    public String toString() {
        return "History{" +
                "month_data=" + month_data +
                ", month='" + month + '\'' +
                '}';
    }

    /**
     * Static nested, so it can be created without a History instance; records is package-private
     * and null until set.
     */
    public static class HistoryRecords {
        ArrayList<HistoryRecord> records;

        public ArrayList<HistoryRecord> getRecords() {
            return records;
        }

        public void setRecords(ArrayList<HistoryRecord> records) {
            this.records = records;
        }
    }

}
