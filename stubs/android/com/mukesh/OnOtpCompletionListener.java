/*
 * Stands in for OnOtpCompletionListener of the OTP view library (com.mukesh), which no registry
 * serves.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
