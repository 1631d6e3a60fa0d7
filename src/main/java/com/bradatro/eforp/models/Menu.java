package com.bradatro.eforp.models;

import java.util.List;

/**
 * 底部菜单项
 */
public class Menu {
	private String menuId;
	private String title;
	private String imageURL;
	private String selectedImageURL;
	private String url;
	/** "app" shows the native view, "url" loads the url in the web view. */
	private String type;
	private List<Menu> subMenu;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getSelectedImageURL() {
		return selectedImageURL;
	}

	public void setSelectedImageURL(String selectedImageURL) {
		this.selectedImageURL = selectedImageURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Menu> getSubMenu() {
		return subMenu;
	}

	public void setSubMenu(List<Menu> subMenu) {
		this.subMenu = subMenu;
	}
}
