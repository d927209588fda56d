/*
 * Supplies field-name completions inside an aggregation pipeline stage. The pipeline supplier
 * yields a Pair of the edited stage's offset and the stage list. Field names are the top-level
 * keys of the bodies of enabled non-$match stages before that offset, counting from the last
 * enabled $group onwards. Strict completion clears the incoming items when a $group precedes the
 * stage. Loose completion adds the collection sample's fields when no $group precedes, and every
 * name again as a $-prefixed field reference. Maps are merged per key, with "" holding top-level
 * names.
 */
package t3.utils.auth.parse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.gui.aggregation.pipeline.PipelineStage;
import app.utils.SqlTypeHolder;
import utils.document.DocumentRoot;
import t3.utils.bson.Content;

public class PipelineFieldCompleter extends MongoCompletionProvider {
	private final Supplier pipelineSupplier;
	private final Supplier databaseNameSupplier;
	private final Supplier collectionNameSupplier;

	public PipelineFieldCompleter(final Supplier pipelineSupplier, Supplier databaseNameSupplier, Supplier collectionNameSupplier) {
		this.pipelineSupplier = pipelineSupplier;
		this.databaseNameSupplier = databaseNameSupplier;
		this.collectionNameSupplier = collectionNameSupplier;
	}

	@Override
	protected void extendMap(final Map items, final NameComponent completionName, final ItemHelper helper, final CursorContext kind) {
		// The supplier is called twice in this method, once here and once for the group check.
		final Map precedingDocuments = collectFieldNames(getPrecedingDocuments((Pair) pipelineSupplier.get()));

		if(hasGroupStage((Pair) pipelineSupplier.get())) {
			// A $group outputs only its own keys, so fields from before it no longer exist.
			items.clear();
		}

		mergeInto(items, precedingDocuments);
	}

	@Override
	protected void extendMapLoose(final Map items, final NameComponent completionName, final ItemHelper helper, final CursorContext kind) {
		final Pair pipeline = (Pair) pipelineSupplier.get();

		if(!hasGroupStage(pipeline)) {
			// Uses the flattened sample of the collection named by the suppliers.
			final Map sampleDocuments = TabItem.flatten(getSchema().getCollectionSample((String) databaseNameSupplier.get(), (String) collectionNameSupplier.get()));

			mergeInto(items, sampleDocuments);
			mergeInto(items, prefixWithDollar(sampleDocuments));
		}

		final Map precedingDocuments = collectFieldNames(getPrecedingDocuments(pipeline));

		mergeInto(items, precedingDocuments);
		mergeInto(items, prefixWithDollar(precedingDocuments));
	}

	private static boolean hasGroupStage(final Pair pipeline) {
		final Integer offset = (Integer) pipeline.getFirst();

		// An offset that is null or below 1 means no stage precedes the edited one.
		if(offset == null || offset < 1) {
			return false;
		} else {
			final List stages = (List) pipeline.getSecond();

			// Only stages before the offset count, and a disabled $group is ignored.
			return stages.subList(0, offset).stream().anyMatch((s) -> {
				return "$group".equals(((PipelineStage) s).getOperator()) && ((PipelineStage) s).isEnabled();
			});
		}
	}

	private static List getPrecedingDocuments(final Pair pipeline) {
		final List roots = new ArrayList();
		final int offset = (int) pipeline.getFirst();
		final List stages = (List) pipeline.getSecond();
		final Content parser = new Content();

		for(int i = 0; i < offset; ++i) {
			final PipelineStage stage = (PipelineStage) stages.get(i);

			// $match filters documents without reshaping them, so its filter keys are not output
			// fields.
			if(stage.isEnabled() && !"$match".equals(stage.getOperator())) {
				try {
					final DocumentRoot root = parser.parse(stage.getBody(), false);

					if("$group".equals(stage.getOperator())) {
						// Keeps only the shapes from the latest $group on; for example, [$project,
						// $group, $addFields] yields the bodies of $group and $addFields.
						roots.clear();
					}

					roots.add(root);
				} catch(Exception ignored) {
					// stages whose body can't be parsed are skipped
				}
			}
		}

		return roots;
	}

	/**
	 * Collects only the top-level child names, deduplicated in a set and sorted, as field-key
	 * items under the single key "".
	 */
	private static Map collectFieldNames(final List docs) {
		final Set fieldNames = new HashSet();

		for(Object o : docs) {
			DocumentRoot doc = (DocumentRoot) o;
			doc.getChildren().forEach((f) -> {
				fieldNames.add(((utils.document.DocumentNode) f).getName());
			});
		}

		final List keys = (List) fieldNames.stream().sorted().map((t) -> {
			return new SqlTypeHolder((String) t, "field-key");
		}).collect(Collectors.toList());

		return Collections.singletonMap("", keys);
	}

	/**
	 * For each key, appends the src items after the dest items and removes duplicates by equals,
	 * keeping the first occurrence. dest must be mutable; the singleton maps are only ever passed
	 * as src.
	 */
	private static void mergeInto(final Map dest, final Map src) {
		for(Object o : src.entrySet()) {
			Map.Entry entry = (Map.Entry) o;

			String destKey = (String) entry.getKey();
			List srcValue = new ArrayList((Collection) entry.getValue());

			if(!dest.containsKey(destKey)) {
				dest.put(destKey, new ArrayList());
			}

			List destValue = (List) dest.get(destKey);
			List resultList = new ArrayList(srcValue.size() + destValue.size());
			resultList.addAll(destValue);
			resultList.addAll(srcValue);
			dest.put(destKey, resultList.stream().distinct().collect(Collectors.toList()));
		}

	}

	/**
	 * Items under "" become "$name" field-reference items that keep the original suppliers. Other
	 * keys are prefixed with "$" and keep their lists unchanged; for example, "" [a] becomes ""
	 * [$a].
	 */
	private static Map prefixWithDollar(final Map src) {
		final Map m = new HashMap();

		for(Object o : src.entrySet()) {
			Map.Entry entry = (Map.Entry) o;

			String key = (String) entry.getKey();
			final List val = (List) entry.getValue();

			if(key.equals("")) {
				final List result = new ArrayList();

				for(Object value : val) {
					SqlTypeHolder h = (SqlTypeHolder) value;
					result.add(new SqlTypeHolder("$" + h.getName(), "field-reference", h.getValueSupplier(), h.getStyledValueSupplier()));
				}

				m.put(key, result);
			} else {
				m.put("$" + key, val);
			}
		}

		return m;
	}
}
