/*
 * Carries the id of a city whose offline download CityAdapter has just started.
 */
package com.bradatro.eforp.models;

/**
 * 离线地图下载page更新事件的model类
 * 
 *
 */
public class UpdateEvent {
	private String cityid;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
}
