package com.bradatro.eforp.models;

/**
 * The creator of a DynamicMessage, as Gson reads it from the server's "CreateUser".
 */
public class CreateUser {
	private String Name;
	private String Photo;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}
}
