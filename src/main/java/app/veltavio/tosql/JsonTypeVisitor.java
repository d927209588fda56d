package app.veltavio.tosql;

/** Visits the kinds of SQL column type that JSON values are stored in. */
interface JsonTypeVisitor {
	Object visitText();

	Object visitBoolean();

	Object visitBinary();

	Object visitShortBinary();

	Object visitTimestamp();

	Object visitDouble();

	Object visitInteger();

	Object visitBigint();

	Object visitJson();
}
