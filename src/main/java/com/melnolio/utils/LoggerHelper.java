package com.melnolio.utils;

import android.util.Log;

/**
 * A logger helper class to write debug log messages
 *
 */
public final class LoggerHelper {
    /**
     * A helper tag which to be a prefix for all log messages coming from this
     * app
     */
    private final String mPrefixTag;

    /**
     * A string which to help to differntiate between log messages coming from
     * different activity
     */
    private final String mPostFixTag;

    /**
     * Constructor
     *
     * @param pClss
     *              The activity, which call this, class
     */
    public LoggerHelper(Class pClss) {
        // The tag is the prefix plus the simple class name, so LoggerHelper(PDFUtil.class) logs as
        // "hikingtag.PDFUtil". An anonymous class has an empty simple name, which leaves just
        // "hikingtag.".
        mPrefixTag = "hikingtag.";
        mPostFixTag = pClss.getSimpleName();
    }

    /**
     * A function which helps to separate its activity log messages from others
     *
     * @return Activity tag name in string
     */
    protected String getTag() {
        return mPrefixTag + mPostFixTag;
    }

    /**
     * A function to write a debug log message
     *
     * @param pMessage A String indicating the status of my application
     */
    public void log(String pMessage) {
        Log.d(getTag(), pMessage);
    }

}
