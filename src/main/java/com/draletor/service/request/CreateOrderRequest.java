/*
 * Order details from OrderInfo plus a client id and phone, declared here because a class that
 * extends OrderInfo cannot also extend BaseRequest.
 */
package com.draletor.service.request;

import com.draletor.service.model.OrderInfo;

public class CreateOrderRequest extends OrderInfo implements PostRequest {
    private static final long serialVersionUID = 6364574397382411320L;

    public String ClientId;
    public String PhoneNumber;
}
