/*
 * Plain record of one logged use: a timestamp plus an apparatus type and id, all kept as strings
 * and filled through setters by UseLogDao when rows are read or before one is inserted.
 */
package com.melvovik.app.db;

public class UseLog {
    private String timestamp;
    private String apparatus_type;
    private String apparatus_id;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setApparatus_type(String apparatus_type) {
        this.apparatus_type = apparatus_type;
    }

    public void setApparatus_id(String apparatus_id) {
        this.apparatus_id = apparatus_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getApparatus_type() {
        return apparatus_type;
    }

    public String getApparatus_id() {
        return apparatus_id;
    }

    /**
     * A null field prints as the text null inside its quotes.
     */
    @Override
    public String toString() {
        return "UseLog{" +
                "timestamp='" + timestamp + '\'' +
                ", apparatus_type='" + apparatus_type + '\'' +
                ", apparatus_id='" + apparatus_id + '\'' +
                '}';
    }
}
