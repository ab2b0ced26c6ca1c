/**
 * Holds one XML attribute's name and its string value, and can read the value as a decimal
 * integer; a bad number is reported as an unchecked XMLException.
 */
public class XMLAttribute
{
    private String name;
    private String value;

    XMLAttribute(String name, String value) { 
	this.name = name;
	this.value = value;
    }

    public String getName() { 
	return name;
    }

    public String getValue() { 
	return value;
    }

    public int getIntValue() { 
	try { 
	    // Anything Integer.parseInt rejects, such as "12.5" or "abc", leaves here as an
	    // XMLException that quotes the raw value.
	    return Integer.parseInt(value);
	} catch (NumberFormatException x) { 
	    throw new XMLException("Attribute value '" + value
				   + "' is not an integer constant");
	}
    }
}
