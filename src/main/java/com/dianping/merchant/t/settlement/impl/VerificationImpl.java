/*
 * Callbacks a verification view uses to report success, failure text and server messages.
 */
package com.dianping.merchant.t.settlement.impl;

public interface VerificationImpl {

    void verificationSuccess();

    void verificationfaile(String message);

    void showMessage(String message);
}
