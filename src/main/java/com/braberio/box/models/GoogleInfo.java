/*
 * One place from a map search, filled in by GooglePeripheral.parserXml.
 */
package com.braberio.box.models;

import java.io.Serializable;

public class GoogleInfo implements Serializable{

	public String name;

	public String address;

	public String telephone;

	public double longtitude;

	public double latitude;
	
	public String url;
}
