package com.draletor.service.model;

/**
 * Driver and car details; the photo fields hold strings rather than image data, and the boxed
 * OrderCount and Rating stay null when missing.
 */
public class DriverProfile {

	public String Uid;
	public String Description;
	public String DriverTel;
	public Integer OrderCount;
	public Double Rating;
	/**
	 * Фото водителя
	 */
	public String DriverPhoto;
	public String NumberCar;
	public String Year;

	/**
	 * Фото авто
	 */
	public String CarPhoto;
	/**
	 * Фото СТС
	 */
	public String NumberPhoto;
	/**
	 * Фото водительского удостоверения
	 */
	public String DocumentsPhoto;
}
