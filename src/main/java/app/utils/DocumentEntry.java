/*
 * Groups the label, path, document node, MIME type, tags and links of one entry. Only classes in
 * this package can construct it. The getters return the stored references, including the two
 * lists, without copying them.
 */
package app.utils;

import java.util.List;

import utils.document.DocumentNode;

public class DocumentEntry {

	String label;
	String path;
	DocumentNode document;
	String mimeType;
	List tags;
	List links;

	DocumentEntry(String label, String path, DocumentNode document, String mimeType, List tags, List links) {
		this.label = label;
		this.path = path;
		this.document = document;
		this.mimeType = mimeType;
		this.tags = tags;
		this.links = links;
	}

	public String getLabel() {
		return label;
	}

	public String getPath() {
		return path;
	}

	public DocumentNode getDocument() {
		return document;
	}

	public String getMimeType() {
		return mimeType;
	}

	public List getTags() {
		return tags;
	}

	public List getLinks() {
		return links;
	}
}
