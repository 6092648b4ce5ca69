/*
 * Opens the named file through FileWriter without the append flag, so each construction discards
 * any earlier content.
 */
package com.matrixone.plmql;

import java.io.FileWriter;
import java.io.IOException;

import matrix.db.Context;

/** A writer onto a log file, written anew each run. */
public class CGEMatrixWriter extends FileWriter {
	public CGEMatrixWriter(Context context, String file) throws IOException {
		super(file);
	}
}
