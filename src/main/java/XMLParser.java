/*
 * Parses XML from a class-path resource or a Reader through XMLScanner, with three entry points
 * that each start by reading the root's opening tag. parse pushes elements, attributes, values and
 * closes to an XMLBuilder. getRoot returns the whole tree as XMLElement objects.
 * enumerateRootSiblings hands out the root's children one at a time as they are read. All three
 * consume the shared scanner, so a second call begins wherever the first stopped. Errors carry the
 * scanner's line and column.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class XMLParser
{
    XMLScanner scanner;
    String     rootElemName;

    public XMLParser(String fileName, String encoding) {
	try { 
	    InputStream in = getClass().getResourceAsStream(fileName);
	    scanner = new XMLScanner(new SafeInputStreamReader(in, encoding));
	} catch (UnsupportedEncodingException x) { 
	    throw new XMLException("Unsupported encoding " + encoding);
	}
    }

    public XMLParser(String fileName) {
	InputStream in = getClass().getResourceAsStream(fileName);
	scanner = new XMLScanner(new InputStreamReader(in));
    }

    public XMLParser(Reader reader) {
	scanner = new XMLScanner(reader);
    }

    private final void throwException(String errorDescription) {
	throw new XMLException(scanner.getLine(), scanner.getColumn(),
			       errorDescription);
    }

    /**
     * Called after the '<' and the element name are consumed; reads attributes, then either '/>'
     * for an empty element or '>' and the body, recursing once per child.
     */
    private final XMLElement readElement(String elemName) { 
	XMLElement elem = new XMLElement(elemName);
	scan_loop:
	while (true) { 
	    switch (scanner.scan()) {
	      case XMLScanner.XML_EOF:
		// throwException always throws, so this case never falls into the next.
		throwException("Unexpected token");
	      case XMLScanner.XML_IDENT:
		String name = scanner.getIdentifier();
		if (scanner.scan() != XMLScanner.XML_EQ 
		    || scanner.scan() != XMLScanner.XML_VALUE)
		{
		    throwException("Attribute value expected");
		}
		elem.addAttribute(name, scanner.getValue());
		break;
	      case XMLScanner.XML_GTS:
		break scan_loop;
	      case XMLScanner.XML_GT:
		// child elements first, then an optional value, then the closing tag
		int token;
		while ((token = scanner.scan()) == XMLScanner.XML_LT) { 
		    if (scanner.scan() != XMLScanner.XML_IDENT) {
			throwException("Element name expected");
		    }
		    elem.addSibling(readElement(scanner.getIdentifier()));
		}
		// The scanner skips leading whitespace, so indentation between children yields no value.
		// Text placed before or between children ends the child loop instead and is rejected as an
		// unclosed element.
		if (token == XMLScanner.XML_VALUE) {
		    elem.setValue(scanner.getValue());
		    token = scanner.scan();
		}
		if (token != XMLScanner.XML_LTS
		    || scanner.scan() != XMLScanner.XML_IDENT
		    || !scanner.getIdentifier().equals(elemName)
		    || scanner.scan() != XMLScanner.XML_GT)
		{
		    throwException("Element is not closed");
		}
		break scan_loop;
	      default:
		throwException("Unexpected token");
	    }
	}
	return elem;
    }

    /**
     * Unlike readElement, this reads the element name itself and sends every later piece to the
     * child builder returned by addElement. Inside the body, values and children may come in any
     * order, and setValue may be called more than once.
     */
    private void parseElement(XMLBuilder builder) throws Exception { 
	if (scanner.scan() != XMLScanner.XML_IDENT) { 
	    throwException("Element name expected");
	}
	String elemName = scanner.getIdentifier();
	XMLBuilder elem = builder.addElement(elemName);
	scan_loop:
	while (true) { 
	    switch (scanner.scan()) {
	      case XMLScanner.XML_EOF:
		throwException("Unexpected token");
	      case XMLScanner.XML_IDENT:
		String name = scanner.getIdentifier();
		if (scanner.scan() != XMLScanner.XML_EQ 
		    || scanner.scan() != XMLScanner.XML_VALUE)
		{
		    throwException("Attribute value expected");
		}
		elem.addAttribute(name, scanner.getValue());
		break;
	      case XMLScanner.XML_GTS:
		elem.closeElement();
		break scan_loop;
	      case XMLScanner.XML_GT:
		while (true) { 
		    switch (scanner.scan()) {
		      case XMLScanner.XML_VALUE:
			elem.setValue(scanner.getValue());
			break;
		      case XMLScanner.XML_LT:
			parseElement(elem);
			break;
		      case XMLScanner.XML_LTS:
			if (scanner.scan() != XMLScanner.XML_IDENT
			    || !scanner.getIdentifier().equals(elemName)
			    || scanner.scan() != XMLScanner.XML_GT)
			{
			    throwException("Element is not closed");
			}
			elem.closeElement();
			break scan_loop;
		      default:
			throwException("Unexpected token");
		    }
		}
	      default:
		throwException("Unexpected token");
	    }
	}
    }

    public void parse(XMLBuilder builder) {
	if (scanner.scan() != XMLScanner.XML_LT) { 
	    throwException("No root element");
	}
	try {
	    // An exception from the builder is rethrown as XMLException at the scanner's current
	    // position, keeping only its message.
	    parseElement(builder);
	} catch (Exception x) {
	    throwException(x.getMessage());
	}
    }

    public Enumeration enumerateRootSiblings(String rootName) {
	if (scanner.scan() != XMLScanner.XML_LT
	    || scanner.scan() != XMLScanner.XML_IDENT 
	    || !scanner.getIdentifier().equals(rootName)) 
	{
	    throwException("No root element");
	} 
	int ch;
	// The root's attribute tokens are skipped unchecked; only the '>' ending the start tag stops
	// the loop.
	while ((ch = scanner.scan()) != XMLScanner.XML_GT) { 
	    if (ch == XMLScanner.XML_EOF) { 
		throwException("No root element");
	    }
	}
	return new XMLEnumeration(rootName);
    }    
        
    public XMLElement getRoot() {
	if (scanner.scan() != XMLScanner.XML_LT 
	    || scanner.scan() != XMLScanner.XML_IDENT) 
	{
	    throwException("No root element");
	} 
	return readElement(scanner.getIdentifier());
    }
    
  
    class XMLEnumeration implements Enumeration { 
	XMLElement curr;
	String rootElemName;

	XMLEnumeration(String rootElemName) { 
	    this.rootElemName = rootElemName;
	}

	/**
	 * Reads ahead at most one child into curr, so repeated calls without nextElement consume no
	 * more input. The root's matching closing tag ends the enumeration. Anything else, such as
	 * text directly inside the root, is an error.
	 */
	public boolean hasMoreElements() { 
	    if (curr != null) {
	        return true;
	    }
	    int ch = scanner.scan();
	    if (ch == XMLScanner.XML_LT) {
		if (scanner.scan() != XMLScanner.XML_IDENT) {
	            throwException("Element name expected");
		}
		String elemName = scanner.getIdentifier();
		curr = readElement(elemName);
		return true;
	    } 
	    if (ch != XMLScanner.XML_LTS || scanner.scan() != XMLScanner.XML_IDENT
		|| !scanner.getIdentifier().equals(rootElemName)
		|| scanner.scan() != XMLScanner.XML_GT) 
	    {
		throwException("Root element is not closed");
	    }
	    return false;
	}

	public Object nextElement() { 
	    if (!hasMoreElements()) { 
		throw new NoSuchElementException();
	    }
	    XMLElement elem = curr;
	    // Clearing curr makes the next hasMoreElements read the following child.
	    curr = null;
	    return elem;
	}
    };
}
