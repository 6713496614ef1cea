/*
 * Wraps an SLF4J logger so that every message carries one of five named markers. Callers pass a
 * LogMarkerId and the text; each level method maps the id to its marker, then hands both to the
 * same level on the wrapped logger.
 */
package com.draratro.mdm.common.log;

import org.slf4j.Logger;
import org.slf4j.Marker;

public class CustomLogger
{
	private Logger logger;
	/**
	 * Static, so every CustomLogger shares the same five Marker objects, which are built once when
	 * the class loads.
	 */
	private static org.slf4j.Marker inputM = org.slf4j.MarkerFactory.getMarker("input");
	private static org.slf4j.Marker outputM = org.slf4j.MarkerFactory.getMarker("output");
	private static org.slf4j.Marker userInputM = org.slf4j.MarkerFactory.getMarker("user input");
	private static org.slf4j.Marker userOutputM = org.slf4j.MarkerFactory.getMarker("user output");
	private static org.slf4j.Marker infoM = org.slf4j.MarkerFactory.getMarker("info");

	@SuppressWarnings("rawtypes")
	public CustomLogger(Class clazz)
	{
		logger = org.slf4j.LoggerFactory.getLogger(clazz);
	}
	
	/**
	 * Any id outside the five cases reaches default and yields a null marker, which is passed on
	 * to the logger as is.
	 */
	private Marker getMarker(LogMarkerId markerId)
	{
		switch (markerId) {
		case INPUT:
			return inputM;
		case OUTPUT:
			return outputM;
		case USER_INPUT:
			return userInputM;
		case USER_OUTPUT:
			return userOutputM;
		case INFO:
			return infoM;
		default:
			return null;
		}
	}
	
	/**
	 * All four level methods look up the marker on each call and log the message text unchanged.
	 */
	public void info(LogMarkerId markerId, String msg)
	{
		logger.info(getMarker(markerId), msg);
	}
	
	public void debug(LogMarkerId markerId, String msg)
	{
		logger.debug(getMarker(markerId), msg);
	}
	
	public void warn(LogMarkerId markerId, String msg)
	{
		logger.warn(getMarker(markerId), msg);
	}
	
	public void error(LogMarkerId markerId, String msg)
	{
		logger.error(getMarker(markerId), msg);
	}
	
}
