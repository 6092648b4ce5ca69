/*
 * Wraps a Writer and flushes after every write, so the log holds all text up to the last call.
 * writeln appends a newline, and write(Exception) logs only the exception's toString as one line.
 */
package com.matrixone.plmql;

import java.io.IOException;
import java.io.Writer;

/** The migration log: each write reaches its output at once. */
public class DataMigrationWriter {
	private final Writer out;

	public DataMigrationWriter(Writer out) {
		this.out = out;
	}

	public void write(String text) throws IOException {
		out.write(text);
		out.flush();
	}

	public void writeln(String line) throws IOException {
		write(line + "\n");
	}

	public void write(Exception e) throws IOException {
		writeln(e.toString());
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
