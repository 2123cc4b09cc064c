package com.draletor.service.model;

/**
 * Price offer for one taxi: the same driver and car fields as DriverProfile plus TaxisId, a boxed
 * fare that may be null, tariff text, an icon string and ComingOn.
 */
public class Price {

	public String TaxisId;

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

	public Double Price;

	public String TariffDescription;

	public int ComingOn;

	public String Icon;

}
