/*
 * Lets the user edit the scroll, zoom and blinking options and pick a locale, then saves them into
 * the application's settings. A new locale rebuilds commands, index and map; otherwise only the
 * record is rewritten.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form implements CommandListener
{ 
    BrowserCanvas canvas;
    ChoiceGroup choice;
    ChoiceGroup locale;
    boolean[] selected;

    SettingsForm(BrowserCanvas canvas) 
    {        
        super(Locale.current.getResource("Settings"));                                
        this.canvas = canvas;
        int flags = canvas.browser.settings.flags;       
        choice = new ChoiceGroup(null, Choice.MULTIPLE, 
                                 new String[]{ Locale.current.getResource("Fast Scroll"), 
                                               Locale.current.getResource("Auto zoom"), 
                                               Locale.current.getResource("Blinking") }, null);
        // Array order matches the choice order: FAST_SCROLL, AUTO_ZOOM, BLINKING.
        selected = new boolean[]{ (flags & Settings.FAST_SCROLL) != 0, 
                                  (flags & Settings.AUTO_ZOOM) != 0,
                                  (flags & Settings.BLINKING) != 0 };
        choice.setSelectedFlags(selected);
        locale = new ChoiceGroup(Locale.current.getResource("Locale"), Choice.EXCLUSIVE, Locale.SUPPORTED_LANGUAGES, null);
        // Selects the entry whose code matches the current language; if none matches, no entry is
        // selected here.
        for (int i = 0; i < Locale.SUPPORTED_LOCALES.length; i++) { 
            if (Locale.SUPPORTED_LOCALES[i].equals(Locale.current.getLanguage())) { 
                locale.setSelectedIndex(i, true);
                break;
            }
        }
        append(choice);
        append(locale);
        addCommand(MapBrowser.SAVE_CMD);
        addCommand(MapBrowser.BACK_CMD);
        setCommandListener(this);
        Display.getDisplay(canvas.browser).setCurrent(this);
    }
    
    public void commandAction(Command c, Displayable d) 
    { 
        if (c == MapBrowser.SAVE_CMD) { 
            choice.getSelectedFlags(selected);    
            // Flags are rebuilt from zero, so ZOOM_IN, which has no choice here, stays cleared
            // until rememberPosition sets it again.
            int flags = 0;
            if (selected[0]) flags |= Settings.FAST_SCROLL;
            if (selected[1]) flags |= Settings.AUTO_ZOOM;
            if (selected[2]) flags |= Settings.BLINKING;
            MapBrowser browser = canvas.browser;
            browser.settings.flags = flags;

            String newLocale =  Locale.SUPPORTED_LOCALES[locale.getSelectedIndex()];
            // A changed locale rebuilds commands and index, saves position and settings through
            // rememberPosition, and shows a new map canvas. It returns early so the old canvas is
            // not shown.
            if (!newLocale.equals(browser.settings.locale)) { 
                browser.settings.locale = newLocale;
                browser.setLocale();
                browser.loadIndex();
                browser.rememberPosition();
                browser.showMap();
                return;
            }
            canvas.browser.saveSettings();
        }
        // Reached after saving with an unchanged locale and after Back; both go back to the map.
        Display.getDisplay(canvas.browser).setCurrent(canvas);  
    }
}
