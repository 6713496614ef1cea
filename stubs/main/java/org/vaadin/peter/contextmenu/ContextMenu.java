/*
 * Stand-in for ContextMenu of the ContextMenu add-on, which no registry reached here serves.
 * Built on core Vaadin: a right click on the component opens a small popup window listing the items;
 * a click on an item closes it and fires the item click listeners.
 */
package org.vaadin.peter.contextmenu;

import com.vaadin.event.ContextClickEvent;
import com.vaadin.server.AbstractClientConnector;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ContextMenu implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
	private final List<ContextMenuItemClickListener> listeners = new ArrayList<ContextMenuItemClickListener>();
	private boolean openAutomatically = true;

	public ContextMenuItem addItem(String caption) {
		ContextMenuItem item = new ContextMenuItem(caption);
		items.add(item);
		return item;
	}

	public void addItemClickListener(ContextMenuItemClickListener listener) {
		listeners.add(listener);
	}

	public void setOpenAutomatically(boolean openAutomatically) {
		this.openAutomatically = openAutomatically;
	}

	/**
	 * The component is cast to AbstractComponent and the menu opens on core context-click events
	 * in a Window, so a connector that is not an AbstractComponent throws ClassCastException here;
	 * the add-on instead attaches itself to the connector as an extension.
	 */
	public void setAsContextMenuOf(AbstractClientConnector component) {
		((AbstractComponent) component).addContextClickListener(new ContextClickEvent.ContextClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void contextClick(ContextClickEvent event) {
				if (openAutomatically) {
					open(event.getClientX(), event.getClientY());
				}
			}
		});
	}

	private void open(int x, int y) {
		final Window window = new Window();
		VerticalLayout layout = new VerticalLayout();
		for (final ContextMenuItem item : items) {
			Button button = new Button(item.caption, new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					window.close();
					ContextMenuItemClickEvent clickEvent = new ContextMenuItemClickEvent(item);
					for (ContextMenuItemClickListener listener : new ArrayList<ContextMenuItemClickListener>(listeners)) {
						listener.contextMenuItemClicked(clickEvent);
					}
				}
			});
			button.setStyleName(item.styleName);
			button.addStyleName("borderless");
			button.setWidth("100%");
			layout.addComponent(button);
		}
		window.setContent(layout);
		window.setResizable(false);
		window.setDraggable(false);
		window.setStyleName("v-contextmenu");
		window.setPosition(x, y);
		for (Window open : new ArrayList<Window>(UI.getCurrent().getWindows())) {
			if ("v-contextmenu".equals(open.getStyleName())) {
				open.close();
			}
		}
		UI.getCurrent().addWindow(window);
	}

	public static class ContextMenuItem implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String caption;
		private Object data;
		private String styleName = "";

		ContextMenuItem(String caption) {
			this.caption = caption;
		}

		public void setData(Object data) {
			this.data = data;
		}

		public Object getData() {
			return data;
		}

		public void addStyleName(String styleName) {
			this.styleName = (this.styleName + " " + styleName).trim();
		}
	}

	public interface ContextMenuItemClickListener extends Serializable {
		void contextMenuItemClicked(ContextMenuItemClickEvent event);
	}

	public static class ContextMenuItemClickEvent extends EventObject {

		private static final long serialVersionUID = 1L;

		public ContextMenuItemClickEvent(ContextMenuItem item) {
			super(item);
		}
	}
}
