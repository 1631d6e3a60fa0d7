/*
 * Plain data holder for one dynamic message: its text, author, creation time, comment count,
 * position and place name, attached images, files, a photo and a view link. It has no behaviour
 * beyond storing values; callers fill it through the all-fields constructor or through the
 * no-argument constructor followed by setters, and read it back through getters.
 */
package com.bradatro.eforp.models;

import java.util.ArrayList;

public class DynamicMessage{
	private String DynUid;
	private String Content;
	private CreateUser CreateUser;
	private String CreateDate;
	/**
	 * Held as text rather than a number, so callers must parse it before doing arithmetic and
	 * handle a null or non-numeric value themselves.
	 */
	private String CommentCount;
	/**
	 * Coordinates are kept as strings, exactly as supplied; no range or format check is made here
	 * or in the setters.
	 */
	private String Longitude;
	private String Latitude;
	private String Location;
	private ArrayList<Images> Images;//图片
	private String Photo;
	private ArrayList<Files> Files;//文件
	private String ViewUrl;
	/**
	 * Stores every argument by reference, including both lists, so later changes to the passed
	 * lists show through this message.
	 */
	public DynamicMessage(String dynUid, String content, com.bradatro.eforp.models.CreateUser createUser,
			String createDate, String commentCount, String longitude,
			String latitude, String location, ArrayList<com.bradatro.eforp.models.Images> images,
			String photo, ArrayList<com.bradatro.eforp.models.Files> files,
			String viewUrl) {
		super();
		DynUid = dynUid;
		Content = content;
		CreateUser = createUser;
		CreateDate = createDate;
		CommentCount = commentCount;
		Longitude = longitude;
		Latitude = latitude;
		Location = location;
		Images = images;
		Photo = photo;
		Files = files;
		ViewUrl = viewUrl;
	}
	/**
	 * Leaves every field null, including the two lists, so readers must null-check before
	 * iterating images or files.
	 */
	public DynamicMessage() {
		super();
	}
	public String getDynUid() {
		return DynUid;
	}
	public void setDynUid(String dynUid) {
		DynUid = dynUid;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public CreateUser getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(CreateUser createUser) {
		CreateUser = createUser;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}
	public String getLongitude() {
		return Longitude;
	}
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	/**
	 * Returns the stored list itself, not a copy; adding or removing items changes this message's
	 * contents.
	 */
	public ArrayList<Images> getImages() {
		return Images;
	}
	public void setImages(ArrayList<Images> images) {
		Images = images;
	}
	public String getPhoto() {
		return Photo;
	}
	public void setPhoto(String photo) {
		Photo = photo;
	}
	public ArrayList<Files> getFiles() {
		return Files;
	}
	public void setFiles(ArrayList<Files> files) {
		Files = files;
	}
	public String getViewUrl() {
		return ViewUrl;
	}
	public void setViewUrl(String viewUrl) {
		ViewUrl = viewUrl;
	}
	
}
