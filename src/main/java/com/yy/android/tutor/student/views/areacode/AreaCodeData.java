package com.yy.android.tutor.student.views.areacode;

import com.edu.base.base.interfaces.MinifyDisabledObject;

/**
 * One country or region of the raw lists areacode and commonlyused (JSON fields cn, code), or a
 * letter title row (code "0"). Equality stays by identity: a commonly used entry appears again in
 * the full list.
 */
public class AreaCodeData implements Comparable<AreaCodeData>, MinifyDisabledObject {

	private String cn;
	private String code;
	private String py;

	public AreaCodeData(String cn, String code) {
		this.cn = cn;
		this.code = code;
	}

	public String getCn() {
		return cn;
	}

	public String getCode() {
		return code;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	/**
	 * By pinyin, ignoring case. A title row has no pinyin and sorts by its letter, so title "A"
	 * comes just before the names whose pinyin starts with "a".
	 */
	@Override
	public int compareTo(AreaCodeData other) {
		return sortKey().compareToIgnoreCase(other.sortKey());
	}

	private String sortKey() {
		return py != null ? py : cn;
	}
}
