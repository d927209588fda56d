package t3.utils.auth.parse;

/**
 * How a segment of a resolved name was written: a plain name, any other expression, a
 * db.getCollection("...") or db.getSiblingDB("...") call with a literal argument, or an index
 * access.
 */
public enum QueryMode {
	/**
	 * ItemHelper.isVariable compares against Identifier with ==.
	 */
	Identifier, Expression, DatabaseGetCollection, DatabaseGetSiblingOrSisterDB, MemberIndexAccess
}
