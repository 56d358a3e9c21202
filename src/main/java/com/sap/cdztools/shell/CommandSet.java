/*
 * Maps command names to InterpreterCommand objects; InterpreterBase keeps one set for basic
 * commands and one for each mode.
 */
package com.sap.cdztools.shell;

import com.sap.cdztools.helpers.Logger;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Set of named commands
 */
public class CommandSet
{
	private final static Logger logger = Logger.getLogger();
	private HashMap m_commands;
	
	public CommandSet()
	{
		m_commands = new HashMap();
	}
	
	public void add (InterpreterCommand cmd)
	{
		String name = cmd.getName();
		// A later command with the same name replaces the earlier one after the warning.
		if (has (name)) logger.warn (name + ": command already defined");
		m_commands.put (name, cmd);
	}
	
	public boolean has (String name)
	{
		// Disabled commands count as absent here, though get still returns them.
		return m_commands.containsKey (name) && get (name).isEnabled();
	}
	
	public InterpreterCommand get (String name)
	{
		return (InterpreterCommand) m_commands.get (name);
	}
	
	public Iterator getAll ()
	{
		return m_commands.values().iterator();
	}
}
