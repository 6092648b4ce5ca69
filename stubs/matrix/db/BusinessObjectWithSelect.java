// Stand-in for the database server's Java API: an object with the values of its selects.
package matrix.db;

import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect extends BusinessObject {
	private final Map<String, StringList> values;

	BusinessObjectWithSelect(String id, Map<String, StringList> values) {
		super(id);
		this.values = values;
	}

	public String getSelectData(String select) {
		StringList list = getSelectDataList(select);
		return list.isEmpty() ? "" : list.get(0);
	}

	public StringList getSelectDataList(String select) {
		return values.get(select);
	}
}
