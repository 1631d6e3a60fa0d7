package com.bradatro.eforp.models;

/**
 * One image of a DynamicMessage, as Gson reads it from the server's "Images".
 */
public class Images {
	private String Url;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
