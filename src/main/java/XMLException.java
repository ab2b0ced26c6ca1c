/**
 * Is the unchecked error the XML code raises, optionally prefixed with a one-based line and
 * column.
 */
public class XMLException extends RuntimeException
{
    public XMLException(String message) {
	super(message);
    }

    public XMLException(int line, int column, String message) {
	super("Line " + line + ", column " + column + ": " + message);
    }
}
