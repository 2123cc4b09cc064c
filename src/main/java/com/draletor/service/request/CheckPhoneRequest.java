/*
 * Request holding only a phone number; the constructor leaves ClientId null.
 */
package com.draletor.service.request;

public class CheckPhoneRequest extends BaseRequest {

    public CheckPhoneRequest(String phoneNumber) {
        this.PhoneNumber = phoneNumber;
    }
}
