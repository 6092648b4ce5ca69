// Stand-in for the database server's Java API: an attribute's name.
package matrix.db;

public class AttributeType {
	final String name;

	public AttributeType(String name) {
		this.name = name;
	}
}
