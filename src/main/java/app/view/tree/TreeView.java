package app.view.tree;

/** The view tree an animated view belongs to. */
public interface TreeView {
}
