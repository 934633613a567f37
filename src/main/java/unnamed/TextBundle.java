/*
 * Holds one language's key/value texts at a time, read from a UTF-8 resource whose name joins a
 * language prefix and a suffix. loadBundle empties the table, maps the language code to a prefix,
 * then parses key=value lines through a fixed 8192-character buffer, carrying an unfinished line
 * over to the next read. getText returns the stored value or, when absent, the key itself; clear
 * empties the table.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * @usage 文本语言包类
 */
public final class TextBundle
{
	/**
	 * 默认语言，预设为英文
	 */
	public int language = 1;
	
	/**
	 * 文本数据表
	 */
	private final Hashtable entries = new Hashtable();

	/**
	 * 设置语言的构造方法
	 */
	public TextBundle(final int language)
	{
		// The code picks the file prefix in loadBundle, such as 8 for "zhcn".
		this.language = language;
	}

	/**
	 * 获取语言包
	 */
	public final void loadBundle(final String postFix) throws IOException
	{
		entries.clear();
		
		// Any code outside 1 to 17 falls back to the English prefix.
		String l = "en";
		switch (this.language)
		{
		case 1:
			l = "en";
			break;
		case 2:
			l = "zhtw";
			break;
		case 3:
			l = "zhhk";
			break;
		case 4:
			l = "pl";
			break;
		case 5:
			l = "deau";
			break;
		case 6:
			l = "fi";
			break;
		case 7:
			l = "sv";
			break;
		case 8:
			l = "zhcn";
			break;
		case 9:
			l = "jp";
			break;
		case 10:
			l = "de";
			break;
		case 11:
			l = "nl";
			break;
		case 12:
			l = "fr";
			break;
		case 13:
			l = "kr";
			break;
		case 14:
			l = "enuk";
			break;
		case 15:
			l = "da";
			break;
		case 16:
			l = "es";
			break;
		case 17:
			l = "enin";
			break;
		}
		
		// 拼出语言包路径
		String name = "/" + l + postFix + ".txt";
		String charEncoding = "UTF-8";
		
		InputStreamReader reader = null;
		InputStream in = this.getClass().getResourceAsStream(name);
		// A missing file is reported as the declared IOException.
		if (in == null) throw new IOException(name);
		
		try
		{
			reader = new InputStreamReader(in, charEncoding);
		}
		catch (UnsupportedEncodingException ex)
		{
			System.err.println(ex);
		}
		char[] swap;
		// A single line must fit in 8192 characters, or loading stops with a RuntimeException.
		char[] buffer = new char[4096 * 2];
		swap = new char[buffer.length];
		
		int bufferBegin = 0;
		int nread = -1, dataLen = 0, lineBegin = 0, lineEnd = 0, len;
		boolean firstLine = true;
	
		// The reader, and the resource stream under it, are closed however the reading ends.
		try
		{
			// 每读一次都把 nread 复位为 -1
			for (; (nread = reader.read(buffer, bufferBegin, buffer.length - bufferBegin)) > 0 || bufferBegin > 0; nread = -1)
			{
				// At end of input nread is -1; it becomes 0 so leftover characters still in the
				// buffer are parsed.
				if (nread < 0)
				{
					nread = 0;
				}
				dataLen = bufferBegin + nread;
				lineEnd = -1;
				lineBegin = 0;
	
				//Look for end of line
				for (; lineBegin < dataLen; ++lineBegin)
				{
					//如果在0x000A或者0x000D发现换行就跳出
					if (buffer[lineBegin] == '\n' || buffer[lineBegin] == '\r')
					{
						lineEnd = lineBegin;
						break;
					}
				}
	
				/** 如果在一行之中没有找到行尾 ***/
				if (lineEnd == -1)
				{
					if (lineBegin >= buffer.length)
					{
						throw new RuntimeException("line too long for buffer size " + buffer.length);
					}
					// No line end yet but new data arrived: keep what is buffered and read more
					// after it.
					if (lineBegin >= dataLen && nread > 0)
					{
						// dataLen <= lineBegin < buffer.length
						bufferBegin += nread;
						continue;
					}
					// At the end of the file the rest is the last line.
					lineEnd = dataLen;
				}
	
				int lineStart = 0;
				while (lineStart < lineEnd && (buffer[lineStart] == '\n' || buffer[lineStart] == '\r'))
					++lineStart;
			
				String line = new String(buffer, lineStart, lineEnd - lineStart);
	
				if (firstLine)
				{
					// check if there is byte order mark on the first line.
					firstLine = false;
					byte[] bom;
					// Checks for the UTF-8 byte order mark (EF BB BF, as signed bytes -17, -69,
					// -65) and re-decodes the line without those three bytes.
					if (line.length() >= 3 && (bom = line.substring(0, 3).getBytes(charEncoding))[0] == -17 && bom[1] == -69 && bom[2] == -65)
					{
						bom = line.getBytes(charEncoding);
						line = new String(bom, 3, bom.length - 3, charEncoding);
					}
				}
	
				// Empty lines, such as the one left between the CR and LF of a CRLF pair, are
				// skipped.
				if (line.length() > 0)
				{
					if ((len = line.indexOf('=')) < 0)
						throw new RuntimeException("line must be the format XX=YY");
					// Splits at the first '=', so a value may itself contain '='; a repeated key
					// replaces the earlier value.
					this.entries.put(line.substring(0, len), line.substring(len + 1));
				}
			
				// copy left content to top buffer 
				len = Math.max(0, dataLen - (lineEnd + 1));
				// Moves the unread rest to the buffer's start: with dataLen 50 and lineEnd 20, 29
				// characters are kept; at end of input lineEnd equals dataLen, so nothing is kept
				// and the loop ends.
				System.arraycopy(buffer, lineEnd + 1, swap, 0, len); 
				System.arraycopy(swap, 0, buffer, 0, len);
				bufferBegin = len;
			}
		}
		finally
		{
			reader.close();
		}
	}

	public final void clear()
	{
		this.entries.clear();
	}

	public final String getText(String key)
	{
		String text;
		// An unknown key is returned as its own text.
		if ((text = (String)this.entries.get(key)) == null) return key;
		return text;
	}
}
