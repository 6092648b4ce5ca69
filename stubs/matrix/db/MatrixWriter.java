// Stand-in for the database server's Java API: a writer onto the server's console, standard output.
package matrix.db;

import java.io.PrintWriter;

public class MatrixWriter extends PrintWriter {
	public MatrixWriter(Context context) {
		super(System.out);
	}

	@Override
	public void close() {
		flush();
	}
}
