/* Stand-in for the Adjust purchase SDK's OnADJPVerificationFinished callback. */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
