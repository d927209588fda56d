package app.utils;

/**
 * The program's features that depend on the licence. A feature marked {@code licensed} is
 * available only under a licence that grants it; the others belong to the program without one.
 */
public enum AppFeature {
	/**
	 * The second value is the licensed flag: false means always available, true means only with a
	 * valid paid or trial licence.
	 */
	COLLECTION_TAB("Collection tab", false),
	INTELLISHELL("IntelliShell", false),
	AGGREGATION_EDITOR("Aggregation Editor", false),
	GRIDFS_BUCKET_MANAGEMENT("GridFS bucket management", false),
	CONNECTION_COLORING("Connection coloring", false),
	TAB_COLORING("Tab coloring", false),
	VISUAL_QUERY_BUILDER("Visual Query Builder", true),
	SQL_QUERY("SQL Query", true),
	SQL_MIGRATION("SQL Migration", true),
	SQL_IMPORT("SQL Import", true),
	IMPORT_FROM_JSON("Import from JSON", true),
	IMPORT_FROM_ANOTHER_COLLECTION("Import from another collection", true),
	DATA_MASKING("Data Masking", true),
	COMPARE_AND_SYNC("Compare and Sync", true),
	TEAM_SHARING("Team Sharing", true),
	READ_ONLY_LOCK("Read-only connection lock", true),
	TASKS("Tasks", true),
	PYLO("Export to Python", true);

	private final String displayName;
	private final boolean licensed;

	AppFeature(String displayName, boolean licensed) {
		this.displayName = displayName;
		this.licensed = licensed;
	}

	/**
	 * The name shown to the user, as in the error of BundleInfo.requireFeature.
	 */
	public String getDisplayName() {
		return displayName;
	}

	/** Whether only a licence can grant this feature. */
	public boolean isLicensed() {
		return licensed;
	}
}
