/*
 * A node of the folder tree, holding a lookup name, a path segment or root path, a parent link and
 * child nodes.
 */
package cn.zenrevik.sing.base.dir;

import java.util.ArrayList;
import java.util.List;

public class DirNode {
	private String name;
	private String path;
	private DirNode parent;
	private List<DirNode> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public DirNode getParent() {
		return parent;
	}

	public void setParent(DirNode parent) {
		this.parent = parent;
	}

	public List<DirNode> getChildren() {
		return children;
	}

	/**
	 * Sets the back-link the tree walk uses to find the parent's path; the child list stays null
	 * until the first child arrives.
	 */
	public void addChild(DirNode node) {
		if (children == null) {
			children = new ArrayList<DirNode>();
		}
		node.setParent(this);
		children.add(node);
	}
}
