package com.draletor.service.model;

import java.util.Date;

/**
 * Client account snapshot: the current order, bonus balance, ban details, and driver and order
 * counts.
 */
public class ClientInfo {
	public OrderInfo OrderInfo;
	public int Bonus;
	public boolean IsBanned;
	public String BannedDescription;
	public int ActiveDriverCount;
	public int DriverCount;
	public int OrderCancelCount;
	public int OrderSuccessCount;
	public Date DateBanned;

}
