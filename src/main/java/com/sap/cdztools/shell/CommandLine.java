/*
 * Holds one parsed command invocation: positional arguments in input order and named options in a
 * map. InterpreterCommand.parseArgs fills it through addString and the set*Option methods, and
 * command code reads it back afterwards. Boolean options are only marked as present, so hasOption
 * is the way to test them.
 */
package com.sap.cdztools.shell;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Representation of a command-line
 */
public class CommandLine
{
	private String m_name;
	private Vector m_args;
	private HashMap m_options;
	
	public CommandLine (String name)
	{
		m_name = name;
		m_args = new Vector();
		m_options = new HashMap();
	}
	
	public boolean hasOption (String name)
	{
		return m_options.containsKey (name);
	}
	
	public void setBooleanOption (String name)
	{
		m_options.put (name, new Boolean (true));
	}
	
	public String getStringOption (String name)
	{
		return (String)(m_options.get (name));
	}
	
	public String getStringOption (String name, String defval)
	{
		String result;
		if (hasOption (name))
			result = getStringOption (name);
		else
			result = defval;
		return result;
	}
	
	public void setStringOption (String name, String value)
	{
		m_options.put (name, value);
	}
	
	public int getIntegerOption (String name)
	{
		Object stored = m_options.get (name);
		// Integer options may be stored as Integer (setIntegerOption) or as String
		if (stored instanceof Integer) return ((Integer) stored).intValue();
		// Any other stored value must be a String; an absent option yields null, which parseInt
		// rejects with NumberFormatException.
		String value = (String) stored;
		return Integer.parseInt (value);
	}
	
	public int getIntegerOption (String name, int defval)
	{
		int result;
		if (hasOption (name))
			result = getIntegerOption (name);
		else
			result = defval;
		return result;
	}
	
	public void setIntegerOption (String name, int value)
	{
		m_options.put (name, new Integer (value));
	}
	
	/**
	 * The value is parsed at once, so a non-numeric value fails during argument parsing rather
	 * than when the option is read.
	 */
	public void setIntegerOption (String name, String value)
	{
		m_options.put (name, new Integer (value));
	}
	
	/**
	 * Each separator character delimits on its own and empty tokens are dropped:
	 * splitString("a,,b", ",") gives [a, b].
	 */
	public static Vector splitString (String s,  String separators)
	{
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer (s, separators);
		while (t.hasMoreTokens ())
		{
			v.add (t.nextToken());
		}
		return v;
	}
	
	public int size()
	{
		return m_args.size();
	}
	
	public String getString (int n)
	{
		return (String)(m_args.get (n));
	}
	
	public int getInteger (int n)
	{
		String arg = (String)(m_args.get (n));
		return Integer.parseInt (arg);	
	}
	
	public void addString (String arg)
	{
		m_args.add (arg);
	}
	
	public Iterator iterator()
	{
		return m_args.iterator();
	}
}
