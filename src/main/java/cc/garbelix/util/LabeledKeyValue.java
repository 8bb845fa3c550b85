package cc.garbelix.util;

import java.io.Serializable;

/**
 * 城市: key is the Chinese name, value the English name, label the region code.
 */
public class LabeledKeyValue implements Serializable {

	private String key;

	private String value;

	private String label;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
