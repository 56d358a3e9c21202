/*
 * Reads user input lines and offers numbered choices from a list or from a directory's entries not
 * starting with a dot. Robot mode is a static switch that applies to every console: it prints
 * <INPUT> in place of the prompt before each read and <OUTPUT> after each successful read.
 */
package com.sap.cdztools.shell;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Simple console handling
 */
public class Console
{
	private static boolean robot = false;
	private Charset encoding;
	
	
	public Console()
	{
		this.encoding = Charset.defaultCharset();
	}
	
	/** Activate robot mode */
	public static void robotMode()
	{
		robot = true;
	}

	/** Read one line from the input/user */
	public String getLine (String prompt) throws IOException
	{
		String result;
		int nb;

		if (robot) {
			System.out.println ("<INPUT>");
			System.out.flush();
		} else {
			System.out.print (prompt);
		}

		// One read call takes at most 4096 bytes of whatever input is available; the bytes are
		// decoded with the platform default charset and trimmed.
		byte[] input = new byte[4096];
		nb = System.in.read (input);
		if (nb < 0)
			result = null;
		else {
			byte[] trimmedInput = new byte [nb];
			System.arraycopy (input, 0, trimmedInput, 0, nb);

			if (robot) {
				System.out.println ("<OUTPUT>");
				System.out.flush();
			}

			result = new String (trimmedInput, encoding.toString()).trim();
		}

		return result;
	}
	
	public int selectFromList (String purpose, String[] items) throws IOException
	{
		int n;
		
		for (int i = 0; i < items.length; i++)
		{
			n = i + 1;
			System.out.println ("[" + n + "] " + items[i]);
		}
		
		// Choices are numbered from 1, so typing 2 selects index 1. Out-of-range numbers give -1,
		// while non-numeric input or end of input throws NumberFormatException.
		int result = Integer.parseInt(getLine ("? ")) - 1;
		if (result < 0 || result >= items.length)
			result = -1;
		
		return result;
	}
	
	public File selectFromDirectory (String purpose, File dir) throws IOException
	{
		File result = null;

		File[] contents = dir.listFiles (new FilenameFilter()
			{
				public boolean accept (File dir, String name)
				{
					return ! name.startsWith (".");
				}
			});

		// listFiles gives null when dir cannot be listed, and then null is returned without
		// prompting.
		if (contents != null) {
			String[] items = new String [contents.length];
			for (int i = 0; i < contents.length; i++)
			{
				items[i] = contents[i].getName();
			}
			int n = selectFromList (purpose, items);
			if (n >= 0) result = contents[n];
		}

		return result;
	}
}
