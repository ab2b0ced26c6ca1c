/*
 * Lists the objects of one index whose lowercased names start with a lowercase prefix, and routes
 * a choice onward to a nested list, an info form or the map. The same match test runs in the
 * constructor and in commandAction, so a list position maps back to index.objects by counting
 * matches.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class IndexList extends List implements CommandListener
{ 
    BrowserCanvas canvas;
    String prefix;
    Index index;
    Displayable parent;
    final static int MAX_LENGTH = 32;

    IndexList(BrowserCanvas canvas, Index index, String prefix, Displayable parent)
    {
        super(index.name, List.IMPLICIT);
        this.canvas = canvas;
        this.index = index;
        this.prefix = prefix;
        this.parent = parent;
        for (int i = 0; i < index.objects.length; i++) { 
            if (index.objects[i].name.toLowerCase().startsWith(prefix)) { 
                append(index.objects[i].name, null);
            }
        }
        // With no match the list is never shown, and the error screen returns to parent.
        if (size() == 0) { 
            canvas.error(Locale.current.getResource("No items"), parent);
        } else {
            addCommand(MapBrowser.SEARCH_CMD);
            addCommand(MapBrowser.SELECT_CMD);
            addCommand(MapBrowser.BACK_CMD);
            if (index.type == Index.POINT) {
                addCommand(MapBrowser.ALL_CMD);
            }
            setCommandListener(this);
            Display.getDisplay(canvas.browser).setCurrent(this);
        }
    }

    public void commandAction(Command c, Displayable s)
    {
        if (c == MapBrowser.SEARCH_CMD) { 
            new SearchForm(canvas, index, this);
        } else if (c == MapBrowser.ALL_CMD) { 
            // size() equals the number of matches because the list holds only the matching names.
            Location[] positions = new Location[size()];
            for (int i = 0, j = 0; j < index.objects.length; j++) { 
                if (index.objects[j].name.toLowerCase().startsWith(prefix)) { 
                    positions[i++] = index.objects[j];
                }
            }
            canvas.setPositions(index, positions);
            Display.getDisplay(canvas.browser).setCurrent(canvas);
        } else if (c != MapBrowser.BACK_CMD) {
            // Reached by SELECT_CMD and by the implicit select of the list. Example: names Alpha,
            // Beta, Apple with prefix "a" show Alpha, Apple; for n=1 the match at j=0 drops n to
            // 0, j=1 is skipped, and the match at j=2 breaks.
            int n = getSelectedIndex();
            if (n >= 0) { 
                int j;
                // find the n-th object matching the prefix
                for (j = 0; true; j++) { 
                    if (index.objects[j].name.toLowerCase().startsWith(prefix)) { 
                        if (--n < 0) break;
                    }
                }
                if (index.type == Index.SUBINDEX) { 
                    // Sub-index entries are Index objects, and the nested list starts with an
                    // empty prefix, which matches all.
                    new IndexList(canvas, (Index)index.objects[j], "", this);
                } else {                 
                    // With no text or picture to show, the map opens directly on this one
                    // location.
                    if (index.objects[j].info == null && index.objects[j].image == null) { 
                        canvas.setPositions(index, new Location[]{ index.objects[j] });
                        Display.getDisplay(canvas.browser).setCurrent(canvas);
                    } else { 
                        new InfoForm(canvas, index, index.objects[j], this);
                    }
                }
            }
        } else { 
            Display.getDisplay(canvas.browser).setCurrent(parent);
        }
    }
}
