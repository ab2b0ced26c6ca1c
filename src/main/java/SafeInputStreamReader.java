import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Decodes bytes only up to the last '\n' in the buffer, so a multibyte sequence is not split
 * between two conversions.
 */
public class SafeInputStreamReader extends Reader
{ 
    final static int BUF_SIZE = 1024; // default buffer size

    byte[] buf = new byte[BUF_SIZE];
    char[] chars;
    int charsPos;
    int bufPos;
    String encoding;
    
    private InputStream stream;

    public SafeInputStreamReader(InputStream is, String encoding) throws UnsupportedEncodingException { 
        // check that encoding is supported
        new String(new byte[0], encoding);

        this.encoding = encoding;
        stream = is;
    }
    
    public int read(char[] cbuf, int off, int len) throws IOException 
    { 
        // Characters left over from a previous conversion are handed out before more bytes are
        // read.
        if (chars != null) { // more characters are available in buffer
            int av = chars.length - charsPos;
            if (av <= len) { 
                System.arraycopy(chars, charsPos, cbuf, off, av);
                chars = null; 
                return av;
            } else { 
                System.arraycopy(chars, charsPos, cbuf, off, len);
                charsPos += len;
                return len;
            }
        }
        // read bytes from stream
        int n = stream.read(buf, bufPos, BUF_SIZE - bufPos);
        // Newly read bytes follow any bytes kept from the previous call.
        if (n > 0) { 
            bufPos += n;
        } else if (bufPos == 0) { 
            // Returns -1 only when the stream is exhausted and no bytes are pending.
            return -1; 
        }
        // find non-broken multibyte character sequence prefix
        int i = bufPos;
        while (--i >= 0 && buf[i] != '\n');
        if (i < 0) { // no complete line
            // Without a newline, keeps reading while the buffer has room. At end of stream, or
            // past 1024 bytes, everything is decoded, and a character can then be split.
            if (n > 0 && bufPos < BUF_SIZE) { 
                return read(cbuf, off, len); // wait for the rest of the line
            }
            i = bufPos; // use all bytes
        } else { 
            i += 1; // include trailing '\n'
        }

        String s = new String(buf, 0, i, encoding); // convert bytes to string
        bufPos -= i; // adjust buffer position
        // The undecoded tail moves to the front for the next call.
        System.arraycopy(buf, i, buf, 0, bufPos);
        
        char[] converted = s.toCharArray();
        // Characters that do not fit into cbuf are kept in chars for later calls.
        if (converted.length <= len) { 
            System.arraycopy(converted, 0, cbuf, off, converted.length);
            return converted.length; 
        } else { 
            System.arraycopy(converted, 0, cbuf, off, len);
            charsPos = len;
            chars = converted;
            return len;
        }
    }

    public void close() throws IOException { 
        stream.close();
    }
}
