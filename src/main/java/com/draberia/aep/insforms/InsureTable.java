package com.draberia.aep.insforms;

import java.util.List;

/**
 * The field table of the insure-options dialog, parsed by fastjson from the insure_table.txt
 * asset: {"table":[{"key","name","type","items","values","row":[{"key","name","value"}]}]}.
 */
public class InsureTable {

	/**
	 * Stays null when the asset has no "table" key, since fastjson leaves absent fields unset.
	 */
	public List<Row> table;

	/**
	 * One field: type is "text", "spinner", "spinner_text" or "date"; a spinner takes its entries
	 * from the child rows, or else from the string-array resources named by items and values.
	 */
	public static class Row {
		public String key;
		public String name;
		public String type;
		public String items;
		public String values;
		public String value;
		/**
		 * These are the child rows of a spinner field. This is null when the field has none, and
		 * then the items and values resources are used.
		 */
		public List<Row> row;

		public String getKey() {
			return key;
		}

		public String getType() {
			return type;
		}
	}
}
