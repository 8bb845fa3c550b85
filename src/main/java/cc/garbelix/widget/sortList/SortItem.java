/*
 * Serializable data holder for one row of the sorted list. SortItemComparator orders items by
 * catalog, and SortListAdapter reads catalog to group rows under headers, and title and iconUrl to
 * fill each row.
 */
package cc.garbelix.widget.sortList;

import java.io.Serializable;

public class SortItem implements Serializable{

	//用于比较字符ASCII编码
	private String catalog;
	//显示在list中的标题
	private String title;
	//item的副标题
	private String subtitle;

	//item的描述
	private String description;

	/**
	 * Null or empty makes SortListAdapter hide the row's icon; otherwise it is parsed as a Uri and
	 * loaded into the row.
	 */
	private String iconUrl;

	private int id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
