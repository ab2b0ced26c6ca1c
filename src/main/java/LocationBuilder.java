/*
 * Fills a Location while a parser walks its element: attributes give name and image, text gives
 * info, and each <point> child adds its x and y to a list that closeElement turns into the shorts
 * array.
 */
import java.util.Vector;

public class LocationBuilder extends XMLBuilder { 
    Location location;
    Vector points;
    
    public XMLBuilder addElement(String tag) { 
        if (tag.equals("point")) { 
            // A child builder per <point> keeps that point's x and y until the element closes.
            return new XMLBuilder() { 
                public void addAttribute(String key, String value) { 
                    if (key.equals("x")) { 
                        x = value;
                    } else if (key.equals("y")) { 
                        y = value;
                    } else { 
                        throw new XMLException("\"x\" or \"y\" attributes expected");
                    }
                }
                
                public void closeElement() { 
                    // Both values are added in x, y order whatever order the attributes came in,
                    // keeping the array's x,y pairing.
                    points.addElement(x);
                    points.addElement(y);
                }
                
                private String x;
                private String y;               
            };
        } else { 
            // Only <point> children are accepted.
            throw new XMLException("<point> elements expected");
        }
    }

    public void addAttribute(String key, String value) { 
        if (key.equals("name")) { 
            location.name = value;
        } else if (key.equals("image")) { 
            location.image = value;
        } else { 
            throw new XMLException("\"name\" or \"type\" attributes expected");
        }
    }

    public void setValue(String value) { 
        location.info = value;
    }
    
    /**
     * Runs after all points are collected. Short.parseShort throws NumberFormatException for text
     * that is not a number in -32768..32767.
     */
    public void closeElement() throws NumberFormatException { 
        location.points = new short[points.size()];
        for (int i = 0; i < location.points.length; i++) { 
            location.points[i] = Short.parseShort((String)points.elementAt(i));
        }
    }
    
    LocationBuilder(Location location) { 
        this.location = location;
        this.points = new Vector();
    }
}
