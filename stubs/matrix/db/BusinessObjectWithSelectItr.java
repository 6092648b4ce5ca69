// Stand-in for the database server's Java API: walks a BusinessObjectWithSelectList.
package matrix.db;

import java.util.Iterator;

public class BusinessObjectWithSelectItr {
	private final Iterator<BusinessObjectWithSelect> objects;
	private BusinessObjectWithSelect current;

	public BusinessObjectWithSelectItr(BusinessObjectWithSelectList list) {
		objects = list.iterator();
	}

	public boolean next() {
		boolean more = objects.hasNext();
		current = more ? objects.next() : null;
		return more;
	}

	public BusinessObjectWithSelect obj() {
		return current;
	}
}
