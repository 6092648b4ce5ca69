// Stand-in for the database server's Java API: objects read with their selects.
package matrix.db;

public class BusinessObjectWithSelectList extends java.util.ArrayList<BusinessObjectWithSelect> {
}
