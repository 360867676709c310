/*
 * Immutable pair of a read-write availability flag and a message, both fixed at construction and
 * returned unchanged by the getters.
 */
package com.obtevia.util;

public class ExternalStorageStatus {

    private boolean mIsRwAvailable;

    private String mMessage;

    public ExternalStorageStatus(boolean isRwAvailable, String message) {
        mIsRwAvailable = isRwAvailable;
        mMessage = message;
    }

    public boolean isRwAvailable() {
        return mIsRwAvailable;
    }

    public String getMessage() {
        return mMessage;
    }

}
