/*
 * Shows one location's text and optional picture, with Map to show just that location on the
 * canvas and Back to return to the screen that opened it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public class InfoForm extends Form implements CommandListener
{ 
    BrowserCanvas canvas;
    Index index;
    Location loc;
    Displayable parent;

    InfoForm(BrowserCanvas canvas, Index index, Location loc, Displayable parent) {
        super(loc.name);
        this.canvas = canvas;
        this.index = index;
        this.loc = loc;
        this.parent = parent;
               
        // Without info text, the form shows the localized word "Category" and the localized index
        // name instead.
        append(loc.info != null ? loc.info : Locale.current.getResource("Category") + ": " + Locale.current.getResource(index.name));
        if (loc.image != null) { 
            try { 
                // The picture is a resource path relative to the root; if loading fails, the form
                // still shows the text alone.
                Image img = Image.createImage("/" + loc.image);
                append(new ImageItem(null, img, ImageItem.LAYOUT_DEFAULT, null));
            } catch (Exception x) { 
                // ignore
            }
        }
        addCommand(MapBrowser.MAP_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) { 
        if (c == MapBrowser.BACK_CMD) { 
            Display.getDisplay(canvas.browser).setCurrent(parent);        
        } else if (c == MapBrowser.MAP_CMD) { 
            canvas.setPositions(index, new Location[]{ loc });
            Display.getDisplay(canvas.browser).setCurrent(canvas);        
        }
    }
}
