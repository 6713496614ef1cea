/*
 * Stand-in for DDCssLayout of the DragDropLayouts add-on, which no registry reached here serves.
 * A CssLayout that keeps its drag mode; without the add-on's client widget its children cannot be dragged.
 */
package fi.jasoft.dragdroplayouts;

import com.vaadin.ui.CssLayout;

import fi.jasoft.dragdroplayouts.client.ui.LayoutDragMode;

public class DDCssLayout extends CssLayout {

	private static final long serialVersionUID = 1L;

	private LayoutDragMode dragMode;

	/**
	 * Only stored; the add-on would make children draggable.
	 */
	public void setDragMode(LayoutDragMode dragMode) {
		this.dragMode = dragMode;
	}

	public LayoutDragMode getDragMode() {
		return dragMode;
	}
}
