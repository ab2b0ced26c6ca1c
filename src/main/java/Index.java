/**
 * Location that groups other locations. It is built either from a parsed XML element or, through
 * the no-argument constructor, filled in by IndexBuilder. The type attribute sets how its entries
 * are drawn and browsed; an unknown value leaves type 0, SUBINDEX. Children come from location
 * siblings if there are any, otherwise from index siblings made into nested Index objects; they
 * are counted by getCounter and walked with getNextSibling. With neither, objects is empty.
 */
public class Index extends Location {
    static final int SUBINDEX = 0;   
    static final int POINT = 1;   
    static final int RECTANGLE = 2;
    static final int LINE = 3;   

    int type;
    Location[] objects;
    Index() {}
        
    Index(XMLElement elem) 
    { 
        super(elem.getAttribute("name").getValue());
        String type = elem.getAttribute("type").getValue();
        if (type.equals("subindex")) { 
            this.type = SUBINDEX;
        } else if (type.equals("point")) { 
            this.type = POINT;
        } else if (type.equals("line")) { 
            this.type = LINE;
        } else if (type.equals("rectangle")) { 
            this.type = RECTANGLE;
        }
        XMLElement child = elem.getSibling("location");
        if (child == null) {
            child = elem.getSibling("index");
            if (child == null) { 
                objects = new Location[0];
            } else { 
                objects = new Location[child.getCounter()];
                for (int i = 0; i < objects.length; i++) { 
                    objects[i] = new Index(child);
                    child = child.getNextSibling();
                }
            }
        } else { 
            objects = new Location[child.getCounter()];
            for (int i = 0; i < objects.length; i++) { 
                objects[i] = new Location(child);
                child = child.getNextSibling();
            }
        }
    }
}
