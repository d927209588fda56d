/*
 * Tree cell editing that lets the user either rename a mapping's source or link it to one of that
 * source's children. getChildren lists the children's display names and caches a map from name to
 * child. When the choice is applied, a name found in that map links the source to that child, and
 * any other name renames the source. The display-name conversions are identity mappings that
 * subclasses may override.
 */
package t3.eldanex.gui.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.TreeViewer;

import t3.utils.sqlexport.mongomappings.MongoMapping;
import t3.utils.sqlexport.mongomappings.MongoMappingSource;
import t3.utils.widgets.TreeEditingSupportBase;

class TreeMappingEditingSupport extends TreeEditingSupportBase {
	/**
	 * Filled by the latest getChildNames call and read by applyEditorValue, so the choices must
	 * have been listed before a value is applied; it starts empty.
	 */
	private Map<String, MongoMapping> childrenByName = Collections.emptyMap();

	public TreeMappingEditingSupport(TreeViewer mappingsTreeViewer) {
		super(mappingsTreeViewer);
	}

	@Override
	protected boolean canEditValue(Object element) {
		// Only the value is gated by the source's editable flag; canEdit below only requires a
		// non-placeholder row that has a source.
		MongoMappingSource source = ((MongoMapping) element).getSource();
		return source != null && source.isEditable();
	}

	@Override
	protected boolean canEdit(Object element) {
		MongoMapping mapping = (MongoMapping) element;
		return !mapping.isPlaceholder() && mapping.getSource() != null;
	}

	/**
	 * Gets the display name for an actual source name.
	 * 
	 * @param sourceName the source name.
	 * @return the display name, or <code>sourceName</code> if no special name is necessary.
	 */
	protected String toDisplayName(String sourceName) {
		return sourceName;
	}

	/**
	 * Gets the actual source name for a value name obtained from the editor.
	 * 
	 * @param valueName the value name obtained from the editor
	 * @return the source name, or <code>valueName</code> if null or <code>valueName</code> can be
	 *         used.
	 */
	protected String fromDisplayName(String valueName) {
		return valueName;
	}

	protected String getEditorValue(Object element) {
		MongoMapping mapping = (MongoMapping) element;

		// A linked source shows the link's display name, so the editor preselects that child;
		// otherwise the source's own name is shown.
		MongoMapping link = mapping.getSource().getLink();
		if (link != null)
			return MongoMappingSource.displayName(link);
		return mapping.getSource().getName();
	}

	protected void applyEditorValue(Object element, String displayName) {
		MongoMapping mapping = (MongoMapping) element;

		// A null choice leaves the mapping untouched. For example, with children listed as "a" and
		// "b", choosing "b" links to b, while typing "c" renames the source to "c"; re-entering
		// the current name does nothing.
		if (displayName != null) {
			MongoMapping linkMapping = childrenByName.get(displayName);
			MongoMappingSource source = mapping.getSource();

			if (linkMapping == null) {
				if (!Objects.equals(displayName, source.getName())) {
					source.setName(displayName);
				}
			} else {
				source.linkTo(linkMapping);
			}
		}
	}

	protected String[] getChildNames(Object element) {
		List<MongoMapping> children = ((MongoMapping) element).getSource().getChildren();
		List<String> result = new ArrayList<String>();
		// If two children share a display name, both stay in the list, but the later one wins in
		// the map.
		Map<String, MongoMapping> childrenByName = new HashMap<String, MongoMapping>();

		for (MongoMapping child : children) {
			String name = MongoMappingSource.displayName(child);
			result.add(name);
			childrenByName.put(name, child);
		}

		// The map is replaced, not merged, so names listed for earlier rows no longer resolve.
		this.childrenByName = childrenByName;

		return result.toArray(new String[0]);
	}

	@Override
	protected Object[] getChildren(Object element) {
		return getChildNames(element);
	}

	@Override
	protected void setSelectedValue(Object element, Object userInputValue) {
		applyEditorValue(element, (String) userInputValue);
	}

	@Override
	protected Object getSelectedValue(Object element) {
		return getEditorValue(element);
	}

	@Override
	protected String toDisplayValue(Object element) {
		return toDisplayName((String) element);
	}

	@Override
	protected Object fromDisplayValue(String displayValue) {
		return fromDisplayName(displayValue);
	}
}
