package app.utils;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.connman.version.ServerVersion;
import t3.utils.shellconfig.ShellKind;

/**
 * A name that completion can propose, with its type (such as "function", "collection-name" or
 * "field-key"), its signature, the template it inserts ("|" marks the cursor), its documentation,
 * the versions it needs and the shell it is limited to. Names read from a shell or server may
 * carry suppliers of their resolved value and styled name.
 */
public class SqlTypeHolder {
	private final String name;
	private final String type;
	private String signature;
	private String template;
	private String markdown;
	private Versions minVersion;
	private Versions maxVersion;
	private ShellKind shell;
	private List operatorArguments;
	private final Supplier valueSupplier;
	private final Supplier<StyledString> styledValueSupplier;

	public SqlTypeHolder(String name, String type) {
		// Without suppliers, getStyledName returns null.
		this(name, type, null, null);
	}

	public SqlTypeHolder(String name, String type, Supplier valueSupplier, Supplier<StyledString> styledValueSupplier) {
		this.name = name;
		this.type = type;
		this.valueSupplier = valueSupplier;
		this.styledValueSupplier = styledValueSupplier;
	}

	/** A proposal definition; min and max are server versions, null for no bound. */
	public SqlTypeHolder(String name, String type, String signature, String template, String markdown, ServerVersion min,
			ServerVersion max, ShellKind shell) {
		this(name, type);
		this.signature = signature;
		this.template = template;
		this.markdown = markdown;
		// Each bound is wrapped in a new Versions; a null bound stays null.
		this.minVersion = min == null ? null : new Versions(min);
		this.maxVersion = max == null ? null : new Versions(max);
		this.shell = shell;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getSignature() {
		return signature;
	}

	public String getTemplate() {
		return template;
	}

	public String getMarkdown() {
		return markdown;
	}

	public Versions getMinVersion() {
		return minVersion;
	}

	public Versions getMaxVersion() {
		return maxVersion;
	}

	/** Whether the shell offers this name; a name limited to no shell is offered by both. */
	public boolean supports(ShellKind kind) {
		return shell == null || shell == kind;
	}

	public List getOperatorArguments() {
		return operatorArguments;
	}

	public Supplier getValueSupplier() {
		return valueSupplier;
	}

	public Supplier<StyledString> getStyledValueSupplier() {
		return styledValueSupplier;
	}

	/** The name as the supplier styles it; null when it has no styled supplier. */
	public StyledString getStyledName() {
		// The supplier is asked again on every call.
		return styledValueSupplier == null ? null : styledValueSupplier.get();
	}

	@Override
	public boolean equals(Object o) {
		// Only name and type count, so proposals that differ in signature or shell are equal, e.g.
		// in a set. The name must not be null; the type may be.
		return o instanceof SqlTypeHolder h && name.equals(h.name) && Objects.equals(type, h.type);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares.
		return Objects.hash(name, type);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * A version bound of a name: the server version, which the shells' bounds follow.
	 */
	public static final class Versions {
		private final ServerVersion version;

		/**
		 * Package-private, so only code of this package makes bounds.
		 */
		Versions(ServerVersion version) {
			this.version = version;
		}

		public ServerVersion getServerVersion() {
			return version;
		}

		/**
		 * Both shell getters return the server version itself.
		 */
		public ServerVersion getMongoshVersion() {
			return version;
		}

		public ServerVersion getMongoVersion() {
			return version;
		}
	}
}
