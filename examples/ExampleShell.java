/*
 * A runnable example shell on the library's interpreter. The constructor registers a calc mode
 * that holds sum, and basic commands results, doc and pick. main may switch on robot mode, then
 * reads commands from a script file or from the console. sum and pick both store values through
 * saveResult, and results lists the stored values.
 */
import com.sap.cdztools.shell.CommandLine;
import com.sap.cdztools.shell.Console;
import com.sap.cdztools.shell.InterpreterBase;
import com.sap.cdztools.shell.InterpreterCommand;

import java.io.File;

/**
 * Example shell: java -cp target/classes examples/ExampleShell.java [-robot] [SCRIPT]
 */
public class ExampleShell extends InterpreterBase
{
	public ExampleShell()
	{
		super (false);
		addMode ("calc", "enter the calculator mode").add (new SumCommand());
		addBasicCommand (new ResultsCommand());
		addBasicCommand (new DocCommand());
		addBasicCommand (new PickCommand());
	}

	/** Adds numbers and saves the sum */
	static class SumCommand extends InterpreterCommand
	{
		public SumCommand()
		{
			// The bounds 1 and -1 give the argument count; the test's "any" command, with -1 as
			// its limit, accepts three arguments.
			super ("sum", "[-label TEXT] [-start N] [-quiet] NUMBER...", "add the numbers", 1, -1);
			addOption ("label", "text printed before the sum");
			addIntegerOption ("start", "number to start from (default 0)");
			addBooleanOption ("quiet", "do not print the sum");
		}

		public void invoke (CommandLine args) throws Exception
		{
			// The start value seeds the sum, so "sum -start 5 1 2" gives 8.
			int sum = args.getIntegerOption ("start", 0);
			for (int i = 0; i < args.size(); i++)
			{
				sum += args.getInteger (i);
			}
			saveResult (sum);
			// With no label the prefix is empty, so only the number is echoed.
			setEchoPrefix (args.getStringOption ("label", ""));
			// With -quiet the sum is still saved, only the echo is skipped.
			if (! args.hasOption ("quiet")) echo (Integer.toString (sum));
		}
	}

	/** Prints the saved results */
	static class ResultsCommand extends InterpreterCommand
	{
		public ResultsCommand()
		{
			super ("results", null, "print the saved results", 0, 0);
		}

		public void invoke (CommandLine args)
		{
			printSavedResults();
		}
	}

	/** Writes the HTML help */
	class DocCommand extends InterpreterCommand
	{
		public DocCommand()
		{
			super ("doc", "FILE", "write the HTML help to FILE", 1, 1);
		}

		public void invoke (CommandLine args) throws Exception
		{
			ExampleShell.this.writeHtmlHelp (new File (args.getString (0)),
				new String[] { "<html><body>", "<h1>ExampleShell</h1>" },
				new String[] { "</body></html>" });
		}
	}

	/** Lets the user choose an entry of a folder */
	static class PickCommand extends InterpreterCommand
	{
		public PickCommand()
		{
			super ("pick", "DIR", "choose an entry of DIR and save its path", 1, 1);
		}

		public void invoke (CommandLine args) throws Exception
		{
			File file = new Console().selectFromDirectory ("entry", new File (args.getString (0)));
			// A null result, which the test gets from choosing 0, neither echoes nor saves
			// anything.
			if (file != null)
			{
				echo (file.getPath());
				saveResult (file.getPath());
			}
		}
	}

	public static void main (String[] args)
	{
		int n = 0;
		// -robot is recognised only as the first argument; n then points at the optional script
		// path, and any later arguments are ignored.
		if (args.length > n && args[n].equals ("-robot"))
		{
			Console.robotMode();
			n++;
		}
		ExampleShell shell = new ExampleShell();
		if (args.length > n)
			shell.readFromFile (args[n]);
		else
			shell.readFromConsole();
	}
}
