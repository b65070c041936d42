/*
 * Read-only upload answer holding just a filename string.
 */
package com.melvovik.app.network.model.response;

public class Upload {
    private String filename;

    public String getFilename() {
        return filename;
    }
}
