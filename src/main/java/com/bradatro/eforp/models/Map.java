package com.bradatro.eforp.models;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;

import java.util.ArrayList;

/**
 * 离线地图城市列表的一行：城市、省份或分组标签
 *
 */
public class Map {
	private String cityId;
	private String cityName;
	/**
	 * "0"/"2" 城市, "1" 省份 (带子城市), "3" 分组标签
	 */
	private String cityType;
	private ArrayList<MKOLSearchRecord> childcities;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityType() {
		return cityType;
	}

	public void setCityType(String cityType) {
		this.cityType = cityType;
	}

	public ArrayList<MKOLSearchRecord> getChildcities() {
		return childcities;
	}

	public void setChildcities(ArrayList<MKOLSearchRecord> childcities) {
		this.childcities = childcities;
	}
}
