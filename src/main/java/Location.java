/**
 * Holds a named place as a flat array of x,y shorts plus optional info text and image path, and
 * derives its extent and a centre from those points. The XMLElement constructor reads every
 * <point> sibling into the array, two shorts per point.
 */
public class Location 
{
    String name;
    short[] points;
    String info;
    String image;

    Location() {}

    Location(String name) { 
        this.name = name;
    }

    Location(XMLElement location) {  
        name = location.getAttribute("name").getValue();
        XMLElement point = location.getSibling("point");
        points = new short[point.getCounter() * 2];
        for (int i = 0; i < points.length; i += 2) { 
            points[i] = (short)point.getAttribute("x").getIntValue();
            points[i+1] = (short)point.getAttribute("y").getIntValue();
            point = point.getNextSibling();
            
        } 
        XMLAttribute img = location.getAttribute("image");
        if (img != null) { 
            image = img.getValue();
        }
        info = location.getValue();
    }
  
    int getWidth() { 
        int left = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        // Even indexes hold x values; width is the largest x minus the smallest.
        for (int i = 0; i < points.length; i += 2) { 
            if (points[i] < left) left = points[i];
            if (points[i] > right) right = points[i];
        }
        return right - left;
    }

    int getHeight() { 
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        // Odd indexes hold y values.
        for (int i = 1; i < points.length; i += 2) { 
            if (points[i] < top) top = points[i];
            if (points[i] > bottom) bottom = points[i];
        }
        return bottom - top;
    }

    int getCenterX() { 
        // The midpoint of the first and last point, not of the bounding box: points
        // (10,20),(50,0),(30,40) give x 20.
        return (points[0] + points[points.length-2])/2;
    }
  
    int getCenterY() { 
        return (points[1] + points[points.length-1])/2;
    }
}
