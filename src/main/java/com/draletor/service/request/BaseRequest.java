/*
 * Common request body with a client id and phone number, marked as PostRequest.
 */
package com.draletor.service.request;

public class BaseRequest implements PostRequest {
    public String ClientId;
    public String PhoneNumber;
}
