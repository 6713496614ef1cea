package com.draratro.mdm.gui;

import com.draratro.mdm.common.thumbnail.FmemThumbnail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.RejectedExecutionException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MdmServletTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every interface method returns a fixed answer: an empty Enumeration for methods returning
	 * Enumeration, the given context for those returning ServletContext, the MdmGUI class name for
	 * getInitParameter("UI"), and null for everything else.
	 */
	private static <T> T container(Class<T> type, Object context) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getReturnType() == Enumeration.class ? Collections.emptyEnumeration()
						: method.getReturnType() == ServletContext.class ? context
								: "getInitParameter".equals(method.getName()) && "UI".equals(args[0]) ? MdmGUI.class.getName() : null));
	}

	@Test(expected = RejectedExecutionException.class)
	public void shutdownStopsTheThumbnailThreads() throws Exception {
		MdmServlet servlet = new MdmServlet();
		// The config's context is itself a proxy whose own getServletContext answers null.
		servlet.init(container(ServletConfig.class, container(ServletContext.class, null)));
		try {
			servlet.destroy();
		} catch (RuntimeException e) {
			// this bare container started no Atmosphere for Vaadin to stop
		}

		// newFile creates an empty file; submitting it after destroy is expected to throw
		// RejectedExecutionException.
		FmemThumbnail.callGenerateThumbnail(tmp.newFile("IMG001.sfa"));
	}
}
