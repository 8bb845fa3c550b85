/*
 * A Serializable province record: name, numeric id, area code, short name, and the list of cities,
 * each a LabeledKeyValue. AreaXmlHandler fills in the name, code, short name and an empty city
 * list, then appends cities as it parses them; it does not set id.
 */
package cc.garbelix.util;

import java.io.Serializable;
import java.util.List;

/**
 * 省区划
 *
 */
public class Province implements Serializable{

	private String name;
	
	private int id;
	
	/**
	 * 地区代码
	 */
	private String code;
	
	/**
	 * 短名字
	 */
	private String shortName;
	
	private List<LabeledKeyValue> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public List<LabeledKeyValue> getCities() {
		return cities;
	}

	public void setCities(List<LabeledKeyValue> cities) {
		this.cities = cities;
	}
	
}
