package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * a score server client
 *
 * sends a POST request with x-www-form-urlencoded data to the given url; every
 * parameter name and value is scrambled and hex encoded. The response is scanned
 * for the javart_ranking and javart_hall_of_fame tags up to the closing html tag.
 */
public final class RankingClient
{
	private String url;
	public String hallOfFame;

	/** the first four entries are the bit positions that pick the round key, the other sixteen are the round keys */
	private static final long[] scrambleKeys =
	{
		0x0000000000000014L, 0x000000000000003CL, 0x0000000000000022L, 0x000000000000002DL, 0x0000000000000000L,
		0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L,
		0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L,
		0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L, 0x0000000000000000L
	};

	/**
	 * Runs 16 rounds. Each round rotates left by 11 bits, takes four bits at the positions held in
	 * the first four keys to form a 0..15 index, and XORs with that round key.
	 */
	private static long mixBlock(long data)
	{
		for (int i = 0; i < 16; i++)
		{
			long rdata = ((data << 0xb) | ((data >> 0x35) & 0x7ffL));
			int bits = (int) (rdata >> scrambleKeys[0]);
			int keyIndex = (bits & 0x1);
			bits = (int) (rdata >> scrambleKeys[1]);
			keyIndex |= (bits & 0x1) << 1;
			bits = (int) (rdata >> scrambleKeys[2]);
			keyIndex |= (bits & 0x1) << 2;
			bits = (int) (rdata >> scrambleKeys[3]);
			keyIndex |= (bits & 0x1) << 3;
			data = rdata ^ scrambleKeys[4 + keyIndex];
		}

		return data;
	}

	/** packs the text into 8-byte blocks, adding a checksum byte after every three characters */
	private static byte[] packString(String text)
	{
		int textlen = text.length();
		// Every 6 characters become 8 bytes: the 6 characters plus one check byte per 3. Example:
		// 7 characters are padded to 12, giving 16 bytes. An empty string gives an empty block.
		int blockLen = ((textlen + 5) / 6) << 3;
		byte block[] = new byte[blockLen];
		int i;
		int blockLenText = (blockLen / 8) * 6;
		int bi = 0;
		byte sum = 0;

		for (i = 0; i < textlen; i++)
		{
			// Only the low 8 bits of each character are kept.
			block[bi++] = (byte) text.charAt(i);
			sum += block[bi - 1];

			if ((i + 1) % 3 == 0)
			{
				// The check byte is the negated sum, so three characters plus their check byte add
				// up to 0 mod 256.
				block[bi++] = (byte) (-sum);
				sum = 0;
			}
		}

		// Pads the last block with spaces, which carry check bytes too.
		for (; i < blockLenText; i++)
		{
			block[bi++] = (byte) 0x20;
			sum += 0x20;

			if ((i + 1) % 3 == 0)
			{
				block[bi++] = (byte) (-sum);
				sum = 0;
			}
		}

		return block;
	}

	private void mixBytes(byte data[])
	{
		int len = data.length;

		for (int i = 0; i < len; i += 8)
		{
			long block = 0;

			for (int j = 0; j < 8; j++)
			{
				// Bytes are assembled into the long little-endian and split back the same way.
				// Only the low byte is kept on each step, so the sign-extending shift is harmless.
				long byteValue = data[i + j] & 0xffL;
				byteValue = byteValue << (j << 3);
				block |= byteValue;
			}

			block = mixBlock(block);

			for (int j = 0; j < 8; j++)
			{
				data[i + j] = (byte) (block & -1);
				block = block >> 8;
			}
		}
	}

	/**
	 * Two uppercase digits per byte: 0x3C gives "3C".
	 */
	private static String toHex(byte data[])
	{
		String s = "";
		int b;

		int len = data.length;

		for (int i = 0; i < len; i++)
		{
			b = ((data[i] >> 4) & 0xf);

			if (b > 9)
			{
				b += 'A' - 10;
			}
			else
			{
				b += '0';
			}

			s = s + (char) b;
			b = (data[i] & 0xf);

			if (b > 9)
			{
				b += 'A' - 10;
			}
			else
			{
				b += '0';
			}

			s = s + (char) b;
		}

		return s;
	}

	/**
	 * The result is hex, so it needs no form escaping.
	 */
	private String encodeParam(String value)
	{
		byte block[] = packString(value);
		mixBytes(block);
		return toHex(block);
	}

	/**
	 * Parses a tag from the stream
	 *
	 * The state of the stream is undetermined after a call to this method.
	 *
	 * It should not be used after any exception or error occurs.
	 *
	 * @param input InputStream from which the tag is parsed
	 * @param tag String[2] -- [0] - the tag name [1] - text read before the tag
	 * @return 0 for an opening tag, 1 for a closing tag, -1 on end of stream or error
	 */
	private static int readTag(InputStream input, String tag[])
	{
		int c;
		boolean open = true;
		StringBuffer sb = new StringBuffer();
		StringBuffer text = new StringBuffer();

		try
		{
			while (((c = input.read()) != -1) && (c != '<'))
			{
				text.append((char) c);
			}

			if (c == -1)
			{
				return -1;
			}

			if ((c = input.read()) == -1)
			{
				return -1;
			}

			if (c == '/')
			{
				open = false;
			}
			else
			{
				sb.append((char) c);
			}

			while (((c = input.read()) != -1) && (c != '>') && (c != ' ') && (c != '\t') && (c != '\r') && (c != '\n'))
			{
				sb.append((char) c);
			}

			if (c == -1)
			{
				return -1;
			}

			if (c != '>')
			{
				while (((c = input.read()) != -1) && (c != '>'))
				{
				}

				if (c == -1)
				{
					return -1;
				}
			}

			c = open
				? 0
				: 1;
			tag[0] = sb.toString();
			tag[1] = text.toString();

			return c;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/**
	 * helper subfunction which skips spaces and reads the first non-space character
	 *
	 * @param in InputStream
	 * @return <-- the first character which is not a space
	 * @throws IOException
	 */
	private static int skipWhitespace(InputStream in) throws IOException
	{
		int c;

		while (((c = in.read()) != -1) && (c == ' ' || c == '\t' || c == '\r' || c == '\n'))
		{
		}

		return c;
	}

	private static int skipSpaces(InputStream in, int c) throws IOException
	{
		while (c != -1 && (c == ' ' || c == '\t'))
		{
			c = in.read();
		}

		return c;
	}

	private static int readToken(InputStream in, StringBuffer sb, int c) throws IOException
	{
		if (sb.length() > 0)
		{
			sb.delete(0, sb.length());
		}

		while (c != -1 && (c != ' ' && c != '\t' && c != '\r' && c != '\n' && c != ':'))
		{
			sb.append((char) c);
			c = in.read();
		}

		return c;
	}

	private static int skipLine(InputStream in, int c) throws IOException
	{
		while (c != -1 && (c != '\r' && c != '\n'))
		{
			c = in.read();
		}

		return c;
	}

	/**
	 * Parses a status line such as "HTTP/1.1 200 OK" from the body stream, which is needed after a
	 * 100 Continue. Returns -1 when the line does not match.
	 */
	private int readStatusCode(InputStream in)
	{
		int i = 0;
		int c;
		StringBuffer sb = new StringBuffer();

		try
		{
			// The version token must be followed by a space or tab, not a line end or ':'.
			if ((c = skipWhitespace(in)) == -1 || (i = readToken(in, sb, c)) == -1 || i == '\r' || i == '\n' || i == ':' || (sb.toString().toUpperCase().compareTo("HTTP/1.0") != 0 && sb.toString().toUpperCase().compareTo("HTTP/1.1") != 0))
			{
				return -1;
			}

			if ((c = skipSpaces(in, i)) == -1 || (c = readToken(in, sb, c)) == -1 || (c = skipLine(in, c)) == -1)
			{
				return -1;
			}

			try
			{
				c = Integer.parseInt(sb.toString());
			}
			catch (NumberFormatException e)
			{
				return -1;
			}

			return c;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	/**
	 * ranking client object constructor
	 * @param url the url of the ranking server
	 */
	public RankingClient(String url)
	{
		this.url = url;
		hallOfFame = null;
	}

	/**
	 * posts the encoded parameters to the url given in the constructor and parses the response.
	 * the hall of fame text, if present, is stored in hallOfFame.
	 * @param params alternating parameter names and values
	 * @return ranking from the response, 0 if none was found, -1 on error
	 */
	public final int submitScore(String params[])
	{
		int ranking = 0;
		InputStream response = null;
		OutputStream post = null;
		HttpConnection httpConnection = null;
		// Counts name/value pairs; an odd last element is ignored.
		int count = (params.length) >> 1;
		StringBuffer sb = new StringBuffer();

		if (count > 0)
		{
			sb.append(encodeParam(params[0]));
			sb.append('=');
			sb.append(encodeParam(params[1]));

			for (int i = 1; i < count; i++)
			{
				sb.append('&');
				sb.append(encodeParam(params[2 * i]));
				sb.append('=');
				sb.append(encodeParam(params[2 * i + 1]));
			}
		}

		try
		{
			httpConnection = (HttpConnection) Connector.open(url);
			byte[] bytes = sb.toString().getBytes("ISO-8859-1");
			httpConnection.setRequestMethod(HttpConnection.POST);
			httpConnection.setRequestProperty("Content-Language", "en-GB");
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
			httpConnection.setRequestProperty("Content-Length", Integer.toString(bytes.length));

			post = httpConnection.openOutputStream();
			post.write(bytes);
			int responseCode = httpConnection.getResponseCode();

			if (responseCode == HttpConnection.HTTP_OK)
			{
			}
			else if (responseCode == 100) // 100 Continue: MIDP's HttpConnection has no constant for it
			{
				response = httpConnection.openInputStream();
				responseCode = readStatusCode(response);

				if (responseCode != HttpConnection.HTTP_OK)
				{
					return -1;
				}
			}
			else
			{
				return -1;
			}

			// prepare to read the response
			if (responseCode == HttpConnection.HTTP_OK)
			{
				int rv;

				boolean rankingState = false;
				boolean hallOfFameState = false;

				String[] tag = new String[2];

				tag[0] = null;
				tag[1] = null;

				// After a 100 Continue, the stream is already open here.
				while (response == null)
				{
					response = httpConnection.openInputStream();
				}

				// Each tag is a small state machine. An opening javart_ranking or
				// javart_hall_of_fame tag arms a flag, and the following tag takes the text only
				// if it is the matching closing tag; any other tag disarms the flag. Reading stops
				// at </html> or at the end of the stream.
				while ((rv = readTag(response, tag)) >= 0)
				{
					if (hallOfFameState)
					{
						if ((rv == 1) && (tag[0] != null) && (tag[0].toLowerCase().compareTo("javart_hall_of_fame") == 0))
						{
							if (tag[1] == null)
							{
								hallOfFame = "";
							}
							else
							{
								hallOfFame = tag[1].trim();
							}
						}

						hallOfFameState = false;
					}
					else if ((rv == 0) && (tag[0] != null) && (tag[0].toLowerCase().compareTo("javart_hall_of_fame") == 0))
					{
						hallOfFameState = true;
					}

					if (rankingState)
					{
						if ((rv == 1) && (tag[0] != null) && (tag[0].toLowerCase().compareTo("javart_ranking") == 0))
						{
							if (tag[1] == null)
							{
								ranking = 0;
							}
							else
							{
								try
								{
									ranking = Integer.parseInt(tag[1].trim());

									if (ranking < 0)
									{
										// Negative rankings are made positive, so -1 stays
										// reserved for errors.
										ranking = -ranking;
									}
								}
								catch (NumberFormatException e)
								{
									ranking = 0;
								}
							}
						}

						rankingState = false;
					}
					else if ((rv == 0) && (tag[0] != null) && (tag[0].toLowerCase().compareTo("javart_ranking") == 0))
					{
						rankingState = true;
					}

					if ((rv == 1) && (tag[0] != null) && (tag[0].toLowerCase().compareTo("html") == 0))
					{
						break;
					}
				}
			}
		}
		catch (IOException e)
		{
			return -1;
		}
		catch (ClassCastException e)
		{
			// A URL that does not yield an HttpConnection fails the cast; IO failures instead
			// return -1.
			throw new IllegalArgumentException("Not an HTTP URL");
		}
		finally
		{
			// Each close has its own try, so one failure does not skip the others.
			try
			{
				if (response != null)
				{
					response.close();
				}
			}
			catch (IOException e)
			{
			}

			try
			{
				if (post != null)
				{
					post.close();
				}
			}
			catch (IOException e)
			{
			}

			try
			{
				if (httpConnection != null)
				{
					httpConnection.close();
				}
			}
			catch (IOException e)
			{
			}
		}

		return ranking;
	}
}
