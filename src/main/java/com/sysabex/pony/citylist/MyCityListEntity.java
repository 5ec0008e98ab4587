/*
 * Holds a city list whose entries carry a name, pinyin, and latitude and longitude as strings; the
 * list getter substitutes an empty list when none was set.
 */
package com.sysabex.pony.citylist;

import java.util.ArrayList;
import java.util.List;

public class MyCityListEntity {

	private List<MyCityEntity> cities;

	/**
	 * 避免有哪天空指针啦
	 */
	public List<MyCityEntity> getCities() {
		// The empty list is new and not stored, so anything added to it is lost.
		if (cities == null) {
			return new ArrayList<>();
		}
		return cities;
	}

	public static class MyCityEntity{
		private String name;
		private String pinyin;
		private String latitude;
		private String longitude;

		public String getName() {
			return name;
		}

		public String getPinyin() {
			return pinyin;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}
	}

}
