// Stand-in for the database server's Java API: an error the database reports.
package matrix.util;

public class MatrixException extends Exception {
	public MatrixException(String message) {
		super(message);
	}
}
