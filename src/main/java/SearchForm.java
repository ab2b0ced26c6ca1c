/*
 * Asks for a name prefix and opens a filtered IndexList of the given index, keeping the last
 * prefix for the next search.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class SearchForm extends TextBox implements CommandListener
{ 
    BrowserCanvas canvas;
    Index index;
    Displayable parent;
    /**
     * Static, so every new search box starts with the previous prefix.
     */
    static String prefix = "";
    final static int MAX_LENGTH = 32;

    SearchForm(BrowserCanvas canvas, Index index, Displayable parent)
    {
        super(Locale.current.getResource("Search prefix"), prefix, MAX_LENGTH, TextField.ANY);
        this.canvas = canvas;
        this.index = index;
        this.parent = parent;
        addCommand(MapBrowser.SEARCH_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }

    public void commandAction(Command c, Displayable s) 
    {
        if (c == MapBrowser.SEARCH_CMD) { 
            prefix = getString();
            // IndexList expects a lowercase prefix, and passing this as parent makes its Back
            // return here.
            new IndexList(canvas, index, prefix.toLowerCase(), this);
        } else { 
            // Back, or any other command, returns to the screen that opened the search.
            Display.getDisplay(canvas.browser).setCurrent(parent);
        }
    }
}
