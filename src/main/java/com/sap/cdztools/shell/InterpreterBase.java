/*
 * Runs a command shell: lines from a script file or the console are tokenized, resolved to an
 * InterpreterCommand, parsed into a CommandLine and dispatched. Commands live in a basic set,
 * which is searched first, and in per-mode sets, of which only the current mode's is searched.
 * Help, quit and each mode's own name command, which switches into that mode, are handled here;
 * any other command is reset and then invoked. Subclasses register commands through
 * addBasicCommand and addMode before input is read.
 */
package com.sap.cdztools.shell;

import com.sap.cdztools.helpers.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class InterpreterBase
{
	private static final Logger logger = Logger.getLogger();
	
	private String m_mode;
	private CommandSet m_basicCmds;
	private HashMap m_modeCmds;
	private boolean m_debug = false;
	
	public InterpreterBase (boolean debugFlag)
	{
		m_basicCmds = new CommandSet();
		m_modeCmds = new HashMap();
		
		m_basicCmds.add (new InterpreterCommand ("help", "[COMMAND]", "print help", 0, 1));
		m_basicCmds.add (new InterpreterCommand ("quit", null, "exit", 0, 0));
		
		m_mode = null;
		m_debug = debugFlag;
	}
	
	protected TreeSet sortedKeys (HashMap m)
	{
		TreeSet result = new TreeSet();
		result.addAll (m.keySet());
		return result;
	}
	
	protected void addBasicCommand (InterpreterCommand cmd)
	{
		m_basicCmds.add (cmd);
	}
	
	/**
	 * A mode is registered both as a command set and as an argument-less basic command, so typing
	 * the mode name enters it. With enter set, the shell starts in that mode. The returned set is
	 * where the mode's own commands get added.
	 */
	protected CommandSet addMode (String name, String help, boolean enter)
	{
		CommandSet result = new CommandSet();
		m_modeCmds.put (name, result);
		m_basicCmds.add (new InterpreterCommand (name, null, help, 0, 0));
		if (enter) m_mode = name;
		return result;
	}
	
	protected CommandSet addMode (String name, String help)
	{
		return addMode (name, help, false);
	}
	
	/**
	 * A basic command shadows a mode command of the same name. With no current mode only basic
	 * commands are found, and null means unknown.
	 */
	protected InterpreterCommand getCommand (String cmdName)
	{
		InterpreterCommand cmd = null;
		if (m_basicCmds.has (cmdName))
			cmd = m_basicCmds.get (cmdName);
		else if (m_mode != null)
		{
			// m_mode is only ever set to a name already present in m_modeCmds, so this lookup
			// finds a set.
			CommandSet modeCmds = (CommandSet)(m_modeCmds.get (m_mode));
			if (modeCmds.has (cmdName))
				cmd = modeCmds.get (cmdName);
		}
		return cmd;
	}
	
	protected void printHelp (CommandSet cmdset)
	{
		Iterator it = cmdset.getAll();
		while (it.hasNext())
		{
			InterpreterCommand cmd = (InterpreterCommand)(it.next());
			if (cmd.isEnabled())
			{
				System.out.println();
				cmd.printShortHelp();
			}
		}
	}
	
	protected void printHelp (CommandLine args)
	{
		if (args.size() == 0)
		{
			printHelp (m_basicCmds);
			if (m_mode != null)
			{
				CommandSet modeCmds = (CommandSet)(m_modeCmds.get (m_mode));
				printHelp (modeCmds);
			}
		}
		else
		{
			String name = args.getString(0);
			InterpreterCommand cmd = getCommand (name);
			if (cmd != null)
			{
				cmd.printLongHelp();
				if (! cmd.isEnabled())
					logger.warn ("This command is disabled");
			}
			else
				logger.error (name + ": unknown command");
		}
	}
	
	protected void writeCommandsHtmlHelp (PrintWriter w, String title, CommandSet cmdset)
	{
		w.println ("<h2>" + title + "</h2>");
		Iterator it = cmdset.getAll();
		while (it.hasNext())
		{
			InterpreterCommand cmd = (InterpreterCommand)(it.next());
			cmd.writeHtmlHelp (w);
		}
	}
	
	protected void writeMultiLines (PrintWriter out, String[] lines)
	{
		for (int i = 0; i < lines.length; i++)
		{
			out.println (lines[i]);
		}
	}
	
	public void writeHtmlHelp (File outfile, String[] headerLines,
				String[] trailerLines) throws Exception
	{
		PrintWriter out = null;
		try {
			out = new PrintWriter (new FileOutputStream (outfile));
			
			// Header
			writeMultiLines (out, headerLines);
			
			// Basic commands
			writeCommandsHtmlHelp (out, "Basic commands", m_basicCmds);
			
			// Mode commands
			Iterator it = sortedKeys (m_modeCmds).iterator();
			// Mode sections come in sorted name order; commands within a section follow HashMap
			// order.
			while (it.hasNext())
			{
				String name = (String)(it.next());
				writeCommandsHtmlHelp (out, "Commands for mode <em>" + name + "</em>",
					(CommandSet)(m_modeCmds.get (name)));
			}
			
			// Trailer
			writeMultiLines (out, trailerLines);
		}
		finally
		{
			if (out != null) out.close();
		}
	}
	
	/**
	 * Returns false only when the shell should stop: after quit, or after a failing command when
	 * not interactive. Blank lines and unknown commands return true.
	 */
	public boolean executeCommand (String line, boolean interactive) throws Exception
	{
		String command;
		boolean result = true;

		line = line.trim();
		
		if (line.length() == 0) return true;
		Tokenizer t = new Tokenizer (line);
		command = t.nextToken();
		
		InterpreterCommand cmd = getCommand (command);
		if (cmd == null) {
			logger.error (command + ": unknown command");
		} else {
			try {
				// Arguments are parsed before the built-ins are checked, so the count limits apply
				// to them too: help accepts at most one argument, while quit and mode names accept
				// none.
				CommandLine args = cmd.parseArgs (t);
				if (command.equals ("help"))
				printHelp (args);
				else if (command.equals ("quit"))
					result = false;
				else if (m_modeCmds.containsKey (command))
					m_mode = command;
				else {
					cmd.reset();
					cmd.invoke (args);
				}
			}
			catch (Exception exc)
			{
				logger.error (command, exc);
				// A script stops at its first failing command, while the console carries on.
				result = interactive;
				if (m_debug) exc.printStackTrace();
			}
		}

		return result;
	}
	
	public void readFromFile (String filename)
	{
		BufferedReader br = null;
		try {
			br = new BufferedReader (new FileReader (new File (filename)));
			String line = null;
			// Empty lines and lines with '#' in the first column are skipped; each executed line
			// is echoed with "> " first.
			while ((line = br.readLine()) != null) 
				if (line.length() > 0 && line.charAt (0) != '#') {
					System.out.println ("> " + line);
					if (! executeCommand (line, false)) {
						break;
					}
				}
		} catch (FileNotFoundException exc) {
			logger.error( filename + ": file not found");
		} catch (Throwable exc) {
			exc.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Throwable exc) {
					exc.printStackTrace();
				}
			}
		}
	}
	
	protected String getPrompt()
	{
		return "> ";
	}
	
	public void readFromConsole()
	{
		String line;
		Console console = new Console();
		
		try {
			for (;;) {
				String prompt = getPrompt();
				// With mode db current, the prompt reads "[db] > ".
				if (m_mode != null)
					prompt = "[" + m_mode + "] " + prompt;
				line = console.getLine (prompt);
				if (line == null || ! executeCommand (line, true)) break;
			}
		} catch (Throwable exc) {
			exc.printStackTrace();
		}
	}
}
