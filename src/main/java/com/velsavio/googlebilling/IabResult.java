package com.velsavio.googlebilling;

/**
 * The outcome of an IabHelper operation: a billing response code (0 is success, the negative
 * codes are IabHelper's own) and a message that names it.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The description is fixed here. For example, (-1005, "User canceled.") reads "User
        // canceled. (response: -1005:User cancelled)".
        mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() { return mResponse; }
    /**
     * Only 0 counts as success; every other code, positive or negative, is a failure.
     */
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + mMessage; }
}
