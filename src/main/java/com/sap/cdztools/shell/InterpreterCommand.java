/*
 * Describes one shell command: its name, usage and help text, allowed argument count and declared
 * options. parseArgs turns the remaining tokens of an input line into a CommandLine. Subclasses
 * declare options through the add*Option methods and override invoke, which here only throws. A
 * static list shared by every command keeps the last nine saved results, and during parsing a
 * token of the form [n] is replaced by the n-th most recent one. Extending Logger lets echo output
 * carry a per-command prefix, which reset clears.
 */
package com.sap.cdztools.shell;

import com.sap.cdztools.helpers.Logger;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterpreterCommand extends Logger
{
	private static final Logger logger = Logger.getLogger();
	private static final int MAX_RESULTS = 9;
	/**
	 * Shared by every command, oldest first, and capped at MAX_RESULTS entries.
	 */
	private static final Vector results = new Vector();
	private static final Pattern varPattern = Pattern.compile("\\[(\\d+)\\]$");
	
	private String m_name;
	private String m_usage;
	private String m_help;
	private int m_minArgs;
	private int m_maxArgs;
	private HashMap m_optionsDesc;
	private boolean m_hasNonDeprecatedOptions;
	private String m_echoPrefix = "";

	
	public InterpreterCommand (String name, String usage, String help, int minArgs, int maxArgs)
	{
		super();
		m_name = name;
		m_usage = usage;
		m_help = help;
		m_minArgs = minArgs;
		m_maxArgs = maxArgs;
		m_optionsDesc = null;
		m_hasNonDeprecatedOptions = false;
	}

	public boolean isEnabled()
	{
		return true;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public int getMinArgs()
	{
		return m_minArgs;
	}
	
	public int getMaxArgs()
	{
		return m_maxArgs;
	}
	
	public String getUsage()
	{
		return m_usage;
	}
	
	public String getHelp()
	{
		return m_help;
	}
	
	/**
	 * Created on first use, so commands without options still get an empty map.
	 */
	protected HashMap optionsDesc()
	{
		if (m_optionsDesc == null) m_optionsDesc = new HashMap();
		return m_optionsDesc;
	}
	
	/**
	 * Declaring the same option name again replaces its earlier description.
	 */
	private void addOptionInternal (String name, OptionDesc desc)
	{
		optionsDesc().put (name, desc);
		if (! desc.deprecated) m_hasNonDeprecatedOptions = true;
	}
	
	protected boolean hasOptions()
	{
		return optionsDesc().size() > 0;
	}
	
	protected void addOption (String name, String help, boolean deprecated)
	{
		OptionDesc odesc = new OptionDesc (help, "string", deprecated);
		addOptionInternal (name, odesc);
	}
	
	protected void addOption (String name, String help)
	{
		addOption (name, help, false);
	}
	
	protected void addDeprecatedOption (String name, String help)
	{
		addOption (name, help, true);
	}
	
	protected void addIntegerOption (String name, String help, boolean deprecated)
	{
		OptionDesc odesc = new OptionDesc (help, "integer", deprecated);
		addOptionInternal (name, odesc);
	}
	
	protected void addIntegerOption (String name, String help)
	{
		addIntegerOption (name, help, false);
	}
	
	protected void addBooleanOption (String name, String help, boolean deprecated)
	{
		OptionDesc odesc = new OptionDesc (help, "boolean", deprecated);
		addOptionInternal (name, odesc);
	}
	
	protected void addBooleanOption (String name, String help)
	{
		addBooleanOption (name, help, false);
	}
	
	protected void setEchoPrefix (String prefix)
	{
		m_echoPrefix = prefix;
	}
	
	protected void unsetEchoPrefix()
	{
		m_echoPrefix = "";
	}
	
	public void echo (String msg)
	{
		super.echo (m_echoPrefix + msg);
	}
	
	protected void echoNoPrefix (String msg)
	{
		super.echo (msg);
	}
	
	protected void newline()
	{
		echo ("");
	}
	
	protected void saveResult (String res)
	{		
		// Drops the oldest entries until there is room: after ten saves the first is gone and [1]
		// names the newest.
		while (results.size() >= MAX_RESULTS)
		{
			results.remove (0);
		}
		
		results.add (res);
	}
	
	protected void saveResult (int iRes)
	{
		saveResult (Integer.toString (iRes));
	}
	
	private String getResult (int i) throws Exception
	{
		// Index 1 is the newest result: with saved [a, b, c], 1 gives c and 3 gives a. An index of
		// 0 or one past the list size throws.
		if (i < 1 || i > results.size()) throw new Exception (i + ": invalid result index");
		return (String) results.get (results.size() - i);
	}
	
	public static void printSavedResults()
	{
		if (results.size() == 0)
		{
			logger.echo ("No results have been saved");
		}
		else
		{
			for (int i = 0; i < results.size(); i++)
			{
				// Prints oldest first, each labelled with the [n] index that refers to it, so the
				// newest line is [1].
				logger.echo ("[" + (results.size() - i) + "] " + results.get (i));
			}
		}
	}
	
	private String expandArg (String arg) throws Exception
	{
		// A null token, meaning end of input, passes through unchanged so that parseArgs' loops
		// still stop.
		if (arg != null)
		{
			Matcher matcher = varPattern.matcher (arg);
			// The whole token must be digits inside brackets, such as [2]; a token like x[2] stays
			// as it is. Digits too large for an int make parseInt throw.
			if (matcher.matches())
			{
				String numStr = matcher.group (1);
				int index = Integer.parseInt (numStr);
				arg = getResult (index);
			}
		}
		
		return arg;
	}
	
	public void printShortHelp()
	{
		logger.echo (getName() + ": " + getHelp());
	}
	
	public void printLongHelp()
	{
		printShortHelp();
		
		String sUsage = getName();
		if (getUsage() != null) sUsage += " " + getUsage();
		System.out.println ("  Usage: " + sUsage);

		// Options appear in HashMap order, not sorted.
		if (this.hasOptions())
		{
			Set entries = optionsDesc().entrySet();
			
			System.out.println ("  Options:");
			Iterator iterator = entries.iterator();
			while (iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				String name = (String)entry.getKey();
				OptionDesc desc = (OptionDesc) entry.getValue();
				String deprecated_text = "";
				if (desc.deprecated) deprecated_text = " (deprecated)";
				echoNoPrefix ("    -" + name + "  " + desc.help + deprecated_text);
			}
		}
	}
	
	public void writeHtmlHelp (PrintWriter w)
	{
		w.println ("<div class=\"cmddesc\">");
		w.println ("<h3>" + getName() + "</h3>");
		w.println ("<p>Description: " + getHelp() + "</p>");
		String sUsage = getName();
		if (getUsage() != null) sUsage += " " + getUsage();
		w.println ("<p>Usage: " + sUsage + "</p>");
		
		Set entries = optionsDesc().entrySet();
		if (entries.size() > 0)
		{
			w.println ("<table>");
			w.println ("<caption>Options:</caption>");
				Iterator iterator = entries.iterator();
			while (iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry)iterator.next();
				String name = (String)entry.getKey();
				OptionDesc desc = (OptionDesc) entry.getValue();
				w.print ("<tr>");
				w.print ("<td>" + name + "</td>");
				w.print ("<td>" + desc.help + "</td>");
				w.print ("<td>");
				if (desc.deprecated) w.print ("<em>deprecated</em>");
				w.print ("</td>");
				w.print ("</tr>");
			}
			w.println ("</table>");
		}
		
		w.println ("</div>");
	}
	
	/**
	 * Leading tokens that start with '-' are options, up to the first token that doesn't;
	 * everything after that is positional, even if it starts with '-'. With an integer option n,
	 * the tokens "-n 5 a b" give n=5 and the arguments [a, b].
	 */
	public CommandLine parseArgs (Tokenizer t) throws Exception
	{
		CommandLine result = new CommandLine (getName());
		HashMap options = optionsDesc();
		
		// Expansion comes before the '-' test, so a saved result starting with '-' is parsed as an
		// option.
		String arg = expandArg (t.nextToken());
		while (arg != null && arg.startsWith ("-"))
		{
			String optname = arg.substring (1);
			if (! options.containsKey (optname))
			{
				throw new Exception (optname + ": invalid option");
			}
			
			OptionDesc desc = (OptionDesc) options.get (optname);
			// The following token is fetched for every option; a boolean option leaves it
			// unconsumed, and the loop examines it next.
			arg = expandArg (t.nextToken());
			if (desc.type.equals ("boolean"))
			{
				result.setBooleanOption (optname);
			}
			else
			{
				if (arg == null)
					throw new Exception (optname + ": missing option value");

				// Integer values are parsed at this point, so "-n x" fails with
				// NumberFormatException.
				if (desc.type.equals ("integer"))
					result.setIntegerOption (optname, arg);
				else
					result.setStringOption (optname, arg);

				arg = expandArg (t.nextToken());
			}
		}

		while (arg != null)
		{
			result.addString (arg);
			arg = expandArg (t.nextToken());
		}

		int argc = result.size();
		
		// A negative limit turns off that bound.
		if (m_minArgs >= 0 && argc < m_minArgs)
			throw new Exception ("not enough arguments (" + argc + "<" + m_minArgs + ")");
		if (m_maxArgs >= 0 && argc > m_maxArgs)
			throw new Exception ("too many arguments (" + argc + ">" + m_maxArgs + ")");
		
		return result;
	} // parseArgs
	
	/**
	 * InterpreterBase calls this before every invoke, so an echo prefix set during one run does
	 * not carry into the next.
	 */
	public void reset()
	{
		unsetEchoPrefix();
	}
	
	public void invoke (CommandLine args) throws Exception
	{
		throw new Exception ("not implemented");
	}

	/**
	 * propertyNames also includes names from the defaults, and the TreeSet sorts them.
	 */
	protected TreeSet sortedPropertyNames (Properties props)
	{
		TreeSet result = new TreeSet();

		for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			result.add (e.nextElement());
		}

		return result;
	}

	/**
	 * type is "string", "integer" or "boolean", as set by the add*Option methods, and parseArgs
	 * compares it by value.
	 */
	class OptionDesc
	{
		public String help;
		public String type;
		public boolean deprecated;

		public OptionDesc (String help, String type, boolean deprecated)
		{
			this.help = help;
			this.type = type;
			this.deprecated = deprecated;
		}
	}
}
