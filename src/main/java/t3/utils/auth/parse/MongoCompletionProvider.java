/*
 * Computes code-completion proposals for a MongoDB shell script at a cursor offset by merging two
 * sources: grammar-based proposals and proposals from a TypeScript completion service.
 * computeCompletionProposals delegates to computeWithTypeScript. That method runs
 * computeParserProposals, in the background for large scripts, and hands the parser's prefix to
 * the TypeScript service through a SettableFuture. Parser proposals come from resolving the dotted
 * name under the cursor, via resolveReference, against the schema tab, the settings' field map and
 * the static CompletionData tables. They are filtered by shell kind and server version and turned
 * into CompletionItems by buildItem, optionally through chained ProposalTransforms that prefix or
 * quote the inserted text. The connection, schema, settings and supplier fields are shared mutable
 * state set through the setters before completion is requested.
 */
package t3.utils.auth.parse;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ConsoleErrorListener;
import org.antlr.v4.runtime.Token;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.utils.BundleInfo;
import app.utils.DiagnosticFiles;
import app.utils.SqlTypeHolder;
import app.utils.BackgroundTasks;
import t3.utils.connman.version.ServerVersion;
import app.utils.grammar.ArgumentsContext;
import app.utils.grammar.ParametersContext;
import t3.utils.mongojs.shell.LegacyShellWindow;
import t3.utils.mongojs.shell.ShellTab;
import t3.utils.mongojs.shell.ShellWindow;
import t3.utils.shellconfig.ShellKind;
import t3.utils.ui.StyledStrings;

/**
 * Provides completion proposals for MongoDB editors.
 * Combines an ANTLR-based parser with a TypeScript engine.
 */
public class MongoCompletionProvider {

	/**
	 * Server version used to drop proposals outside their min/max version range; when null, only
	 * the shell-kind check applies.
	 */
	private ServerVersion connection;
	/**
	 * Source of database, collection and field names; addDatabaseProposals reads it without a null
	 * check, so it must be set before keyword completion runs.
	 */
	private TabItem schema;
	/**
	 * Shell tab whose runtime class (ShellWindow or LegacyShellWindow) selects which version
	 * columns and shell kind are used for filtering; it also supplies the field map passed to the
	 * resolvers.
	 */
	private ShellTab settings;
	private TypeScriptCompletionService tsCompletionService;
	/**
	 * Supplies extra definition holders that are appended to the defaults, and also consulted when
	 * deciding whether a token is a keyword.
	 */
	private Supplier extraProposalSupplier;
	/**
	 * Holds the background parse of a large script; starts as an unset future until
	 * computeWithTypeScript replaces it.
	 */
	private ListenableFuture pendingFuture;

	/**
	 * Creates a provider with no shell tab, so no field map, no version filtering and no
	 * shell-kind filtering apply until setSettings or setConnection is called.
	 */
	public MongoCompletionProvider() {
		this(null);
	}
	
	public MongoCompletionProvider(ShellTab settings) {
		this.settings = settings;
		this.tsCompletionService = new TypeScriptCompletionService();
		this.pendingFuture = SettableFuture.create();
		this.extraProposalSupplier = null;
		// The connection is taken from the tab only at construction; a later setSettings call does
		// not refresh it.
		this.connection = settings != null ? settings.getServerVersion() : null;
	}

	public ServerVersion getConnection() {
		return connection;
	}

	public void setConnection(ServerVersion dbConnection) {
		this.connection = dbConnection;
	}

	public void setSettings(ShellTab sqlTab) {
		this.settings = sqlTab;
	}

	public TabItem getSchema() {
		return schema;
	}

	public void setSchema(TabItem schema) {
		this.schema = schema;
	}

	public void setExtraProposalSupplier(Supplier extraProposalSupplier) {
		this.extraProposalSupplier = extraProposalSupplier;
	}

	/**
	 * After disposal the service reference is null, so computeTypeScriptProposals returns empty
	 * lists and cancelTypeScriptCompletion does nothing.
	 */
	public void dispose() {
		if (tsCompletionService != null) {
			tsCompletionService.dispose();
			tsCompletionService = null;
		}
	}

	/**
	 * Returns null when the work was interrupted or cancelled, when any other exception occurred,
	 * or when no name component lies under the cursor.
	 */
	public CompletionOutcome computeCompletionProposals(String mongoJs, int offset) {
		CompletionOutcome result = null;
		try {
			result = computeWithTypeScript(mongoJs, offset);
		} catch (InterruptedException | CancellationException e) {
			// Cancellation is logged at debug level only; other failures are logged as errors and,
			// in development builds, dumped to diagnostic files.
			Logger.debug(e, "computeCompletionProposals task was cancelled");
		} catch (Exception e) {
			Logger.error(e, "Exception while getting MongoDB custom completion proposals");
			logCompletionException(mongoJs, offset, e);
		}
		return result;
	}

	/**
	 * Parses the script, finds the cursor context and collects grammar-based proposals. The
	 * returned batch carries a flag telling the caller whether TypeScript proposals should be
	 * appended, the prefix up to the cursor, the context, and the component to replace.
	 */
	public ProposalBatch computeParserProposals(String mongoJs, int offset) {
		List proposals = new ArrayList<>();
		boolean requestTypeScript = false;
		
		long tStart = System.currentTimeMillis();
		
		app.utils.grammar.GrammarLexer lexer = new app.utils.grammar.GrammarLexer(CharStreams.fromString(mongoJs));
		// Removing the console listeners keeps syntax errors in half-typed code from being
		// printed; the partial parse tree is still used.
		lexer.removeErrorListener(ConsoleErrorListener.INSTANCE);	
		CommonTokenStream tokenStream = new CommonTokenStream(lexer);
		app.utils.grammar.GrammarParser parser = new app.utils.grammar.GrammarParser(tokenStream);
		parser.removeErrorListener(ConsoleErrorListener.INSTANCE);

		CompletionContext completionContext = CompletionContext.create(parser.program(), tokenStream, offset);

		Map databaseFieldMap = Collections.emptyMap();

		if (settings != null) {
			databaseFieldMap = settings.getFieldMap();
		}
		
		NameComponent component = completionContext.getCompletionName();
		// The placeholder text is used only for the log line below when the cursor has no name
		// component.
		String name = "null";
		if (component != null) {
			name = (String) component.getPath().stream().map(Object::toString).collect(Collectors.joining("."));
		}
		
		Logger.info("component: " + name);

		CursorContext ctx = completionContext.getKind();
		// Inside comments nothing is proposed and requestTypeScript stays false.
		if (ctx != CursorContext.SingleLineComment && ctx != CursorContext.MultiLineComment) {

			// Handle topLevel element

			Token contextToken = completionContext.getLeadingToken();

			// Keyword branch: the leading token is the first word of a default or extra
			// definition, such as the first word of a "<database-name>" template.
			if (contextToken != null && isKeywordToken(contextToken)) {

				// Number of characters from the keyword start to the cursor; for a keyword
				// starting at 10 and a cursor at 13, len is 3 and the substring keeps the first
				// three characters.
				int len = offset - contextToken.getStartIndex();

				String substr = tokenStream.getText(contextToken, completionContext.getToken()).substring(0, len);

				// use simple component so the path is just the keyword token

				if (!substr.isEmpty()) {
					// Database-placeholder expansions are offered only when at least one character
					// of the keyword has been typed, that is when offset differs from the keyword
					// start.
					addDatabaseProposals(proposals);
				}

				// The keyword text replaces the parsed component, so the later prefix and the
				// replacement span cover the whole keyword phrase.
				component = SimpleComponent.fromText(substr, contextToken.getStartIndex());

			} else if (component != null) {
				
				// Source and top-level proposals apply only to top-level components, but any
				// non-null component also asks for TypeScript proposals.
				if (component.isTopLevel()) {
					CompletionResult ref = completionContext.getAccessContext();
					if (ref != null) {
						addSourceProposals(component, ref, databaseFieldMap, ctx, proposals);
					}
					if (ctx == CursorContext.Code) {
						addTopLevelProposals(component, offset, ref, databaseFieldMap, proposals);
					}
				}

				requestTypeScript = true;
			}

		}

		Logger.info("Parser completion proposals took " + (System.currentTimeMillis() - tStart) + "ms");

		// An empty prefix is sent to the TypeScript service when there is no component.
		String prefix = component != null ? component.prefixUpTo(offset) : "";
		return new ProposalBatch(requestTypeScript, prefix, completionContext, component,
				proposals);
	}

	/**
	 * tsFuture hands the parser's prefix to the TypeScript service; it is completed either after a
	 * synchronous parse or from the background completion callback.
	 */
	private CompletionOutcome computeWithTypeScript(String mongoJs, int offset) throws ExecutionException, InterruptedException {
		
		SettableFuture tsFuture = SettableFuture.create();
		List items;
		ProposalBatch batch = null;

		// Scripts longer than 20000 characters are parsed in the background while the TypeScript
		// proposals are computed on this thread.
		if (mongoJs.length() > 20000) {

			// large scripts are parsed in the background while the TypeScript proposals are computed

			pendingFuture = BackgroundTasks.submit(() -> computeParserProposals(mongoJs, offset),
					"Compute javaScript completion proposals");

			// On success the prefix completes tsFuture; on failure the exception is passed to
			// tsFuture and the TypeScript request is cancelled.
			BackgroundTasks.onComplete(pendingFuture, (Consumer<ProposalBatch>) (c) -> tsFuture.set(c.prefix), (Consumer<Throwable>) (e) -> {
				tsFuture.setException(e);
				tsCompletionService.cancel();
			});

			List tsProposals = computeTypeScriptProposals(mongoJs, offset, tsFuture);

			// Blocks until the background parse finishes; a parser failure surfaces here as an
			// ExecutionException and is caught by computeCompletionProposals.
			batch = (ProposalBatch) pendingFuture.get();

			items = batch.proposals;

			// TypeScript proposals are always computed on this path, but they are appended only
			// when the parser asked for them.
			if (batch.includeTypeScript) {
				items.addAll(tsProposals);
			}

		} else {

			batch = computeParserProposals(mongoJs, offset);

			// Completing the future before calling the service means the prefix is already
			// available when the TypeScript computation starts.
			tsFuture.set(batch.prefix);

			items = batch.proposals;

			if (batch.includeTypeScript) {
				items.addAll(computeTypeScriptProposals(mongoJs, offset, tsFuture));
			}

		}

		NameComponent component = batch.component;

		if (component != null) {

			// Keeps the name and prefix only while the cursor is inside or at the end of the name:
			// with a name "find" at offset 4 (end 8), a cursor at 8 keeps them and a cursor at 9
			// yields empty values.
			if ((component.getOffset() + component.getName().length()) >= offset) {
				return new CompletionOutcome(batch.prefix, component.getName(), batch.context.isInsideText(), offset, items);
			} else {
				return new CompletionOutcome("", "", false, offset, items);
			}

		}

		// Without a component no outcome is produced, even if proposals were collected.
		return null;
	}

	public void cancelTypeScriptCompletion() {
		if (tsCompletionService != null) {
			tsCompletionService.cancel();
		}
	}

	/**
	 * Turns the default and extra definitions into items. Each definition whose name contains
	 * "<database-name>" is expanded once per entry in names, which starts with an empty-named
	 * holder. For "use <database-name>" with databases admin and test, this gives "use ", "use
	 * admin" and "use test".
	 */
	private void addDatabaseProposals(List proposals) {

		TabItem tab = getSchema();

		List<SqlTypeHolder> names = new ArrayList<>();
		names.add(new SqlTypeHolder("", "database"));
		names.addAll(tab.getDatabases());

		// Copies the shared defaults so that appending the supplier's extras does not alter
		// CompletionData.defaults.
		List definitions = new LinkedList<>(CompletionData.defaults);
		
		if (extraProposalSupplier != null) {
			definitions.addAll((Collection) extraProposalSupplier.get());
		}
		
		List newProposals = new ArrayList<>();
		
		for (SqlTypeHolder f : (List<SqlTypeHolder>) definitions) {
			
			String key = f.getName();
			String type = f.getType();
			String documentation = f.getSignature();
			String input = f.getTemplate();
			String md = f.getMarkdown();
			String placeholder = "<database-name>";

			if (key.contains(placeholder) && !names.isEmpty()) {
				
				newProposals.addAll(names.stream()
					.map(f1 -> {
						String replacement = f1.getName();
						StyledString styledValue = f1.getStyledName();
						String newKey = key.replace(placeholder, replacement);
						StyledString styledKey = StyledStrings.replace(key, placeholder, styledValue);
						// A definition's own markdown wins; otherwise the database holder's
						// markdown is shown.
						return createItemStyled(newKey, type, documentation, input, (md != null ? md : f1.getMarkdown()), styledKey);
					}).toList()
				);
				
			} else {
				newProposals.add(createItem(key, type, documentation, input, md));
			}
			
		}
		
		proposals.addAll(newProposals);
		
	}

	/**
	 * Chooses proposals from how the completed name is reached. Index access on a database
	 * proposes its collections. In a call's arguments, the call and the type of its receiver
	 * decide: getCollection proposes collections, getSiblingDB/getSisterDB proposes schema names,
	 * and collection methods propose operators and fields for object-literal keys or hashtags and
	 * loose fields for values. sort on a cursor chain proposes the originating collection's
	 * fields.
	 */
	private void addSourceProposals(NameComponent component, CompletionResult r, Map fields, CursorContext cursorCtx,
			List output) {

		NameComponent sourceComponent = r.getComponent();
		ItemHelper reference = resolveReference(sourceComponent, schema, fields);

		if (r.getSource() == CompletionSource.IndexAccess) {

			if (reference.getTypes().contains("database")) {
				addDatabaseCollectionProposals(component, reference, cursorCtx, output);
			}

		} else if (r.getSource() == CompletionSource.FunctionCall) {

			// The resolved reference is the called function, so its parent is the receiver; for
			// db.getCollection( the receiver is the db item.
			ItemHelper target = reference.getParent();
			String methodName = sourceComponent.getName();

			if (target != null && target.getTypes().contains("database")) {

				if ("getCollection".equals(methodName)) {
					addDatabaseCollectionProposals(component, target, cursorCtx, output);
				} else if ("getSiblingDB".equals(methodName) || "getSisterDB".equals(methodName)) {
					// getAllCollections returns schema.getDatabases(), so these calls are offered
					// database names.
					addCollectionNameProposals(component, target, cursorCtx, output);
				}

			} else if (target != null && target.getTypes().contains("collection")) {

				List candidates = r.getCandidates();

				if (ObjectLiterals.isElementObjectLiteralKey(candidates)) {
					addOperatorProposals(component, target, output);
					addNamedProposals(component, target, cursorCtx, output);
				} else if (ObjectLiterals.isElementObjectLiteralField(candidates)) {
					addHashtagProposals(component, cursorCtx, output);
					addNamedProposalsLoose(component, target, cursorCtx, output);
				}

			} else if (target != null && target.getTypes().contains("query-cursor") && "sort".equals(methodName)) {

				// Walks up the receiver chain, for example db.users.find().limit(5).sort(. It
				// remembers the last collection ancestor and stops at the first item that is
				// neither a collection nor a query cursor.
				ItemHelper cursor = target;
				ItemHelper sourceCursor = null;
				while (cursor.getParent() != null) {
					// iterate backwards to find possible sources
					cursor = cursor.getParent();
					Set types = cursor.getTypes();
					if (types.contains("collection")) {
						sourceCursor = cursor;
					} else if (!types.contains("query-cursor")) {
						break;
					}
				}

				if (sourceCursor != null) {
					if (ObjectLiterals.isElementObjectLiteralKey(r.getCandidates())) {
						addNamedProposals(component, sourceCursor, cursorCtx, output);
					}
				}

				return;
			}

		}
	}

	/**
	 * Looks up fields by the dotted parent path, with "" for a root name; completing "address.ci"
	 * reads fields.get("address"). Nested names, and all names in loose mode, get the parent path
	 * prefixed and are always escaped. Root names in strict mode are quoted only when they are not
	 * valid identifiers.
	 */
	private void addScopedProposals(Map fields, NameComponent component, CursorContext cursorCtx, List output,
			boolean allowLoose) {

		String parentPath = "";
		NameComponent parentComp = component.getParent();
		if (parentComp != null) {
			parentPath = ((List<NameComponent>) parentComp.getPath()).stream().map(NameComponent::getName).collect(Collectors.joining("."));
		}

		List scoped = (List) fields.get(parentPath);

		boolean include = !parentPath.isEmpty() || allowLoose;

		if (scoped != null) {
			if (include) {
				output.addAll(toItemsWith(scoped, prefixTransform(component, true).andThen(escapeTransform(cursorCtx))));
			} else {
				output.addAll(toItemsWith(scoped, escapeTransformIfNeeded(cursorCtx)));
			}
		}

	}

	private void addNamedProposals(NameComponent component, ItemHelper reference, CursorContext cursorCtx,
			List output) {

		// extendMap is an empty hook here; an overriding class sees the field map before it is
		// read.
		Map fields = findFieldMap(reference, schema);
		extendMap(fields, component, reference, cursorCtx);

		addScopedProposals(fields, component, cursorCtx, output, false);

	}

	private void addNamedProposalsLoose(NameComponent component, ItemHelper reference, CursorContext cursorCtx,
			List output) {

		// Loose mode starts from an empty map, so only extendMapLoose can supply fields.
		Map fields = new java.util.HashMap();

		extendMapLoose(fields, component, reference, cursorCtx);

		addScopedProposals(fields, component, cursorCtx, output, true);

	}

	private List getAllCollections(ItemHelper reference) {
		return schema.getDatabases();
	}

	private List getCollectionsFor(ItemHelper reference) {
		return findCollections(reference, getSchema());
	}

	/**
	 * Yields collections only for database references: by variable name for a variable, or by the
	 * literal name for a getSiblingDB/getSisterDB result. Otherwise it returns null, which callers
	 * skip.
	 */
	private static List findCollections(ItemHelper reference, TabItem tab) {
		List collections = null;
		if (reference.getTypes().contains("database")) {
			if (reference.isVariable()) {
				collections = tab.getCollections(reference.getVariableName());
			} else if (reference.getMode() == QueryMode.DatabaseGetSiblingOrSisterDB) {
				collections = tab.getCollectionsOfDatabase(reference.getName());
			}
		}
		return collections;
	}

	/**
	 * Enables on-demand loading on the tab, then reads fields either for a variable or for a named
	 * collection whose parent is a database variable or a getSiblingDB/getSisterDB result. Pure
	 * expressions and null lookups give an empty map.
	 */
	private static Map findFieldMap(ItemHelper reference, TabItem tab) {
		Map map = Collections.emptyMap();
		if (tab != null) {
			tab.setLoadOnDemand(true);
		}
		if (reference.isVariable()) {
			map = TabItem.toFieldMap(tab.getFieldsForVariable(reference.getVariableName()));
		} else if (reference.getMode() != QueryMode.Expression) {
			String name = reference.getName();
			ItemHelper parent = reference.getParent();
			if (parent.getTypes().contains("database")) {
				if (parent.isVariable()) {
					map = TabItem.toFieldMap(tab.getFieldsForVariableCollection(parent.getVariableName(), name));
				} else if (parent.getMode() == QueryMode.DatabaseGetSiblingOrSisterDB) {
					map = TabItem.toFieldMap(tab.getFieldsForDatabaseCollection(parent.getName(), name));
				}
			}
		}
		if (map == null) {
			map = Collections.emptyMap();
		}
		return map;
	}

	/**
	 * Extension point called by addNamedProposals with the collection's field map; it does nothing
	 * here.
	 */
	protected void extendMap(Map map, NameComponent component, ItemHelper reference, CursorContext cursorCtx) {

	}

	/**
	 * Extension point that fills the initially empty map used for loose field proposals; it does
	 * nothing here.
	 */
	protected void extendMapLoose(Map map, NameComponent component, ItemHelper reference, CursorContext cursorCtx) {

	}

	private void addOperatorProposals(NameComponent component, ItemHelper reference, List output) {
		// Operators are offered only at the root of an object-literal key, filtered by shell kind
		// and by the schema's server version for "db".
		if (component.isRoot()) {
			ImmutableList operators = (ImmutableList) CompletionData.byName.get("operators");
			output.addAll(toItems(filterByTarget(operators, this.schema.getServerVersion("db"))));
		}
	}

	private void addHashtagProposals(NameComponent component, CursorContext cursorCtx, List output) {
		ImmutableList items = (ImmutableList) CompletionData.byName.get("hashtags");
		// Hashtags are offered only in plain code and only at the root of the value.
		if (cursorCtx == CursorContext.Code && component.isRoot()) {
			output.addAll(toItems(items));
		}
	}

	private void addCollectionNameProposals(NameComponent component, ItemHelper reference, CursorContext cursorCtx,
			List output) {

		// Only a root name gets collection proposals; deeper paths are ignored.
		if (component.isRoot()) {
			List collectionNames = getAllCollections(reference);
			if (collectionNames != null) {
				output.addAll(toItemsWith(collectionNames, prefixTransform(component, false).andThen(escapeTransform(cursorCtx))));
			}
		}

	}

	private void addCollectionItems(ItemHelper reference, List output) {
		List collectionNames = getCollectionsFor(reference);
		if (collectionNames != null) {
			output.addAll(toItemsWith(collectionNames, collectionNameTransform()));
		}
	}

	private void addDatabaseCollectionProposals(NameComponent component, ItemHelper reference, CursorContext cursorCtx,
			List output) {

		if (component.isRoot()) {
			List collectionNames = getCollectionsFor(reference);
			if (collectionNames != null) {
				output.addAll(
						toItemsWith(collectionNames, prefixTransform(component, false).andThen(escapeTransform(cursorCtx))));
			}
		}

	}

	/**
	 * At the root, this proposes database keywords when there is no leading access context, plus
	 * root items marked as preferred. It then resolves the parent reference, while the cursor is
	 * still within the name, and uses its name to look up local fields and CompletionData members.
	 * When neither exists, it falls back to members of the reference's types.
	 */
	private void addTopLevelProposals(NameComponent component, int region, CompletionResult leadingContext,
			Map fields, List output) {

		if (component.isRoot()) {

			if (leadingContext == null) {
				addDatabaseProposals(output);
			}

			ServerVersion connection = getConnection();

			List rootProposals = toItems(filterByConnection(CompletionData.rootItems, connection));
			rootProposals.forEach((Consumer<CompletionItem>) i -> i.setPreferred(true));
			output.addAll(rootProposals);

		}

		ItemHelper reference = null;

		// Same in-name test as computeWithTypeScript; with the cursor past the name the reference
		// stays null.
		if ((component.getOffset() + component.getName().length()) >= region) {
			// cursor is within name so resolve the reference
			reference = resolveReference(component.getParent(), schema, fields);
		}

		Map map = new HashMap(fields);
		String name = ItemHelper.nameOf(reference);

		List fieldNames = (List) map.get(name);
		List dataItems = (List) CompletionData.byName.get(name);

		// A database reference also proposes its collections, rewritten by collectionNameTransform
		// when needed.
		if (reference != null && reference.getTypes().contains("database")) {
			// add collection proposals
			addCollectionItems(reference, output);
		}

		if (fieldNames == null && dataItems == null) {
			if (reference != null) {
				addTypeProposals(reference.getTypes(), output);
			}
		} else {
			// propose fields & members
			addMergedProposals(fieldNames, dataItems, output);
		}

	}

	/**
	 * Local fields come first, and a member with the same name replaces its field. When both lists
	 * exist, members without a matching field are not added: fields [a, find] and members [find,
	 * count] give [a, find(member)].
	 */
	private void addMergedProposals(List fieldNames, List dataItems, List output) {

		List items = new ArrayList<>();

		if (fieldNames != null) {
			items.addAll(fieldNames);
		}
		if (dataItems != null) {
			if (fieldNames == null) {
				items.addAll(dataItems);
			} else {
				items = mergeProposals(items, dataItems);
			}
		}

		// Collection names that are not plain identifiers, or that start with "_", become
		// getCollection(...) calls.
		output.addAll(toItemsWith(filterByConnection(items, getConnection()), collectionNameTransform()));
	}

	private void addTypeProposals(Set typeNames, List output) {
		for (String type : (Set<String>) typeNames) {
			if (CompletionData.byName.containsKey(type)) {
				// Each known type contributes its member list, so an item of several types can
				// yield several lists.
				List data = (List) (ImmutableList) CompletionData.byName.get(type);
				output.addAll(toItems(filterByConnection(data, getConnection())));
			}
		}
	}

	/**
	 * Filters by server version columns and by the shell kind implied by the settings class; with
	 * any other settings the target stays null and no shell-kind check is made.
	 */
	private List filterByTarget(ImmutableList source, ServerVersion dbConnection) {

		ShellKind target = null;

		if (settings instanceof ShellWindow) {
			target = ShellKind.VSH;
		} else if (settings instanceof LegacyShellWindow) {
			target = ShellKind.V50;
		}

		return filterProposals(source, dbConnection, target,
				(Function<SqlTypeHolder, ServerVersion>) (f) -> f.getMinVersion().getServerVersion(),
				(Function<SqlTypeHolder, ServerVersion>) (f) -> f.getMaxVersion().getServerVersion());

	}

	/**
	 * Picks the mongosh or the legacy mongo version columns according to the settings class; with
	 * any other settings the source list is returned unfiltered.
	 */
	private List filterByConnection(List source, ServerVersion dbConnection) {

		if (settings instanceof ShellWindow) {
			return filterProposals(source, dbConnection, ShellKind.VSH,
					(Function<SqlTypeHolder, ServerVersion>) (f) -> f.getMinVersion().getMongoshVersion(),
					(Function<SqlTypeHolder, ServerVersion>) (f) -> f.getMaxVersion().getMongoshVersion());
		} else if (settings instanceof LegacyShellWindow) {
			return filterProposals(source, dbConnection, ShellKind.V50,
					(Function<SqlTypeHolder, ServerVersion>) (f) -> f.getMinVersion().getMongoVersion(),
					(Function<SqlTypeHolder, ServerVersion>) (f) -> f.getMaxVersion().getMongoVersion());
		}

		return source;
	}

	/**
	 * compatFn extracts the minimum version and versionFn the maximum. An item is dropped if its
	 * shell kind is unsupported, or, when a connection is known, if the connection is below its
	 * minimum or above its maximum. For example, an item with minimum 4.2 is dropped for a 4.0
	 * connection.
	 */
	private List filterProposals(List source, ServerVersion dbConnection, ShellKind target,
			Function compatFn, Function versionFn) {

		List filtered = new ArrayList<>();

		for (SqlTypeHolder f : (List<SqlTypeHolder>) source) {

			if (target != null && !f.supports(target)) {
				continue;
			}

			ServerVersion min = null;
			ServerVersion max = null;

			if (f.getMinVersion() != null) {
				min = (ServerVersion) compatFn.apply(f);
			}

			if (f.getMaxVersion() != null) {
				max = (ServerVersion) versionFn.apply(f);
			}

			if (dbConnection != null) {

				if (min != null && !dbConnection.isAtLeast(min)) {
					continue;
				} else if (max != null && !dbConnection.isAtMost(max)) {
					continue;
				}

			}

			filtered.add(f);

		}

		return filtered;
	}

	/**
	 * Returns an empty list when the service is disposed, cancelled or failing; failures are
	 * logged and, in development builds, dumped to diagnostic files.
	 */
	private List computeTypeScriptProposals(String mongoJs, int offset, Future taskFuture) {

		long tStart = System.currentTimeMillis();
		List result = new ArrayList<>();

		try {

			if (tsCompletionService != null) {
				result = tsCompletionService.computeProposals(mongoJs, offset, taskFuture);
			}

		} catch (t3.utils.typescript.CompletionCancelledException | InterruptedException e) {
			Logger.debug(e, "getTypeScriptCompletionProposals task was cacelled");
		} catch (t3.utils.typescript.CompletionException | ExecutionException e) {
			logCompletionException(mongoJs, offset, e);
			Logger.error(e, "Exception while computing TypeScript completion proposals");
		}

		Logger.info("getTypeScriptCompletionProposals() took "
				+ (System.currentTimeMillis() - tStart) + "ms");

		return result;
	}

	/**
	 * The result keeps the order and length of the first list; an entry is swapped for the second
	 * list's entry of the same name. For duplicate names in the second list, the first occurrence
	 * wins.
	 */
	private static List mergeProposals(List<SqlTypeHolder> parser, List<SqlTypeHolder> other) {
		Map parserMap = (Map) other.stream()
				.collect(Collectors.toMap(SqlTypeHolder::getName, Function.identity(), (l, r) -> l));
		return (List) parser.stream().map((f) -> {
			SqlTypeHolder pairedField = (SqlTypeHolder) parserMap.get(f.getName());
			if (pairedField == null) {
				return f;
			} else {
				return pairedField;
			}
		}).collect(Collectors.toList());
	}

	/**
	 * Computed once at class load: the first whitespace-separated word of each default name, so
	 * "use <database-name>" contributes "use".
	 */
	private static final Set keywordNames = collectNames(CompletionData.defaults);

	private static Set collectNames(List<SqlTypeHolder> fields) {
		return (Set) fields.stream().map((f) -> f.getName().split("\\s", -1)[0]).collect(Collectors.toSet());
	}

	private boolean isKeywordToken(Token token) {
		String lexeme = token.getText();
		if (keywordNames.contains(lexeme)) {
			return true;
		} else if (extraProposalSupplier != null) {
			// The supplier is called, and its names are recomputed, on every check, so a changed
			// supplier takes effect immediately.
			List more = (List) extraProposalSupplier.get();
			Set extraNames = collectNames(more);
			return extraNames.contains(lexeme);
		} else {
			return false;
		}
	}

	/**
	 * Maps "boolean", "number" and "string" to "var" and "undefined" to "unknown"; other names
	 * pass through unchanged.
	 */
	private static String normalizeTypeName(String s) {
		switch (s) {
		case "boolean":
		case "number":
		case "string":
			s = "var";
			break;
		case "undefined":
			s = "unknown";
		}
		return s;
	}

	/**
	 * Walks the component path and builds a chain of ItemHelpers, each linked to the previous one
	 * as its parent; the last one is returned, or null for a null component. Each segment's types
	 * combine its own types with the matching CompletionData entry and local field under the
	 * parent's name, "collection" when the parent is a database, and member return types for
	 * calls. For db.getCollection("users"), the call segment becomes "users" in
	 * DatabaseGetCollection mode with collection type.
	 */
	public static ItemHelper resolveReference(NameComponent component, TabItem tab, Map fields) {

		if (component == null) {
			return null;
		}

		ItemHelper lastref = null;

		Set lastrefTypes = new HashSet<>();
		
		ImmutableMap fieldsByName = CompletionData.byName;

		for (NameComponent sub : (List<NameComponent>) component.getPath()) {

			QueryMode type;

			// Segments are popped in reverse push order; a CallComponent pushes the index entry
			// first, so the name becomes the parent of the index entry, as in x["a"].
			Stack segments = new Stack<>();

			String id = sub.getName();

			if (sub instanceof SimpleComponent) {

				// variable or function name

				segments.push(new PathEntry(id, QueryMode.Identifier));

			} else if (sub instanceof ParameterizedComponent) {

				ParametersContext pcx = ((ParameterizedComponent) sub).getNode();

				Set types = new HashSet<>();
				types.add("function");

				type = QueryMode.Expression;

				if (lastrefTypes.contains("database") && "getCollection".equals(id)
						&& !pcx.argumentList().isEmpty()) {

					// Only a non-blank literal first argument renames the segment; otherwise it
					// keeps the method name and stays an Expression, though the collection type is
					// still added.
					String collectionName = TokenTexts.literalText(pcx.argument(0).expression(), Integer.MAX_VALUE);

					if (StringUtils.isNotBlank(collectionName)) {
						id = collectionName;
						type = QueryMode.DatabaseGetCollection;
					}

					types.add("collection");
				} else if (lastrefTypes.contains("database")
						&& ("getSiblingDB".equals(id) || "getSisterDB".equals(id))
						&& !pcx.argumentList().isEmpty()) {

					String dbName = TokenTexts.literalText(pcx.argument(0).expression(), Integer.MAX_VALUE);

					if (StringUtils.isNotBlank(dbName)) {
						id = dbName;
						type = QueryMode.DatabaseGetSiblingOrSisterDB;
					}

					types.add("database");

				}

				segments.push(new PathEntry(id, type, types));

			} else if (sub instanceof CallComponent) {

				CallComponent pcx = (CallComponent) sub;
				String name = pcx.getName();
				ArgumentsContext args = pcx.getArguments();

				// "?" stands for an index access with no argument expression.
				String indexName = "?";

				if (!args.expressions().isEmpty()) {
					indexName = TokenTexts.literalText(args.expression(0), Integer.MAX_VALUE);
				}

				segments.push(new PathEntry(indexName, QueryMode.MemberIndexAccess));

				if (TokenTexts.isIdentifier(name)) {
					segments.push(new PathEntry(name, QueryMode.Identifier));
				} else {
					segments.push(new PathEntry(name, QueryMode.Expression));
				}

			} else {

				// any other component is treated as an expression

				segments.push(new PathEntry(id, QueryMode.Expression));

			}

			while (!segments.isEmpty()) {

				String refName = ItemHelper.nameOf(lastref);

				// can only resolve fields at the start of expressions

				List<SqlTypeHolder> currentFields = null, localFields = null;
				
				// Known members and local fields are looked up only at the start of a path or
				// after an identifier; after an expression or index access the segment keeps only
				// its own types.
				if (lastref == null || lastref.getMode() == QueryMode.Identifier) {
					currentFields = (List) fieldsByName.get(refName);
					localFields = (List) fields.get(refName);
				}

				PathEntry refPair = (PathEntry) segments.pop();

				String refSegment = refPair.name;

				// A null segment name, for example from a non-literal argument text, aborts the
				// whole resolution with null.
				if (refSegment == null) {
					return null;
				}

				Set segmentTypes = new HashSet(refPair.types);

				if (currentFields != null) {
					currentFields.stream().filter((f) -> refSegment.equals(f.getName())).findFirst()
							.ifPresent((f) -> {
								segmentTypes.add(f.getType());
							});
				}
				
				if (localFields != null) {
					localFields.stream().filter((f) -> refSegment.equals(f.getName())).findFirst()
							.ifPresent((f) -> {
								segmentTypes.add(f.getType());
							});
				}

				// Any member of a database is treated as a collection, as in db.users.
				if (lastrefTypes.contains("database")) {
					segmentTypes.add("collection");
				}

				// memberTypes maps a receiver type to member names and their return types, so
				// calls gain the types of what they return.
				if (sub instanceof ParameterizedComponent) {
					// lookup known constructor/function return types
					for (String rType : (Set<String>) lastrefTypes) {
						ImmutableMap members = (ImmutableMap) CompletionData.memberTypes.get(rType);
						if (members != null) {
							ImmutableSet transmutedFields = (ImmutableSet) members.get(refSegment);
							if (transmutedFields != null) {
								segmentTypes.addAll(transmutedFields);
							}
						}
					}
				}

				type = refPair.mode;

				lastref = new ItemHelper(refSegment, type, segmentTypes, lastref);
				lastrefTypes = segmentTypes;
			}
		}

		return lastref;
	}

	private static CompletionItem createItem(String key, String documentation, String type, String input,
			String md) {
		return buildItem(key, documentation, type, input, md, null, null);
	}

	private static CompletionItem createItemStyled(String key, String documentation, String type, String input,
			String md, StyledString styledKey) {
		return buildItem(key, documentation, type, input, md, styledKey, null);
	}

	/**
	 * The documentation argument, filled from the holder's type by toItemWith, is normalized and
	 * tested against the callable types. A callable template has its "|" marker removed, and
	 * length becomes the negative count of characters after it: "find(|)" yields "find()" with
	 * length -1. Without a template the key gets "()" appended. The transform may replace text,
	 * offset and length; a null result keeps them.
	 */
	private static CompletionItem buildItem(String key, String documentation, String type, String input,
			String md, StyledString styledKey, ProposalTransform transform) {

		int offset = 0;
		int length = 0;
		StringBuilder output = new StringBuilder();
		String it = normalizeTypeName(documentation);

		if (FieldEditor.callableTypes.contains(it)) {
			// An empty signature counts as "()", so the following check leaves length at 0.
			String k = StringUtils.trimToEmpty(type);
			if (k.isEmpty()) {
				k = "()";
			}
			if (input != null) {
				int cursorOffset = input.indexOf("|");
				String unsafeBuffer = input.replaceFirst("\\|", "");
				if (cursorOffset >= 0) {
					length = cursorOffset - unsafeBuffer.length();
				}
				output.append(unsafeBuffer);
			} else {
				output.append(key);
				output.append("()");
				if (!k.endsWith("()")) {
					// Consistent with the template case, where -N equals the number of characters
					// after the marker.
					length = -1;
				}
			}
		} else {
			output.append(key);
		}

		String safeOutput = output.toString();
		if (transform != null) {
			TransformedProposal result = transform.process(key, it, type, safeOutput, offset, length);
			if (result != null) {
				safeOutput = result.getText();
				offset = result.getOffset();
				length = result.getLength();
			}
		}

		return new CompletionItem(key, it, type, md, safeOutput, styledKey, offset, length);
	}

	private static CompletionItem toItem(SqlTypeHolder f) {
		return toItemWith(f, null);
	}

	private static CompletionItem toItemWith(SqlTypeHolder f, ProposalTransform transform) {
		String key = f.getName();
		String it = f.getType();
		CompletionItem item = buildItem(key, it, f.getSignature(), f.getTemplate(), f.getMarkdown(), f.getStyledName(), transform);
		// Operator arguments are attached only to operator items that have a non-empty argument
		// list.
		if (it.equals("operator") && f.getOperatorArguments() != null && !f.getOperatorArguments().isEmpty()) {
			item = item.withArguments(f.getOperatorArguments());
		}
		return item;
	}

	private static List toItems(List<SqlTypeHolder> fields) {
		return (List) fields.stream().map(MongoCompletionProvider::toItem).collect(Collectors.toList());
	}

	private static List toItemsWith(List<SqlTypeHolder> fields, ProposalTransform transform) {
		return (List) fields.stream().map((f) -> {
			return toItemWith(f, transform);
		}).collect(Collectors.toList());
	}

	/**
	 * In code, the text is escaped and wrapped in double quotes (my"x becomes "my\"x"). Inside an
	 * unterminated string it is escaped and the matching quote is appended; any other mode leaves
	 * it unchanged.
	 */
	private static String escapeForMode(String text, CursorContext mode) {
		String result = text;
		if (mode == CursorContext.Code) {
			result = "\"" + StringEscapeUtils.escapeEcmaScript(text) + "\"";
		} else if (mode == CursorContext.UnterminatedSingleQuoteStringLiteral) {
			result = StringEscapeUtils.escapeEcmaScript(text) + "'";
		} else if (mode == CursorContext.UnterminatedDoubleQuoteStringLiteral) {
			result = StringEscapeUtils.escapeEcmaScript(text) + "\"";
		}
		return result;
	}

	private static ProposalTransform escapeTransform(CursorContext mode) {
		return (key, type, documentation, insertText, offset, length) -> {
			return new TransformedProposal(escapeForMode(insertText, mode), offset, length);
		};
	}

	/**
	 * Valid identifiers are inserted bare; anything else is quoted or escaped for the cursor
	 * context.
	 */
	private static ProposalTransform escapeTransformIfNeeded(CursorContext mode) {
		return (key, type, documentation, insertText, offset, length) -> {
			if (!TokenTexts.isIdentifier(insertText)) {
				insertText = escapeForMode(insertText, mode);
			}
			return new TransformedProposal(insertText, offset, length);
		};
	}

	/**
	 * When enabled, prefixes the parent path plus a dot, so "city" becomes "address.city". The
	 * offset is moved back by the distance from the root to the component: a root at 10 and a
	 * component at 18 shift it by 8, so the replacement starts at the root.
	 */
	private static ProposalTransform prefixTransform(NameComponent component, boolean enabled) {
		String prefix = "";
		if (enabled) {
			NameComponent parent = component.getParent();
			if (parent != null) {
				prefix = ((List<NameComponent>) parent.getPath()).stream().map(NameComponent::getName).collect(Collectors.joining("."))
						+ ".";
			}
		}
		String finalPrefix = prefix;
		int oldOffset = component.getOffset();
		int newOffset = component.getRoot().getOffset();
		return (key, type, documentation, insertText, offset, length) -> {
			String newText = finalPrefix + insertText;
			return new TransformedProposal(newText, offset - (oldOffset - newOffset), length);
		};
	}

	/**
	 * Only collection names that start with "_" or are not identifiers are rewritten, "_tmp"
	 * becoming getCollection("_tmp"); returning null lets buildItem keep the original text.
	 */
	private static ProposalTransform collectionNameTransform() {
		return (key, type, documentation, insertText, offset, length) -> {
			TransformedProposal result = null;
			if ("collection-name".equals(type) || "collection-timeseries-name".equals(type)) {
				if (key.startsWith("_") || !TokenTexts.isIdentifier(key)) {
					String text = "getCollection(" + escapeForMode(key, CursorContext.Code) + ")";
					result = new TransformedProposal(text, offset, length);
				}
			}
			return result;
		};
	}

	/**
	 * Runs only in development builds: it writes the script and the stack trace to two files
	 * sharing a timestamp-and-offset base name. It stops if no path is resolved, and write
	 * failures are ignored.
	 */
	private void logCompletionException(String mongoJs, int offset, Exception e) {
		if (BundleInfo.isDevelopmentBuild()) {
			String baseName = Long.toString(System.currentTimeMillis()) + "-completion-exception-at-offset-" + offset;
			try {
				Path tmpPath = DiagnosticFiles.resolvePath(baseName + ".js");
				if (tmpPath == null) {
					return;
				}
				File file = tmpPath.toFile();
				FileUtils.writeStringToFile(file, mongoJs, "UTF-8");
				Logger.info("Logged code completion exception script to '" + file.getAbsolutePath());
				tmpPath = DiagnosticFiles.resolvePath(baseName + ".trace");
				if (tmpPath != null) {
					file = tmpPath.toFile();
					FileUtils.writeStringToFile(file, ExceptionUtils.getStackTrace(e), "UTF-8");
					Logger.info("Logged code completion exception stack trace to '" + file.getAbsolutePath());
				}
			} catch (IOException ignored) {
			}
		}

	}
}
