package com.bradatro.eforp.models;

/**
 * One attached file of a DynamicMessage, as Gson reads it from the server's "Files".
 */
public class Files {
	private String Name;
	private String Url;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
