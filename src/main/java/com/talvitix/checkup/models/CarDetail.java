/*
 * Flat data holder for one car: ownership, insurance, licence, model, service provider, per-shift
 * call-center contacts and mileage, almost all kept as strings. Only toString has logic, joining
 * brand and model with one space.
 */
package com.talvitix.checkup.models;

public class CarDetail{
	public String Id;
	public String Call_center_car_Accident_mailbox;
	public String Call_center_mailbox_shift1;
	public String Call_center_mailbox_shift2;
	public String Call_center_mailbox_shift3;
	public String Call_center_mailbox_weekend;
	public String Call_center_manager_mailbox;
	public String Call_center_phone_shift1;
	public String Call_center_phone_shift2;
	public String Call_center_phone_shift3;
	public String Call_center_phone_weekend;
	public String Car_ownership;
	public String carImage;
	public String Company;
	public String Differential_treatment_mile_series;
	public String InsuranceCompany;
	public String InsuranceExpirationDate;
	public String InsuranceImage;
	public String licenceImage;
	public String Insurance_email;
	public String PolicyNumber;
	/**
	 * The int brand and model ids sit beside the string ManufacturerBrand and Model names, and
	 * nothing in this class keeps the two in step.
	 */
	public int manufacturerBrandValueID;
	public String licenceNumber;
	public String ManufacturerBrand;
	public String Model;
	public int modelTypeID;
	/**
	 * Mileage values are strings, so any numeric comparison needs parsing first.
	 */
	public String nextKmForCarTreatment;
	public String productionYear;
	public String ServiceProviderBrandName;
	public String ServiceProviderBrandID;
	public String licenseExpirationDate;
	public String ModelWebURL;
	public String ModelPdfURL;
	public String kilometer;
	public String front_wheel_air_pressure;
	public String rear_wheel_air_pressure;
	public String userID;
	public boolean VIP;
	public String kilometerDate;
	public boolean defaultCar;
	public String endOfContract;
	
	/**
	 * String concatenation turns a null part into the text null, so a brand of "X" with a null
	 * Model prints "X null".
	 */
	@Override
	public String toString() {
		return ManufacturerBrand + " " +Model;
	}
	
	private boolean isDefault(){
		return defaultCar;
	}
}
