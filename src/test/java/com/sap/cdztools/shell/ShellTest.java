/*
 * Tests the shell library end to end through a small Shell subclass and a Say command, comparing
 * exact captured text. Before each test System.out and System.err go to in-memory buffers, and
 * after it they are restored together with System.in. feed replaces standard input with scripted
 * lines. JUnit makes a new instance per test, so each test starts with empty buffers.
 */
package com.sap.cdztools.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sap.cdztools.helpers.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of the library, through a caller's own shell and commands
 */
public class ShellTest
{
	/**
	 * The real streams are kept when the instance is built so restore can put them back after the
	 * test.
	 */
	private final PrintStream m_stdout = System.out;
	private final PrintStream m_stderr = System.err;
	private final InputStream m_stdin = System.in;
	private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream m_err = new ByteArrayOutputStream();

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** Echoes its arguments and saves each as a result */
	static class Say extends InterpreterCommand
	{
		Say (String name)
		{
			// Say accepts one or two arguments, which the "too many arguments (3>2)" case relies
			// on.
			super (name, "[-p PREFIX] [-n N] [-plain] TEXT...", "echo the text", 1, 2);
			addOption ("p", "echo prefix");
			addIntegerOption ("n", "a number");
			addBooleanOption ("plain", "echo without the prefix");
			// The deprecated option is listed by help with "(deprecated)" and by the HTML help in
			// its own column.
			addDeprecatedOption ("old", "old option");
		}

		public void invoke (CommandLine args) throws Exception
		{
			// The prefix is set only when -p is given; commandOutput shows it does not carry over
			// to the next command.
			if (args.hasOption ("p")) setEchoPrefix (args.getStringOption ("p"));
			for (int i = 0; i < args.size(); i++)
			{
				if (args.hasOption ("plain"))
					echoNoPrefix (args.getString (i));
				else
					echo (args.getString (i));
				// Each argument is saved separately, so savedResults gets one result per say call.
				saveResult (args.getString (i));
			}
		}
	}

	/** A caller's shell: basic commands say and fail, modes zed and calc (holding inner) */
	static class Shell extends InterpreterBase
	{
		Shell (boolean enterCalc)
		{
			super (false);
			addBasicCommand (new Say ("say"));
			// A bare InterpreterCommand without an invoke override produces "not implemented" on
			// stderr.
			addBasicCommand (new InterpreterCommand ("fail", null, "always fails", 0, 0));
			addMode ("zed", "zed mode");
			// enterCalc true starts the shell already in calc mode, which the modes test relies
			// on.
			addMode ("calc", "calc mode", enterCalc).add (new Say ("inner"));
		}
	}

	@Before
	public void capture()
	{
		System.setOut (new PrintStream (m_out, true));
		System.setErr (new PrintStream (m_err, true));
	}

	@After
	public void restore()
	{
		System.setOut (m_stdout);
		System.setErr (m_stderr);
		System.setIn (m_stdin);
	}

	/** Gives standard input one line a read, as a user typing does */
	private static void feed (final String... lines)
	{
		// Each bulk read returns exactly one line with its newline, so a buffering reader sees
		// input arrive line by line as from a user. The single-byte read and the bulk read after
		// the last line both report end of input, which ends the shell's loop.
		System.setIn (new InputStream()
		{
			private int m_next = 0;

			public int read()
			{
				return -1;
			}

			public int read (byte[] buffer, int offset, int length)
			{
				if (m_next >= lines.length) return -1;
				byte[] line = (lines[m_next++] + "\n").getBytes();
				System.arraycopy (line, 0, buffer, offset, line.length);
				return line.length;
			}
		});
	}

	private String out()
	{
		return m_out.toString();
	}

	private String err()
	{
		return m_err.toString();
	}

	/**
	 * Returns the parse exception's message, or null when the line parses.
	 */
	private static String parseError (InterpreterCommand cmd, String line)
	{
		try
		{
			cmd.parseArgs (new Tokenizer (line));
		}
		catch (Exception exc)
		{
			return exc.getMessage();
		}
		return null;
	}

	@Test
	public void interactiveShell()
	{
		// Each line is answered by a prompt. Errors go to stderr, and entering calc changes the
		// prompt to "[calc] > ". After the input ends the final prompt is still printed.
		feed ("nosuch", "fail", "say hi", "calc", "inner in");
		new Shell (false).readFromConsole();
		assertEquals ("> > > hi\n> [calc] > in\n[calc] > ", out());
		assertEquals ("ERROR: nosuch: unknown command\nERROR: fail: not implemented\n", err());

		m_out.reset();
		// quit stops reading, so "say after" never runs.
		feed ("quit", "say after");
		new Shell (false).readFromConsole();
		assertEquals ("> ", out());
	}

	@Test
	public void scriptFiles() throws Exception
	{
		File script = m_tmp.newFile ("script");
		// In script mode each command is echoed after the prompt, while comment and blank lines
		// produce no output.
		Files.write (script.toPath(), Arrays.asList ("# comment", "", "say a", "fail", "say b"));
		new Shell (false).readFromFile (script.getPath());
		assertEquals ("> say a\na\n> fail\n", out());
		assertEquals ("ERROR: fail: not implemented\n", err());

		m_out.reset();
		Files.write (script.toPath(), Arrays.asList ("quit", "say b"));
		new Shell (false).readFromFile (script.getPath());
		assertEquals ("> quit\n", out());

		m_err.reset();
		new Shell (false).readFromFile ("no/such/file");
		assertEquals ("ERROR: no/such/file: file not found\n", err());
	}

	@Test
	public void commandLines() throws Exception
	{
		// Spaces split tokens, quotes group them, and a backslash escapes a quote or a space; a
		// trailing backslash is an error.
		assertArrayEquals (new String[] { "a", "b c", "d\"e", "f g" },
			new Tokenizer (" a  \"b c\" \"d\\\"e\" f\\ g ").toArray());
		assertEquals ("unexpected end of string", parseError (new Say ("say"), "a\\"));

		// -plain takes no value, so the options read as p=P, plain and n=3, and x and y remain as
		// arguments.
		CommandLine args = new Say ("say").parseArgs (new Tokenizer ("-p P -plain -n 3 x y"));
		assertEquals ("P", args.getStringOption ("p"));
		assertEquals (3, args.getIntegerOption ("n", 1));
		assertTrue (args.hasOption ("plain"));
		assertEquals (2, args.size());
		assertEquals ("y", args.getString (1));

		args = new Say ("say").parseArgs (new Tokenizer ("x"));
		assertEquals ("D", args.getStringOption ("p", "D"));
		assertEquals (1, args.getIntegerOption ("n", 1));
		// An empty quoted string still counts as one argument.
		assertEquals ("", new Say ("say").parseArgs (new Tokenizer ("\"\"")).getString (0));
		assertEquals (3, new InterpreterCommand ("any", null, "no limit", -1, -1)
			.parseArgs (new Tokenizer ("a b c")).size());

		assertEquals ("z: invalid option", parseError (new Say ("say"), "-z x"));
		assertEquals ("p: missing option value", parseError (new Say ("say"), "-p"));
		assertEquals ("For input string: \"x\"", parseError (new Say ("say"), "-n x y"));
		// -plain consumes no value, leaving 0 arguments against the minimum of 1.
		assertEquals ("not enough arguments (0<1)", parseError (new Say ("say"), "-plain"));
		assertEquals ("too many arguments (3>2)", parseError (new Say ("say"), "a b c"));
	}

	@Test
	public void help() throws Exception
	{
		Shell shell = new Shell (false);
		shell.executeCommand ("help", true);
		assertTrue (out().contains ("\nhelp: print help\n"));
		assertTrue (out().contains ("\nsay: echo the text\n"));
		assertTrue (out().contains ("\ncalc: calc mode\n"));
		// Before entering calc, help lists only basic commands and mode names, not commands inside
		// a mode.
		assertTrue (! out().contains ("inner"));

		shell.executeCommand ("calc", true);
		m_out.reset();
		shell.executeCommand ("help", true);
		assertTrue (out().contains ("\nquit: exit\n"));
		assertTrue (out().contains ("\ninner: echo the text\n"));

		m_out.reset();
		shell.executeCommand ("help say", true);
		assertTrue (out().startsWith ("say: echo the text\n"
			+ "  Usage: say [-p PREFIX] [-n N] [-plain] TEXT...\n  Options:\n"));
		assertTrue (out().contains ("\n    -p  echo prefix\n"));
		assertTrue (out().contains ("\n    -old  old option (deprecated)\n"));

		shell.executeCommand ("help nosuch", true);
		assertEquals ("ERROR: nosuch: unknown command\n", err());
	}

	@Test
	public void htmlHelp() throws Exception
	{
		File file = m_tmp.newFile ("help.html");
		new Shell (false).writeHtmlHelp (file, new String[] { "<html>", "<body>" }, new String[] { "</html>" });
		String html = new String (Files.readAllBytes (file.toPath()), "UTF-8");
		assertTrue (html.startsWith ("<html>\n<body>\n<h2>Basic commands</h2>\n"));
		// The zed section comes last and is empty, although zed was added before calc.
		assertTrue (html.endsWith ("<em>zed</em></h2>\n</html>\n"));
		int say = html.indexOf ("<h3>say</h3>");
		int calc = html.indexOf ("<h2>Commands for mode <em>calc</em></h2>");
		int inner = html.indexOf ("<h3>inner</h3>");
		int zed = html.indexOf ("<h2>Commands for mode <em>zed</em></h2>");
		assertTrue (0 < say && say < calc && calc < inner && inner < zed);
		assertTrue (html.contains ("<p>Usage: fail</p>"));
		assertTrue (html.contains ("<tr><td>old</td><td>old option</td><td><em>deprecated</em></td></tr>"));
	}

	@Test
	public void modes() throws Exception
	{
		Shell shell = new Shell (false);
		shell.executeCommand ("inner x", true);
		assertEquals ("ERROR: inner: unknown command\n", err());
		shell.executeCommand ("calc", true);
		shell.executeCommand ("inner x", true);
		// A fresh shell built with true reaches inner without a calc command, giving the second
		// output line.
		new Shell (true).executeCommand ("inner y", true);
		assertEquals ("x\ny\n", out());

		m_err.reset();
		// Adding a mode name twice only prints a warning.
		shell.addMode ("zed", "zed again");
		assertEquals ("WARNING: zed: command already defined\n", err());
	}

	@Test
	public void savedResults() throws Exception
	{
		Shell shell = new Shell (false);
		// Ten results are saved, but the listing holds nine: [1] is the newest, r10, and r1 is
		// gone.
		for (int i = 1; i <= 10; i++)
		{
			shell.executeCommand ("say r" + i, true);
		}
		m_out.reset();
		InterpreterCommand.printSavedResults();
		assertTrue (out().startsWith ("[9] r2\n[8] r3\n"));
		assertTrue (out().endsWith ("[1] r10\n"));

		// A token [N] in arguments or option values becomes the Nth newest result: [1] gives r10
		// and [9] gives r2.
		CommandLine args = new Say ("say").parseArgs (new Tokenizer ("-p [1] [9]"));
		assertEquals ("r10", args.getStringOption ("p"));
		assertEquals ("r2", args.getString (0));
		shell.executeCommand ("say [10]", true);
		shell.executeCommand ("say [0]", true);
		// [10] is past the nine kept results and [0] is below the first index, so both are
		// rejected.
		assertEquals ("ERROR: say: 10: invalid result index\nERROR: say: 0: invalid result index\n", err());
	}

	@Test
	public void commandOutput() throws Exception
	{
		Shell shell = new Shell (false);
		shell.executeCommand ("say -p \"P: \" hello", true);
		shell.executeCommand ("say again", true);
		shell.executeCommand ("say -p \"P: \" -plain plain", true);
		shell.executeCommand ("help say", true);
		assertTrue (out().startsWith ("P: hello\nagain\nplain\nsay: echo the text\n"));
		assertTrue (out().contains ("\n    -p  echo prefix\n"));

		Logger logger = Logger.getLogger();
		logger.info ("i");
		logger.warn ("w");
		logger.error ("e");
		// Debug output is hidden unless the global Logger.debugMode is on. finally turns it off
		// again so other tests are unaffected.
		logger.debug ("hidden");
		Logger.debugMode = true;
		try
		{
			logger.debug ("d");
		}
		finally
		{
			Logger.debugMode = false;
		}
		assertEquals ("INFO: i\nWARNING: w\nERROR: e\nDEBUG: d\n", err());
	}

	@Test
	public void consoleChoices() throws Exception
	{
		Console console = new Console();
		feed ("2", "3");
		// Choice 2 yields the zero-based index 1, and choice 3, outside the two items, yields -1.
		assertEquals (1, console.selectFromList ("item", new String[] { "a", "b" }));
		assertEquals (-1, console.selectFromList ("item", new String[] { "a", "b" }));
		assertEquals ("[1] a\n[2] b\n? [1] a\n[2] b\n? ", out());

		File dir = m_tmp.newFolder ("dir");
		// The hidden entry is not offered, so "file" is the only choice, numbered 1.
		new File (dir, ".hidden").createNewFile();
		File file = new File (dir, "file");
		file.createNewFile();
		m_out.reset();
		// Choosing 0 makes selectFromDirectory return null.
		feed ("1", "0");
		assertEquals (file, console.selectFromDirectory ("file", dir));
		assertNull (console.selectFromDirectory ("file", dir));
		assertEquals ("[1] file\n? [1] file\n? ", out());

		m_out.reset();
		feed ("say x");
		Console.robotMode();
		// The test resets the private static robot flag through reflection in finally, so later
		// tests see normal prompts again.
		Field robot = Console.class.getDeclaredField ("robot");
		robot.setAccessible (true);
		try
		{
			new Shell (false).readFromConsole();
		}
		finally
		{
			robot.setBoolean (null, false);
		}
		// In robot mode, <INPUT> markers replace the prompts and <OUTPUT> precedes the command's
		// output.
		assertEquals ("<INPUT>\n<OUTPUT>\nx\n<INPUT>\n", out());
	}
}
