/*
 * Holds the native script handle behind a Java object; setJSObject(0) marks it released, as the
 * tests do.
 */
package com.solvavo.js.api;

/**
 * Base of the Java objects that stand behind a script object. The handle is 0 once the script
 * engine has released the object.
 */
public class KonyJSObject
{
	private long jsObject = 0;

	public void setJSObject(long HandlePtr)
	{
		jsObject = HandlePtr;
	}

	public long getJSObject()
	{
		return jsObject;
	}
}
