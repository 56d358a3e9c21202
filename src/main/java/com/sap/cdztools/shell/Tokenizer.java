/*
 * Splits a command line into tokens separated by spaces, tabs, carriage returns or newlines. A
 * token that opens with a double quote runs to the next double quote and may contain blanks. In
 * both kinds of token a backslash makes the next character literal, and nextToken returns null
 * once the line is used up.
 */
package com.sap.cdztools.shell;

import java.util.Vector;

/**
 * Basic string tokenizer
 */
public class Tokenizer
{
	private String m_line;
	private int m_pos;
	private final String m_blanks = " \t\r\n";
	
	public Tokenizer (String line)
	{
		m_line = line;
		m_pos = 0;
	}
	
	protected void skipBlanks()
	{
		while (m_pos < m_line.length() && m_blanks.indexOf (m_line.charAt (m_pos)) >= 0)
		{
			m_pos++;
		}
	}
	
	protected String findCharsSkippingEscape (String stopChars) throws Exception
	{
		StringBuffer result = new StringBuffer();
		
		while (m_pos < m_line.length())
		{
			char c = m_line.charAt (m_pos++);
			// The stop character is consumed and dropped, so a quote that is never closed runs to
			// the end of the line.
			if (stopChars.indexOf (c) >= 0)
			{
				break;
			}
			else if (c == '\\')
			{
				// A trailing backslash throws; "a\ b" yields the single token "a b".
				if (m_pos >= m_line.length()) throw new Exception ("unexpected end of string");
				result.append (m_line.charAt (m_pos));
				m_pos++;
			}
			else
			{
				result.append (c);
			}
		}
		
		return result.toString();
	}
	
	public String nextToken() throws Exception
	{
		String result = null;
		skipBlanks();
		if (m_pos < m_line.length())
		{
			char c = m_line.charAt (m_pos);
			String stopChars = m_blanks;
			if (c == '"')
			{
				stopChars = "\"";
				m_pos++;
			}
			result = findCharsSkippingEscape (stopChars);
		}
		
		return result;
	}
	
	public String[] toArray() throws Exception
	{
		String token;
		String[] result;
		Vector v = new Vector();
		
		for (;;)
		{
			token = nextToken();
			if (token == null) break;
			v.add (token);
		}
		
		result = new String [v.size()];
		v.toArray (result);
		
		return result;
	}
}
