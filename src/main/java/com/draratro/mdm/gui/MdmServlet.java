/*
 * Vaadin servlet that listens for session events and, on shutdown, stops the thumbnail thread
 * before the usual Vaadin teardown. The session callbacks are empty.
 */
package com.draratro.mdm.gui;

import com.draratro.mdm.common.thumbnail.FmemThumbnail;
import com.vaadin.server.ServiceException;
import com.vaadin.server.SessionDestroyEvent;
import com.vaadin.server.SessionDestroyListener;
import com.vaadin.server.SessionInitEvent;
import com.vaadin.server.SessionInitListener;
import com.vaadin.server.VaadinServlet;

import javax.servlet.ServletException;

public class MdmServlet extends VaadinServlet implements SessionInitListener, SessionDestroyListener{

	private static final long serialVersionUID = -4526190900924686492L;

	@Override
	protected void servletInitialized() throws ServletException {
		// The super call must come first, since getService is only ready after it.
		super.servletInitialized();
		this.getService().addSessionInitListener(this);
	}

	@Override
	public void sessionInit(SessionInitEvent event) throws ServiceException {
		
	}

	@Override
	public void sessionDestroy(SessionDestroyEvent event) {
		
	}
	
	@Override
	public void destroy() {
		// The thumbnail thread stops while the Vaadin service still exists, then the normal
		// servlet teardown follows.
		FmemThumbnail.shutdownThumbnailThread();
		super.destroy();
	}
	
}
