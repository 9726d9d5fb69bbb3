/*
 * Null-tolerant DOM helpers: lookups give null, or a given default, when a node, attribute or
 * child is absent, and only element children are matched by name.
 */
package com.privivio.commons.license;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XMLUtil {

	static Node getChild(Node parent, String name) {
		// The first element child with that name wins, and later ones are ignored. A null parent
		// yields an empty list and so null.
		for (Node child : getChildNodes(parent, Node.ELEMENT_NODE)) {
			if (child.getNodeName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	static String getChildContent(Node parent, String name) {
		Node child = getChild(parent, name);
		return child != null ? child.getTextContent() : null;
	}

	static String getAttribute(Node node, String name) {
		Node attribute = node != null && node.getAttributes() != null ? node.getAttributes().getNamedItem(name) : null;
		return attribute != null ? attribute.getNodeValue() : null;
	}

	static boolean getAttribute(Node node, String name, boolean defaultValue) {
		String value = getAttribute(node, name);
		// Trimmed values other than a case-insensitive "true", such as "yes", give false. Only a
		// missing attribute falls back to the default.
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	static List<Node> getChildNodes(Node parent, short nodeType) {
		List<Node> nodes = new ArrayList<Node>();
		if (parent != null) {
			NodeList children = parent.getChildNodes();
			for (int n = 0; n < children.getLength(); n++) {
				if (children.item(n).getNodeType() == nodeType) {
					nodes.add(children.item(n));
				}
			}
		}
		return nodes;
	}
}
