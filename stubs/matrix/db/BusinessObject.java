// Stand-in for the database server's Java API: an object of the Context's database.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
	private final String id;

	BusinessObject(String id) {
		this.id = id;
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects) throws MatrixException {
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String id : ids) {
			Map<String, StringList> object = context.object(id), values = new HashMap<>();
			for (String select : selects) {
				StringList value = new StringList();
				if (select.equals("id")) {
					value.add(id);
				} else {
					// Selects other than id are looked up as literal keys of the file in this
					// stub, whereas the database server evaluates each select as an expression on
					// the object.
					value.addAll(object.getOrDefault(select, new StringList()));
				}
				values.put(select, value);
			}
			list.add(new BusinessObjectWithSelect(id, values));
		}
		return list;
	}

	public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
		for (Attribute attribute : attributes) {
			StringList value = Context.values(context.object(id), "attribute[" + attribute.type.name + "]");
			value.clear();
			value.add(attribute.value);
		}
	}

	/** Deletes every path of the type from this object. */
	public void deletePaths(Context context, String type) throws MatrixException {
		context.object(id).keySet().removeIf(select -> select.startsWith("paths[" + type + "]"));
	}

	/** Adds a path of the type to the object whose physicalid is elementPhysicalId. */
	public void addPath(Context context, String type, String elementPhysicalId, AttributeList attributes)
			throws MatrixException {
		StringList none = new StringList();
		for (Map<String, StringList> element : context.objects.values()) {
			if (element.getOrDefault("physicalid", none).contains(elementPhysicalId)) {
				Map<String, StringList> object = context.object(id);
				String path = "paths[" + type + "].path.";
				Context.values(object, path + "element.physicalid").add(elementPhysicalId);
				Context.values(object, path + "element.logicalid").add(String.join("", element.getOrDefault("logicalid", none)));
				for (Attribute attribute : attributes) {
					Context.values(object, path + "attribute[" + attribute.type.name + "]").add(attribute.value);
				}
				return;
			}
		}
		throw new MatrixException("No object with physicalid " + elementPhysicalId);
	}
}
