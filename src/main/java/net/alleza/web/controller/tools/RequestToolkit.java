package net.alleza.web.controller.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads request parameters that several controllers share.
 */
public class RequestToolkit {

	private RequestToolkit() {}

	/**
	 * Turns "3,5,8" into [3, 5, 8]. An absent or empty parameter gives an empty list; an entry
	 * that is not a number fails with NumberFormatException. With distinct, an id given twice is
	 * kept once.
	 */
	public static List<Long> idCsvToList(String csv, boolean distinct) {
		List<Long> ids = new ArrayList<>();
		if (csv == null || csv.trim().isEmpty()) {
			return ids;
		}
		for (String id : csv.split(",")) {
			Long value = Long.valueOf(id.trim());
			if (!distinct || !ids.contains(value)) {
				ids.add(value);
			}
		}
		return ids;
	}
}
