/*
 * Form that shows a block of text, such as help or about text, and then returns to the screen that
 * opened it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {
    MapBrowser browser;
    Displayable parent;

    HelpForm(MapBrowser browser, String title, String message, 
             Displayable parent)
    {
        super(title);
        this.browser = browser;
        this.parent = parent;
        append(message);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(browser).setCurrent(this);
    }


    /**
     * Back is the only command added, so any command returns to parent.
     */
    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(browser).setCurrent(parent);
    }

}
