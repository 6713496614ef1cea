/*
 * Stand-in for LayoutDragMode of the DragDropLayouts add-on, which no registry reached here serves.
 * Only the value the project uses.
 */
package fi.jasoft.dragdroplayouts.client.ui;

public enum LayoutDragMode {
	/**
	 * The add-on also defines NONE.
	 */
	CLONE
}
