/*
 * Replaces an object's semantic relations in two steps: DeleteSRs removes every SemanticRelation
 * path, then CreateSRs adds one path per entry, each with its RoleSemantics and AppIndex
 * attributes. The entries have the shape that MigBranching.getNewSRObjectListAfterBranching
 * returns, whose first element is the logicalid, passed here as the element id.
 */
package com.matrixone.plmql;

import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

/** Replaces the semantic relations (SRs) of an object. */
public class SemanticRelationMigration {
	public static void DeleteSRs(Context context, BusinessObject object) throws MatrixException {
		object.deletePaths(context, "SemanticRelation");
	}

	/** Adds an SR per entry of srs, each {element physicalid, RoleSemantics, AppIndex}. */
	public static void CreateSRs(Context context, BusinessObject object, List srs) throws MatrixException {
		for (Object entry : srs) {
			// Each entry must be a String array of at least three items; anything else fails with
			// a ClassCastException or an ArrayIndexOutOfBoundsException.
			String[] sr = (String[]) entry;
			AttributeList attributes = new AttributeList();
			attributes.addElement(new Attribute(new AttributeType("RoleSemantics"), sr[1]));
			attributes.addElement(new Attribute(new AttributeType("AppIndex"), sr[2]));
			object.addPath(context, "SemanticRelation", sr[0], attributes);
		}
	}
}
