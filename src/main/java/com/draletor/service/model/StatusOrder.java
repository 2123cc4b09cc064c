package com.draletor.service.model;

import java.util.Date;

/**
 * Order status snapshot: the state as OrderStatusEnum, the driver's position and id, price text,
 * and creation and supply dates.
 */
public class StatusOrder {

	public String TaxisModel;
	public String Price;
	public String DateSupplyDiscription;
	public double LatitudeDriver;
	public double LongitudeDriver;
	public String DriverUid;
	public OrderStatusEnum Status;
	public int Id;
	public String CloseOrderDescription;
	public Date DateCreate;
	public Date DateSupply;

}
