/*
 * Shows the names of the browser's indices as an implicit list. Choosing an entry opens an
 * IndexList for that index with this list as its parent, and Back returns to the map canvas.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class GroupList extends List implements CommandListener { 
    BrowserCanvas canvas;

    GroupList(BrowserCanvas canvas) { 
        super(Locale.current.getResource("Index"), Choice.IMPLICIT);
        this.canvas = canvas;
        Vector indices = canvas.browser.indices;
        int nIndices = indices.size();
        for (int i = 0; i < nIndices; i++) { 
            append(((Index)indices.elementAt(i)).name, null);
        }
        addCommand(MapBrowser.SELECT_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }


    public void commandAction(Command c, Displayable d) {
        // Any command except Back, including the list's implicit select, opens the selected index;
        // with nothing selected it falls back to showing the canvas.
        if (c != MapBrowser.BACK_CMD) { 
            int i = getSelectedIndex();
            if (i >= 0) { 
                new IndexList(canvas, (Index)canvas.browser.indices.elementAt(i), "", this);
                return;
            }
        }
        Display.getDisplay(canvas.browser).setCurrent(canvas);    
    }

}
