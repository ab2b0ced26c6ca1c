/*
 * Reader that turns each input byte into one char: bytes below 0x80 pass through unchanged, and
 * high bytes map to Cyrillic letters.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class CyrillicWinReader extends Reader { 
    private InputStream stream;

	public CyrillicWinReader(InputStream stream)
	{
		this.stream = stream;
	}

	public int read(char[] cbuf, int off, int len) throws IOException
	{
		byte[] buf = new byte[len]; 
		int rc = stream.read(buf, 0, len);
		for (int i = 0; i < rc; i++) { 
			byte b = buf[i];
			// For example, 0xC0 gives 0x400 | (0x40 - 0x30) = U+0410; 0xA8 and 0xB8 are handled
			// separately.
			cbuf[off++] = (char)(b < 0 ? (b == (byte)0xA8 ? '\u0401' /* Ё */
										  : b == (byte)0xB8 ? '\u0451' /* ё */ 
										  : '\u0400' | (b&0x7F) - 0x30)
								 : b);
		}
		return rc;
	}

	public void close() throws IOException
	{
		stream.close();
	}
}
