/*
 * Adds an integer order id to the client id and phone inherited from BaseRequest.
 */
package com.draletor.service.request;

public class CancelOrderRequest extends BaseRequest {
    public int OrderId;
}
