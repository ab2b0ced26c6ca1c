/*
 * Turns a character stream into the XML tokens XMLParser consumes, tracking line and column for
 * error messages. get reads through a 256-char buffer, and unget steps back one char, which lets
 * scan look one character ahead. scan keeps inTag across calls to tell tag content (identifiers,
 * '=', '/>') apart from text between tags. An identifier is left in ident and a value's chars in
 * buf, so getValue must be called before the next scan overwrites buf.
 */
import java.io.IOException;
import java.io.Reader;

public class XMLScanner 
{
    static final int XML_IDENT = 0;
    static final int XML_VALUE = 1;
    static final int XML_LT    = 2;
    static final int XML_GT    = 3;
    static final int XML_LTS   = 4;
    static final int XML_GTS   = 5;
    static final int XML_EQ    = 6;
    static final int XML_EOF   = 7;

    Reader reader;
    int    line;
    int    column;
    char   buf[];
    int    slen;
    String ident;
    boolean inTag;
    char[] inputBuf;
    int    inputBufPos;     
    int    inputBufUsed;
    int    pos;

    XMLScanner(Reader reader)
    {
	this.reader = reader;
	buf = new char[1024];
	inputBuf = new char[256];
	line = 1;
	column = 0;
    }
    
    /**
     * Maps the low four bits to an upper-case hex digit, e.g. 11 gives 'B'.
     */
    static final char hexDigit(int i) { 
	i &= 15;
	return (char)(i <= 9 ? i+'0' : i-10+'A');
    }
    
    final int get()
    {
	if (inputBufPos >= inputBufUsed) { 
	    try {
		// A read of zero chars is retried. At end of stream, -1 leaves inputBufUsed negative, so
		// each later call tries to read again and returns -1.
		while ((inputBufUsed = reader.read(inputBuf, 0, 
						   inputBuf.length)) == 0);
		pos += inputBufUsed;
	    } catch (IOException x) { 
		throw new XMLException(line, column, x.getMessage());
	    }
	    inputBufPos = 0;
	    if (inputBufUsed < 0) { 
		return -1;
	    }
	}	    
	char ch = inputBuf[inputBufPos++];
	if (ch == '\n') { 
	    line += 1;
	    column = 0;
	} else {
	    // Tab stops fall every 8 columns: from column 3 a tab lands on 8, and from column 8 on 16.
	    if (ch == '\t') { 
		// advance to the next tab stop
		column = (column + 8) & ~7;
	    } else { 
		column += 1;
	    }
	}
	return ch;
    }

    final void unget(int current)
    {
	// Only the char just returned by get is pushed back, and it is still in inputBuf because get
	// only advanced past it. -1 is ignored because nothing was consumed.
	if (current >= 0) { 
	    inputBufPos -= 1;
	    if (current == '\n') { 
		line -= 1;
	    } else {
		column -= 1;
	    }
	}
    }

    private final boolean isLetterOrDigit(int ch) {
	// Accepts digits and any char from 'A' upward, which takes in letters, non-ASCII chars and
	// punctuation such as '_'.
	return (ch >= '0' && ch <= '9') || (ch >= 'A');
    }

    /**
     * Called after '&'; only lt, gt, quot and amp are decoded, and anything else is an error.
     */
    private int decodeChar() { 
	switch (get()) { 
	  case 'l':
	    if (get() == 't' && get() == ';') {
		return '<';
	    }
	    break;
	  case 'g':
	    if (get() == 't' && get() == ';') {
		return '>';
	    }
	    break;
	  case 'q':
	    if (get() == 'u' && get() == 'o' && get() == 't' && get() == ';') {
		return '"';
	    }
	    break;
	  case 'a':
	    if (get() == 'm' && get() == 'p' && get() == ';') {
		return '&';
	    }
	}
	throw new XMLException(line, column, "Bad XML file format");
    }
    
    final int scan()
    {
	int offs = 0;
	int i;
	// Chars up to and including space, control chars among them, are skipped between tokens.
	while ((i = get()) >= 0) { 
	    if (i <= ' ') {
		continue;
	    }
	    switch (i) {
	      case '<':
		// A '<?...?>' declaration is skipped up to its first '?', which must be followed by '>'.
		if ((i = get()) == '?') {
		    while ((i = get()) != '?') { 
			if (i < 0) {
			    throw new XMLException(line, column, "'?' expected");
			}
		    }
		    if ((i = get()) != '>') { 
			throw new XMLException(line, column, "'>' expected");
		    }
		    continue;
		}
		if (inTag) { 
		    throw new XMLException(line, column, "Unexpected '<'");
		}
		inTag = true;
		if (i == '/') { 
		    return XML_LTS;
		}
		unget(i);
		return XML_LT;
	      case '>':
		if (!inTag) { 
		    throw new XMLException(line, column, "Unexpected '>'");
		}
		inTag = false;
		return XML_GT;
	      case '/':
		if (inTag) { 
		    if (get() != '>') {
			throw new XMLException(line, column, "'>' expected");
		    }
		    inTag = false;
		    return XML_GTS;
		}
		// Outside a tag, '/' and '=' drop to the code below and start a text value.
		break;
	      case '=': 
		if (inTag) { 
		    return XML_EQ;
		}
		break;
	      case '"':  
		while (true) { 
		    if ((i = get()) < 0) { 
			throw new XMLException(line, column, 
					       "Unclosed string");
		    } else if (i == '&') { 
			buf[offs++] = (char)decodeChar();
		    } else if (i == '"') { 
			break;
		    } else { 
			buf[offs++] = (char)i;
		    }
		    // The buffer is doubled right after each store, so there is always room for the next
		    // char.
		    if (offs == buf.length) { 
			char[] tmp = new char[buf.length*2];
			System.arraycopy(buf, 0, tmp, 0, offs);
			buf = tmp;
		    }
		}
		slen = offs;
		return XML_VALUE;
	    }
	    if (inTag) { 
		while (isLetterOrDigit(i) || i == '-' || i == ':' 
		       || i == '_' || i == '.')
		{
		    // Identifiers are not grown; they fail once they fill buf.
		    if (offs == buf.length) { 
			throw new XMLException(line, column, 
					       "Too long identifier");
		    }
		    buf[offs++] = (char)i;
		    i = get();
		}
		unget(i);
		if (offs == 0) { 
		    throw new XMLException(line, column, "Identifier expected");
		}
		slen = offs;
		ident = new String(buf, 0, offs);
		return XML_IDENT;
	    } else { // parse value
		// Text runs up to the next '<', which is pushed back so the next call sees it. Trailing
		// spaces stay in the value.
		while (i != '<' && i >= 0) {
		    if (i == '>') { 
			throw new XMLException(line, column, "Unexpected '>'");
		    } else if (i == '&') { 
			i = decodeChar();
		    } 
		    if (offs == buf.length) { 
			char[] tmp = new char[buf.length*2];
			System.arraycopy(buf, 0, tmp, 0, offs);
			buf = tmp;
		    }
		    buf[offs++] = (char)i;
		    i = get();
		}
		unget(i);
		slen = offs;
		return XML_VALUE;
	    }
        }
        return XML_EOF;
    }
    
    final String getIdentifier()
    {
	return ident;   
    }

    final String getValue()
    {
	return new String(buf, 0, slen);   
    }

    final int getLine()
    {
        return line;
    }
    
    final int getColumn()
    {
        return column;
    }
}
