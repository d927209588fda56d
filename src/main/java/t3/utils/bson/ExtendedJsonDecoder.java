/*
 * Turns a node holding MongoDB extended JSON wrapper fields, such as {"$oid": ...} or
 * {"$numberLong": ...}, into a typed DocumentNode that carries the matching BSON value under the
 * node's own name. decodeValue is the entry point and calls each private decoder in turn,
 * returning the first non-null result. Each decoder checks the child count and the names and value
 * types of the children, and returns null when the shape does not fit so the next one can try. Of
 * the decoders, only decodeNumberInt and decodeBinary throw JsonParseException2, when the shape
 * fits but the content cannot be parsed; the long, decimal, ObjectId and date decoders return null
 * instead.
 */
package t3.utils.bson;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import utils.document.FieldType;
import utils.document.DocumentNode;
import utils.document.ContainerNode;
import t3.utils.json.DocumentConverter;
import t3.utils.json.JsonParseException2;
import t3.utils.parse.DateParser;

public class ExtendedJsonDecoder {
	
	private ExtendedJsonDecoder() {}
	
	/**
	 * @param node the node which represents the one entry MongoDB extended JSON value
	 * @return the decoded value, or null if the node is no known extended JSON value
	 * @throws JsonParseException2 if a recognized field has an invalid value
	 */
	static DocumentNode decodeValue(ContainerNode node) throws JsonParseException2 {
		// No two decoders accept the same shape: single-child forms use distinct keys, and the
		// two-child forms need $binary+$type, $regex+$options, $ref+$id or $code+$scope. The order
		// therefore only decides which checks run first.
		DocumentNode value = decodeObjectId(node);
		if(value != null) {
			return value;
		}
		
		value = decodeNumberInt(node);
		if(value != null) {
			return value;
		}
		
		value = decodeNumberLong(node);
		if(value != null) {
			return value;
		}
		
		value = decodeNumberDecimal(node);
		if(value != null) {
			return value;
		}
		
		value = decodeDate(node);
		if(value != null) {
			return value;
		}
		
		value = decodeBinary(node);
		if(value != null) {
			return value;
		}

		value = decodeTimestamp(node);
		if(value != null) {
			return value;
		}
		
		value = decodeRegex(node);
		if(value != null) {
			return value;
		}
		
		value = decodeDbRef(node);
		if(value != null) {
			return value;
		}
		
		value = decodeCode(node);
		if(value != null) {
			return value;
		}
		
		value = decodeCodeWithScope(node);
		if(value != null) {
			return value;
		}
		
		value = decodeMinKey(node);
		if(value != null) {
			return value;
		}
		
		value = decodeMaxKey(node);
		if(value != null) {
			return value;
		}
		
		value = decodeUndefined(node);
		if(value != null) {
			return value;
		}
		
		// decodeSymbol comes last, so its null is the overall "not an extended JSON value" result.
		return decodeSymbol(node);
	}
	
	
	/** A binary subtype in hex, from -80 to ff: the user subtypes 80 to ff are negative bytes. */
	private static byte parseSubType(String subTypeString) {
		int parsedSubType = Integer.parseInt(subTypeString, 16);
		// Radix-16 parsing accepts a sign, so the allowed span is -128 to 255, and the byte cast
		// folds 128..255 onto negatives. For example, "ff" is 255 and becomes -1 and "80" becomes
		// -128, while "100" (256) or "-81" (-129) throw.
		if(parsedSubType < Byte.MIN_VALUE || parsedSubType > 0xFF) {
			throw new NumberFormatException();
		}
		return (byte) parsedSubType;
	}

	/**
	 * Accepts {"$date": string}, parsed by DateParser, or {"$date": number}, read as milliseconds
	 * since the epoch. A string the parser rejects (null instant) or any other value type yields
	 * null.
	 */
	private static DocumentNode decodeDate(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$date") == null) {
			return null;
		}
		if(node.getChild("$date").getValue() instanceof String) {
			String dateString = (String) node.getChild("$date").getValue();
			Instant instant = DateParser.parseInstant(dateString);
			if(instant != null) {
				return new DocumentNode(node.getName(), FieldType.DATE, Date.from(instant));
			}
		} else if(node.getChild("$date").getValue() instanceof Number) {
			// longValue drops any fraction, so 1.9 becomes 1 millisecond.
			Number number = (Number) node.getChild("$date").getValue();
			return new DocumentNode(node.getName(), FieldType.DATE, new Date(number.longValue()));
		}
		return null;
	}
	
	
	/**
	 * Accepts the one-child form {"$regularExpression": {"pattern", "options"}} and the two-child
	 * form {"$regex", "$options"}, both with string values.
	 */
	private static DocumentNode decodeRegex(ContainerNode node) {
		String pattern;
		String options;
		if(node.getChildren().size() == 1) {
			String fieldName = "$regularExpression";
			// instanceof also covers a missing child, since null is never an instance.
			if(!(node.getChild(fieldName) instanceof ContainerNode)) {
				return null;
			}
			ContainerNode regularExpression = (ContainerNode) node.getChild(fieldName);
			String patternFieldName = "pattern";
			String optionsFieldName = "options";
			// Extra children inside the $regularExpression container are not checked; only pattern
			// and options must be present strings.
			if (regularExpression.getChild(patternFieldName) != null && regularExpression.getChild(patternFieldName).getValue() instanceof String && regularExpression.getChild(optionsFieldName) != null && regularExpression.getChild(optionsFieldName).getValue() instanceof String) {
				pattern = ((String) regularExpression.getChild(patternFieldName).getValue());
				options = ((String) regularExpression.getChild(optionsFieldName).getValue());
				return new DocumentNode(node.getName(), FieldType.REGEX, new BsonRegularExpression(pattern, options));
			}
		} else if(node.getChildren().size() == 2) {
			String patternFieldName = "$regex";
			String optionsFieldName = "$options";
			if(node.getChild(patternFieldName) == null || !(node.getChild(patternFieldName).getValue() instanceof String) || node.getChild(optionsFieldName) == null || !(node.getChild(optionsFieldName).getValue() instanceof String)) {
				return null;
			}
			pattern = ((String) node.getChild(patternFieldName).getValue());
			options = ((String) node.getChild(optionsFieldName).getValue());
			return new DocumentNode(node.getName(), FieldType.REGEX, new BsonRegularExpression(pattern, options));
		} else { // size != 1 or 2
			return null;
		}
		// Reached only when the one-child form is a container whose pattern or options are missing
		// or not strings.
		return null;
	}
	
	
	/**
	 * Requires {"$timestamp": {"t": n, "i": n}} with exactly those two numeric inner children.
	 */
	private static DocumentNode decodeTimestamp(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$timestamp") == null) {
			return null;
		}
		if(!(node.getChild("$timestamp") instanceof ContainerNode)) {
			return null;
		}
		ContainerNode timestamp = (ContainerNode) node.getChild("$timestamp");
		if(timestamp.getChildren().size() != 2) {
			return null;
		}
		if(timestamp.getChild("t") == null || timestamp.getChild("i") == null) {
			return null;
		}
		if(timestamp.getChild("t").getValue() instanceof Number && timestamp.getChild("i").getValue() instanceof Number) {
			Number t = (Number) timestamp.getChild("t").getValue();
			Number i = (Number) timestamp.getChild("i").getValue();
			// Both numbers are narrowed with intValue, so a Long such as 4294967295 keeps its low
			// 32 bits and becomes -1.
			return new DocumentNode(node.getName(), FieldType.TIMESTAMP, new BsonTimestamp(t.intValue(), i.intValue()));
		}
		return null;
	}
	
	
	/**
	 * Handles only the one-child {"$code": string} form; the form with $scope is left to
	 * decodeCodeWithScope.
	 */
	private static DocumentNode decodeCode(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$code") == null) {
			return null;
		}
		if(!(node.getChild("$code").getValue() instanceof String)) {
			return null;
		}
		String code = (String) node.getChild("$code").getValue();
		return new DocumentNode(node.getName(), FieldType.CODE, new org.bson.types.Code(code));
	}
	
	
	private static DocumentNode decodeCodeWithScope(ContainerNode node) {
		if(node.getChildren().size() != 2) {
			return null;
		}
		if(node.getChild("$code") == null || node.getChild("$scope") == null) {
			return null;
		}
		if(!(node.getChild("$code").getValue() instanceof String)) {
			return null;
		}
		if(!(node.getChild("$scope") instanceof ContainerNode)) {
			return null;
		}
		String code = (String) node.getChild("$code").getValue();
		// $scope must be a container; it is converted into an org.bson Document for the
		// CodeWithScope.
		Document scope = DocumentConverter.toDocument((ContainerNode) node.getChild("$scope"));
		return new DocumentNode(node.getName(), FieldType.CODE_WITH_SCOPE, new org.bson.types.CodeWithScope(code, scope));
	}
	
	
	private static DocumentNode decodeNumberInt(ContainerNode node) throws JsonParseException2 {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$numberInt") == null) {
			return null;
		}
		if(!(node.getChild("$numberInt").getValue() instanceof String)) {
			return null;
		}
		String value = (String) node.getChild("$numberInt").getValue();
		Integer numberInt = null;
		// Unlike the long and decimal decoders, a bad string here is an error rather than a
		// non-match: "2147483648" overflows int and "12.5" is not an integer, so both throw.
		try {
			numberInt = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new JsonParseException2("$numberInt field value is not valid.", 0, 0, 0);
		}
		return new DocumentNode(node.getName(), FieldType.NUMBER_INT, numberInt);
	}
	
	
	private static DocumentNode decodeNumberDecimal(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$numberDecimal") == null) {
			return null;
		}
		if(!(node.getChild("$numberDecimal").getValue() instanceof String)) {
			return null;
		}
		String value = (String) node.getChild("$numberDecimal").getValue();
		try {
			// Decimal128.parse throws NumberFormatException for text it cannot read; that becomes
			// null so decodeValue moves on.
			Decimal128 numberDecimal = Decimal128.parse(value);
			return new DocumentNode(node.getName(), FieldType.NUMBER_DECIMAL, numberDecimal);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	
	private static DocumentNode decodeNumberLong(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$numberLong") == null) {
			return null;
		}
		if(!(node.getChild("$numberLong").getValue() instanceof String)) {
			return null;
		}
		String value = (String) node.getChild("$numberLong").getValue();
		try {
			// For example, "9223372036854775808" exceeds Long.MAX_VALUE and yields null instead of
			// an exception.
			Long numberLong = Long.parseLong(value);
			return new DocumentNode(node.getName(), FieldType.NUMBER_LONG, numberLong);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	
	private static DocumentNode decodeObjectId(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$oid") == null) {
			return null;
		}
		if(!(node.getChild("$oid").getValue() instanceof String)) {
			return null;
		}
		String value = (String) node.getChild("$oid").getValue();
		try {
			// ObjectId needs a 24-character hex string and throws IllegalArgumentException
			// otherwise, which turns into null.
			ObjectId objectId = new ObjectId(value);
			return new DocumentNode(node.getName(), FieldType.OBJECT_ID, objectId);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	
	private static DocumentNode decodeBinary(ContainerNode node) throws JsonParseException2 {
		// One-child form: {"$binary": {"base64": string, "subType": hex string}} with exactly
		// those two inner children.
		if(node.getChildren().size() == 1) {
			if(!(node.getChild("$binary") instanceof ContainerNode)) {
				return null;
			}
			ContainerNode binaryNode = ((ContainerNode) node.getChild("$binary"));
			if(binaryNode.getChildren().size() != 2) {
				return null;
			}
			if(binaryNode.getChild("base64") == null || !(binaryNode.getChild("base64").getValue() instanceof String)) {
				return null;
			}
			if(binaryNode.getChild("subType") == null || !(binaryNode.getChild("subType").getValue() instanceof String)) {
				return null;
			}
			String base64 = (String) binaryNode.getChild("base64").getValue();
			byte[] bytes;
			try {
				// A base64 failure throws here; this form has no hex fallback.
				bytes = Base64.getDecoder().decode(base64);
			} catch (Exception e) {
				throw new JsonParseException2("base64 field under $binary field is not valid.", 0, 0, 0);
			}
			String subTypeString = (String) binaryNode.getChild("subType").getValue();
			byte subType;
			try {
				subType = parseSubType(subTypeString);
			} catch (NumberFormatException e) {
				throw new JsonParseException2("$type field value is not valid.", 0, 0, 0);
			}
			return new DocumentNode(node.getName(), FieldType.BINARY, new Binary(subType, bytes));
		}
		// Two-child form: {"$binary": string, "$type": hex string}.
		if(node.getChildren().size() == 2) {
			if (node.getChild("$binary") == null || !(node.getChild("$binary").getValue() instanceof String)) {
				return null;
			}
			String base64;
			base64 = (String) node.getChild("$binary").getValue();
			if (node.getChild("$type") == null || !(node.getChild("$type").getValue() instanceof String)) {
				return null;
			}
			byte[] bytes;
			try {
				// Base64 is tried first, so a string valid in both encodings, such as "0A1B", is
				// read as base64 (three bytes) rather than hex (two bytes). Only text that base64
				// rejects reaches the Guava base16 decoder, which expects upper-case hex digits.
				bytes = Base64.getDecoder().decode(base64);
			} catch(Exception e) {
				// If decoding is failed, try using base16 instead
				try {
					bytes = BaseEncoding.base16().decode(base64);
				} catch (Exception ex) {
					throw new JsonParseException2("$binary field value is not valid.", 0, 0, 0);
				}
			}
			String subTypeString = (String) node.getChild("$type").getValue();
			byte subType;
			try {
				subType = parseSubType(subTypeString);
			} catch (NumberFormatException e) {
				throw new JsonParseException2("$type field value is not valid.", 0, 0, 0);
			}
			return new DocumentNode(node.getName(), FieldType.BINARY, new Binary(subType, bytes));
		} else {
			return null;
		}
	}
	
	
	private static DocumentNode decodeDbRef(ContainerNode node) {
		// Accepts {"$ref": string, "$id": any} with an optional third child; the value of $id is
		// passed through unconverted.
		if(node.getChildren().size() != 2 && node.getChildren().size() != 3) {
			return null;
		}
		if(node.getChild("$ref") == null || node.getChild("$id") == null) {
			return null;
		}
		if(!(node.getChild("$ref").getValue() instanceof String)) {
			return null;
		}
		String ref = (String) node.getChild("$ref").getValue();
		Object id = node.getChild("$id").getValue();
		DBRef dbRef;
		// When the third child is not a string $db, it is ignored and the two-argument DBRef is
		// built.
		if(node.getChild("$db") != null && node.getChild("$db").getValue() instanceof String) {
			// $db is optional
			String db = (String) node.getChild("$db").getValue();
			dbRef = new DBRef(db, ref, id);
		} else {
			dbRef = new DBRef(ref, id);
		}
		return new DocumentNode(node.getName(), FieldType.DBREF, dbRef);
	}
	
	
	private static DocumentNode decodeMinKey(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$minKey") == null) {
			return null;
		}
		// Only an Integer 1 matches. A value the parser produced as another Number type, such as a
		// Long, or any other integer gives null.
		if(!(node.getChild("$minKey").getValue() instanceof Integer)) {
			return null;
		}
		Integer value = (Integer) node.getChild("$minKey").getValue();
		if(value != null && value != 1) {
			return null;
		}
		return new DocumentNode(node.getName(), FieldType.MIN_KEY, new MinKey());
	}
	
	
	private static DocumentNode decodeMaxKey(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$maxKey") == null) {
			return null;
		}
		// Same rule as decodeMinKey: the value must be the Integer 1.
		if(!(node.getChild("$maxKey").getValue() instanceof Integer)) {
			return null;
		}
		Integer value = (Integer) node.getChild("$maxKey").getValue();
		if(value != null && value != 1) {
			return null;
		}
		return new DocumentNode(node.getName(), FieldType.MAX_KEY, new MaxKey());
	}
	
	
	private static DocumentNode decodeUndefined(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$undefined") == null) {
			return null;
		}
		if(!(node.getChild("$undefined").getValue() instanceof Boolean)) {
			return null;
		}
		// {"$undefined": true} matches; false gives null, just like an unknown shape.
		if((boolean) node.getChild("$undefined").getValue()) {
			return new DocumentNode(node.getName(), FieldType.UNDEFINED, new BsonUndefined());
		}
		return null;
	}
	
	
	private static DocumentNode decodeSymbol(ContainerNode node) {
		if(node.getChildren().size() != 1) {
			return null;
		}
		if(node.getChild("$symbol") == null) {
			return null;
		}
		if(!(node.getChild("$symbol").getValue() instanceof String)) {
			return null;
		}
		String value = (String) node.getChild("$symbol").getValue();
		return new DocumentNode(node.getName(), FieldType.SYMBOL, new Symbol(value));
	}
}
