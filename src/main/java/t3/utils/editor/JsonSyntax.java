package t3.utils.editor;

/**
 * The language of the code an editor shows.
 */
public enum JsonSyntax {
	/** JSON documents and queries as the shell writes them. */
	JAVA_JSON,
	/** Shell scripts. */
	MEGASHELL,
	/** Plain text. */
	NO_LANGUAGE
}
