/*
 * Holds one delivery address as plain text properties, including the region id and name pair that
 * AreaBean also carries. It is Serializable, so it can be passed as an Intent or Bundle extra, and
 * a bean-style mapper reads and writes it under keys such as addr_id, which come from the accessor
 * names.
 */
package com.evrivel.dualmode.bean;

import java.io.Serializable;

/**
 * 收货地址，is_default为"Y"/"N"
 */
public class AddressBean implements Serializable {

	/**
	 * Ids are text like every other field here, and nothing in this class parses them as numbers.
	 */
	private String addr_id;
	private String consignee;
	private String region_id;
	private String region_name;
	private String address;
	private String phone_mob;
	private String is_default;

	public String getAddr_id() {
		return addr_id;
	}

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone_mob() {
		return phone_mob;
	}

	public void setPhone_mob(String phone_mob) {
		this.phone_mob = phone_mob;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}
