// Stand-in for the database server's Java API: a list of attributes.
package matrix.db;

public class AttributeList extends java.util.ArrayList<Attribute> {
	public void addElement(Attribute attribute) {
		add(attribute);
	}
}
