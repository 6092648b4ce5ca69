// Stand-in for the database server: a session on a text file of lines "object id<TAB>select<TAB>value";
// lines repeating an id and select make a list of values.
package matrix.db;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Context {
	private final Path database;
	Map<String, Map<String, StringList>> objects;
	private boolean active;

	public Context(String database) {
		this.database = Paths.get(database);
	}

	/**
	 * The update, history and wait arguments are ignored in this stub, which only loads the whole
	 * file, whereas the database server starts a read or update transaction as update asks.
	 */
	public void start(boolean update, boolean history, boolean wait) throws MatrixException {
		objects = new LinkedHashMap<>();
		try {
			for (String line : Files.readAllLines(database, StandardCharsets.UTF_8)) {
				String[] field = line.split("\t", 3);
				if (field.length == 3) {
					values(objects.computeIfAbsent(field[0], id -> new LinkedHashMap<>()), field[1]).add(field[2]);
				}
			}
		} catch (IOException e) {
			throw new MatrixException(e.toString());
		}
		active = true;
	}

	public boolean isTransactionActive() {
		return active;
	}

	public void commit() throws MatrixException {
		StringBuilder text = new StringBuilder();
		objects.forEach((id, selects) -> selects.forEach((select, values) -> values
				.forEach(value -> text.append(id + "\t" + select + "\t" + value + "\n"))));
		try {
			Files.write(database, text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new MatrixException(e.toString());
		}
		active = false;
	}

	public void abort() {
		active = false;
	}

	Map<String, StringList> object(String id) throws MatrixException {
		Map<String, StringList> object = objects.get(id);
		if (object == null) {
			throw new MatrixException("No object " + id);
		}
		return object;
	}

	static StringList values(Map<String, StringList> object, String select) {
		return object.computeIfAbsent(select, s -> new StringList());
	}
}
