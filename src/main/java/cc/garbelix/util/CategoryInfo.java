/*
 * Serializable bean of four values and a list of Province entries; each getter and setter only
 * reads or writes its field, with no checks and no copying.
 */
package cc.garbelix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 国家: ZoneDatabase keeps the English name in iconUrl, the region code in description and the
 * row id in sortOrder.
 */
public class CategoryInfo implements Serializable {

	private String name;

	private String iconUrl;

	private String description;

	private int sortOrder;

	/**
	 * Stays null until setItems is called, and getItems returns the very list the setter was
	 * given, so changes made through either reference are shared.
	 */
	private List<Province> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public List<Province> getItems() {
		return items;
	}

	/**
	 * Takes an ArrayList even though the field and getter use List, so a caller holding another
	 * List type must copy it into an ArrayList first.
	 */
	public void setItems(ArrayList<Province> items) {
		this.items = items;
	}
}
