/*
 * Node of an in-memory XML tree: a name, an optional text value, attributes and child elements.
 * Children are kept twice, in insertion order in siblingsList and by name in siblings. In siblings
 * each name maps to its first child, and next links chain the later children of the same name.
 * Attributes likewise sit in a list and a name-keyed table. search walks the subtree
 * case-insensitively to find which direct children contain a key.
 */
import java.util.Hashtable;
import java.util.Vector;

public class XMLElement
{
    /**
     * next links same-named children in insertion order; on the first of them, prev points to the
     * last one, so appending needs no walk.
     */
    private XMLElement next;
    private XMLElement prev;

    private String             name;
    private Hashtable          siblings;
    private Hashtable          attributes;
    private Vector             siblingsList;
    private Vector             attributesList;
    private String             value;
    /**
     * Count of same-named children, kept only on the first of them.
     */
    private int                counter;

    XMLElement(String name) { 
	this.name = name;
    }

    public String getName() { 
	return name;
    }

    final void addSibling(XMLElement elem) { 
	if (siblings == null) { 
	    siblings = new Hashtable();
	    siblingsList = new Vector();
	}
	// Adding three children named a: the first goes into the table with prev to itself and counter
	// 1; the second is linked after it and becomes its prev, counter 2; the third is linked after
	// the second, counter 3.
	XMLElement prevElem = (XMLElement)siblings.get(elem.name);
	if (prevElem != null) { 
	    elem.next = null;
	    elem.prev = prevElem.prev;
	    elem.prev.next = elem;
	    prevElem.prev = elem;
	    prevElem.counter += 1;
	} else {
	    siblings.put(elem.name, elem);
	    elem.prev = elem;
	    elem.counter = 1;
	}
	siblingsList.addElement(elem);
    }
     
    final void addAttribute(String  name, String value) { 
	XMLAttribute attr = new XMLAttribute(name, value);
	if (attributes == null) {
	    attributes = new Hashtable();
	    attributesList = new Vector();
	}
	// A repeated attribute name stays twice in the list, but the table keeps only the last one.
	attributesList.addElement(attr);
	attributes.put(name, attr);
    }

    final Vector getSiblings() {
	return siblingsList;
    }

    final Vector getAttributes() {
	return attributesList;
    }
    
    final XMLElement getSibling(String name) { 
	if (siblings != null) { 
	    XMLElement elem = (XMLElement)siblings.get(name);
	    if (elem != null) { 
		return elem;
	    }
	}
	return null;
    }

    final XMLElement getNextSibling() {
	return next;
    }
    
    final int getCounter() { 
	return counter;
    }

    final XMLAttribute getAttribute(String name) { 
	return (attributes != null)
	    ? (XMLAttribute)attributes.get(name) : null;
    }
    
    final void setValue(String value) { 
	this.value = value;
    }

    final String getValue() { 
	return value;
    }

    final int getIntValue() { 
	if (value == null) { 
	    throw new XMLException("Value not set");
	}
	try { 
	    return Integer.parseInt(value);
	} catch (NumberFormatException x) { 
	    throw new XMLException("Element value '" + value
				   + "' is not an integer constant");
	}
    }
    
    public Vector search(String key) {
	Vector result = new Vector();
	key = key.toUpperCase();
	if (siblingsList != null) { 
	    // Scans from the last child back, so matches come out in reverse document order. This
	    // element's own name, value and attributes are not tested. A name must equal the key,
	    // while values and attribute values only need to contain it.
	    for (int i = siblingsList.size(); --i >= 0; ) { 
		XMLElement elem = (XMLElement)siblingsList.elementAt(i);
		if (elem.searchSiblings(key)) { 
		    result.addElement(elem);
		}
	    }
	}
	return result;
    }

    private boolean searchSiblings(String key) {
	if (name.toUpperCase().equals(key)) { 
	    return true;
	}
	if (value != null && value.toUpperCase().indexOf(key) >= 0) { 
	    return true;
	}
	if (attributesList != null) { 
	    for (int i = attributesList.size(); --i >= 0;) { 
		XMLAttribute attr = (XMLAttribute)attributesList
                    .elementAt(i);
		if ((attr.getName() != null && attr.getName()
                     .toUpperCase().equals(key))
                    || (attr.getValue() != null
                        && attr.getValue().toUpperCase().indexOf(key) >= 0)) {
		    return true;
		}
	    }
	}
	if (siblingsList != null) { 
	    for (int i = siblingsList.size(); --i >= 0;) { 
		if (((XMLElement)siblingsList.elementAt(i))
                    .searchSiblings(key)){
		    return true;
		}
	    }
	}
	return false;
    }
    
}
