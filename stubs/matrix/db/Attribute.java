// Stand-in for the database server's Java API: an attribute and its value.
package matrix.db;

public class Attribute {
	final AttributeType type;
	final String value;

	public Attribute(AttributeType type, String value) {
		this.type = type;
		this.value = value;
	}
}
