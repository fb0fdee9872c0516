/*
 * Kept as a string, so it is compared as text rather than read as a boolean.
 */
package com.allerex.videostatusmedia.model;

/**
 * The upload answer; success is "true" or "false" as a string.
 */
public class SuccessResponse {

    private String success;

    public String getSuccess() {
        return success;
    }
}
