package com.lanvebex.requirements;

import matrix.db.Context;

/** Stand-in for the host's requirements application: the schema names it uses (no context needed). */
public class ReqSchemaUtil {

	public static String getRequirementType(Context context) {
		return "Requirement";
	}

	public static String getRequirementSpecificationType(Context context) {
		return "Requirement Specification";
	}

	public static String getChapterType(Context context) {
		return "Chapter";
	}

	public static String getSpecStructureRelationship(Context context) {
		return "Specification Structure";
	}

	public static String getSubRequirementRelationship(Context context) {
		return "Sub Requirement";
	}

	public static String getDerivedRequirementRelationship(Context context) {
		return "Derived Requirement";
	}

	public static String getRequirementCategoryAttribute(Context context) {
		return "Requirement Category";
	}

	public static String getContentDataAttribute(Context context) {
		return "Content Data";
	}
}
