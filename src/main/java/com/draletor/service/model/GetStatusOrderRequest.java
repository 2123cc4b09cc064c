/*
 * Request payload extending BaseRequest with a latitude, longitude and integer order identifier.
 */
package com.draletor.service.model;

import com.draletor.service.request.BaseRequest;

@SuppressWarnings("serial")
public class GetStatusOrderRequest extends BaseRequest {
	public double Latitude;
	public double Longitude;
	public int OrderId;

}
