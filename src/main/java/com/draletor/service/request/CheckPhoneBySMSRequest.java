/*
 * Pairs a phone number with an SMS code; ClientId stays null because the constructor sets only
 * these two.
 */
package com.draletor.service.request;

public class CheckPhoneBySMSRequest extends BaseRequest {
    public final String SmsCode;

    public CheckPhoneBySMSRequest(String phoneNumber, String smsCode) {
        this.PhoneNumber = phoneNumber;
        this.SmsCode = smsCode;
    }
}
