/*
 * Rewrites a configuration filter's semantic relations for branching. Each SR element whose
 * physicalid differs from its logicalid is re-pointed at the logicalid, and the filter expression
 * is rewritten to match. Results and messages are passed through public static fields as well as
 * the return value, so a caller reads BinaryExpression, CompiledBinaryExpression or ErrorMessage
 * right after a call. Those values are shared by every caller of the class. logErrorObjects
 * appends one tab-separated line per failed object.
 */
package com.matrixone.plmql;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

/** Converts a predefined configuration filter for branching. */
public class MigBranching {
	/**
	 * Set by the caller. When true, each re-pointed SR is logged as "SR <AppIndex>: <physicalid>
	 * -> <logicalid>".
	 */
	public static boolean TraceOn;
	public static String ErrorMessage;
	public static String WarningMessage;
	public static String BinaryExpression;
	public static String CompiledBinaryExpression;

	private static final String SR = "paths[SemanticRelation].path.";

	/**
	 * Re-points the filter's SRs from versions to their branches, the element's logicalid.
	 * @return the new SRs, each {element id, RoleSemantics, AppIndex}, or null when no SR points at a version
	 */
	public static List getNewSRObjectListAfterBranching(Context context, BusinessObjectWithSelect query,
			DataMigrationWriter writer) throws Exception {
		// The loop indexes all four lists by i up to physicalIds.size(), so entry i of each list
		// belongs to the same SR, and the other lists must be at least as long as physicalIds.
		StringList physicalIds = query.getSelectDataList(SR + "element.physicalid");
		StringList logicalIds = query.getSelectDataList(SR + "element.logicalid");
		StringList roles = query.getSelectDataList(SR + "attribute[RoleSemantics]");
		StringList appIndexes = query.getSelectDataList(SR + "attribute[AppIndex]");
		String expression = query.getSelectData("attribute[VPMCfgCoreExpression.V_Expression]");
		List<String[]> srs = new ArrayList<>();
		boolean repointed = false;
		for (int i = 0; i < physicalIds.size(); i++) {
			String physicalId = physicalIds.get(i), logicalId = logicalIds.get(i);
			// An SR without a logicalid stops the whole filter. The message is kept in
			// ErrorMessage and thrown, so nothing is returned.
			if (logicalId.isEmpty()) {
				ErrorMessage = "SR element " + physicalId + " has no logicalid";
				throw new Exception(ErrorMessage);
			}
			// Only SRs whose physicalid differs are re-pointed. Each whole-word occurrence of the
			// physicalid in the expression is replaced by the logicalid, so V1 -> B1 turns "V1 AND
			// NOT V2" into "B1 AND NOT V2".
			if (!physicalId.equals(logicalId)) {
				repointed = true;
				expression = replaceWord(expression, physicalId, logicalId);
				if (TraceOn) {
					writer.writeln("SR " + appIndexes.get(i) + ": " + physicalId + " -> " + logicalId);
				}
			}
			srs.add(new String[] { logicalId, roles.get(i), appIndexes.get(i) });
		}
		// If every SR already points at its logicalid, there is nothing to migrate, and the static
		// expression fields are not updated.
		if (!repointed) {
			return null;
		}
		BinaryExpression = expression;
		// Builds the compiled form by replacing every SR's logicalid, re-pointed or not, with its
		// AppIndex in brackets. With B1 at index 1 and B2 at index 2, "B1 AND NOT B2" becomes "[1]
		// AND NOT [2]".
		for (String[] sr : srs) {
			expression = replaceWord(expression, sr[0], "[" + sr[2] + "]");
		}
		CompiledBinaryExpression = expression;
		return srs;
	}

	private static String replaceWord(String text, String word, String replacement) {
		// Matches word as a literal between word boundaries, so B1 is replaced but the B1 inside
		// B10 is not. quoteReplacement keeps dollar signs and backslashes in the replacement
		// literal.
		return text.replaceAll("\\b" + Pattern.quote(word) + "\\b", Matcher.quoteReplacement(replacement));
	}

	/** Appends the object to the list of unmigrated objects, when there is one. */
	public static FileWriter logErrorObjects(FileWriter unmigrated, String objectId, String type, String message)
			throws IOException {
		// With no list writer, the call writes nothing. The same writer is returned either way, so
		// a caller can keep the reference.
		if (unmigrated != null) {
			unmigrated.write(objectId + "\t" + type + "\t" + message + "\n");
		}
		return unmigrated;
	}
}
