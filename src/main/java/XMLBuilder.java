/**
 * Receives parse events from XMLParser.parse; every method is a no-op by default, and addElement
 * returns null unless overridden.
 */
public abstract class XMLBuilder {
    public XMLBuilder addElement(String name) throws Exception {
	return null;
    }
		
    public void addAttribute(String name, String value)  throws Exception {}
	
    public void setValue(String value)  throws Exception {}
	
    public void closeElement()  throws Exception {}
}
