package de.jallefen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FStreamUtils
 * 
 * Helpers for streams.
 */
public class FStreamUtils
{
	/**
	 * Write everything left in the input stream to the output stream. Neither stream is closed.
	 * 
	 * @param pIn the stream to read from
	 * @param pOut the stream to write to
	 * @throws IOException if reading or writing fails
	 */
	public static void writeStream(InputStream pIn, OutputStream pOut) throws IOException
	{
		pIn.transferTo(pOut);
	}
}
