/*
 * Both parts are public and mutable; the Hashtable map cannot hold null keys or values.
 */
package com.solvavo.vm;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A script table: its list part and its keyed part.
 */
public class LuaTable
{
	public Vector list = new Vector();

	public Hashtable map = new Hashtable();
}
