/*
 * Fills an Index as a streaming XML parser reports its contents. Each child element gets its own
 * object and builder, and the collected children are copied into index.objects when the element
 * closes, so index.objects stays unset until closeElement runs.
 */
import java.util.Vector;

public class IndexBuilder extends XMLBuilder { 
    Index index;
    Vector objects;

    /**
     * Appends a new child in document order and returns the builder that receives its attributes
     * and children; any other element name is rejected.
     */
    public XMLBuilder addElement(String name)
    {        
        if (name.equals("index")) { 
            Index child = new Index();
            objects.addElement(child);
            return new IndexBuilder(child);
        }
        if (name.equals("location")) { 
            Location child = new Location();
            objects.addElement(child);
            return new LocationBuilder(child);
        }
        throw new XMLException("<index> or <location> elements expected");
    }

    /**
     * Unknown type values and attribute names throw XMLException instead of being ignored.
     */
    public void addAttribute(String name, String value)
    {
        if (name.equals("type")) { 
            if (value.equals("subindex")) { 
                index.type = Index.SUBINDEX;
            } else if (value.equals("point")) { 
                index.type = Index.POINT;
            } else if (value.equals("line")) {
                index.type = Index.LINE;
            } else if (value.equals("rectangle")) {
                index.type = Index.RECTANGLE;
            } else { 
                throw new XMLException("invalid index type: " + value);
            }
        } else if (name.equals("name")) { 
            index.name = value;
        } else { 
            throw new XMLException("\"name\" or \"type\" attributes expected");
        }
    }

    public void closeElement()
    {
        index.objects = new Location[objects.size()];
        for (int i = 0; i < index.objects.length; i++) { 
            index.objects[i] = (Location)objects.elementAt(i);
        }
    }
   
    IndexBuilder(Index index) { 
        this.index = index;
        objects = new Vector();
    }

}
