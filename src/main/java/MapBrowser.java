/*
 * Runs the map application: at start it loads settings from a record store, builds the localized
 * commands and the index tree from XML resources, then shows a logo screen that later opens the
 * map canvas. The static commands are shared by every screen, which compares them by identity, so
 * setLocale must run before any screen is built. On exit the map position and zoom state are saved
 * back to record 1.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class MapBrowser extends MIDlet
{    
    final static String STORE_NAME = "MAPBROWSER";
    final static String INDEX_FILE = "/index";
    final static String ENCODING = "UTF-8";
    
    /**
     * Recreated on each locale change; screens built earlier keep the old objects.
     */
    static Command QUIT_CMD;
    static Command BACK_CMD;
    static Command SEARCH_CMD;
    static Command SELECT_CMD;
    static Command MAP_CMD;
    static Command INDEX_CMD;
    static Command ZOOM_IN_CMD;
    static Command ZOOM_OUT_CMD;
    static Command SETTINGS_CMD;
    static Command HELP_CMD;
    static Command ABOUT_CMD;
    static Command ALL_CMD;
    static Command NEXT_CMD;
    static Command INFO_CMD;
    static Command CLEAN_CMD;
    static Command SAVE_CMD;
    
    RecordStore store;
    Settings settings;
    BrowserCanvas canvas;
    /**
     * One Index per <index> element, in document order.
     */
    Vector indices;
    
    private void openStore() 
    { 
        try { 
            // Creates the store if it is missing.
            store = RecordStore.openRecordStore(STORE_NAME, true);
            settings = new Settings();
            try { 
                byte[] bytes = store.getRecord(1);
                // Compares lengths only: a stored record of the current 14-byte layout is read
                // back, and one of any other length is replaced by defaults.
                if (bytes.length == settings.pack().length) { 
                    settings = new Settings(bytes);
                } else { 
                    // stored record has a different layout
                    bytes = settings.pack();
                    store.setRecord(1, bytes, 0, bytes.length);
                }
            } catch (InvalidRecordIDException x) {
                // A new store has no records yet, so the first one added gets id 1, which the
                // other methods read and write.
                byte[] bytes = settings.pack();
                store.addRecord(bytes, 0, bytes.length);
            }
        } catch (Exception x) { 
            System.out.println("Failed to load settings: " + x);
            // If the store cannot be used, defaults apply for this run, and saveSettings fails
            // silently.
            settings = new Settings();
        }
    }

    private void closeStore() 
    { 
        if (store != null) { 
            try { 
                store.closeRecordStore();
                store = null;
            } catch (Exception x) { 
            }
        }
    }

    void saveSettings() { 
        try { 
            byte[] bytes = settings.pack();
            // Any failure, such as having no open store, is swallowed and leaves the stored record
            // unchanged.
            store.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception x) { 
        }
    }

    void setLocale() 
    { 
        // Building the Locale also sets Locale.current, which loadIndex and later screens read.
        Locale locale = new Locale(settings.locale);
        QUIT_CMD = new Command(locale.getResource("Quit"), Command.CANCEL, 3);
        BACK_CMD = new Command(locale.getResource("Back"), Command.BACK, 3);
        SEARCH_CMD = new Command(locale.getResource("Search"), Command.SCREEN, 3); 
        SELECT_CMD = new Command(locale.getResource("Select"), Command.SCREEN, 1); 
        MAP_CMD = new Command(locale.getResource("Map"), Command.SCREEN, 1); 
        INDEX_CMD = new Command(locale.getResource("Index"), Command.SCREEN, 1); 
        ZOOM_IN_CMD = new Command(locale.getResource("Zoom In"), Command.SCREEN, 2); 
        ZOOM_OUT_CMD = new Command(locale.getResource("Zoom Out"), Command.SCREEN, 2); 
        SETTINGS_CMD = new Command(locale.getResource("Settings"), Command.SCREEN, 7); 
        HELP_CMD = new Command(locale.getResource("Help"), Command.HELP, 8); 
        ABOUT_CMD = new Command(locale.getResource("About"), Command.SCREEN, 9); 
        ALL_CMD = new Command(locale.getResource("Select All"), Command.SCREEN, 2); 
        NEXT_CMD = new Command(locale.getResource("Next"), Command.SCREEN, 4); 
        INFO_CMD = new Command(locale.getResource("Info"), Command.SCREEN, 5); 
        CLEAN_CMD = new Command(locale.getResource("Clean"), Command.SCREEN, 6); 
        SAVE_CMD = new Command(locale.getResource("Save"), Command.SCREEN, 1); 

        loadIndex();
    }
    
    void loadIndex() 
    { 
        // Prefers the language-specific file, e.g. "/index-en.xml" for "en", then falls back to
        // "/index.xml".
        InputStream is = getClass().getResourceAsStream(INDEX_FILE + '-' + Locale.current.getLanguage() + ".xml");
        if (is == null) { 
            is = getClass().getResourceAsStream(INDEX_FILE + ".xml");
        }
        XMLParser parser;
        // Russian and Arabic indexes use their own readers; other languages are read as UTF-8, or
        // in the platform default encoding if UTF-8 is not supported.
        if ("ru".equals(Locale.current.getLanguage())) { 
            parser = new XMLParser(new CyrillicWinReader(is));
        } else if ("ar".equals(Locale.current.getLanguage())) { 
            parser = new XMLParser(new ArabicWinReader(is));
        } else { 
            try { 
                parser = new XMLParser(new SafeInputStreamReader(is, ENCODING));
            } catch (UnsupportedEncodingException x) {             
                parser = new XMLParser(new InputStreamReader(is));
            }
        }
        indices = new Vector();
        // Expects <city> elements under the root, each holding only <index> elements; any other
        // tag throws XMLException.
        parser.parse(new XMLBuilder() { 
                public XMLBuilder addElement(String tag) {               
                    if (tag.equals("city")) { 
                        return new XMLBuilder() { 
                                public XMLBuilder addElement(String name) { 
                                    if (name.equals("index")) { 
                                        Index index = new Index();
                                        indices.addElement(index);
                                        return new IndexBuilder(index);
                                    } else { 
                                        throw new XMLException("<index> element expected");
                                    }
                                }            
                            };
                    } else { 
                        throw new XMLException("<city> element expected");
                    }
                }
            });
    }

    void rememberPosition() 
    { 
        settings.x = canvas.x;    
        settings.y = canvas.y;
        // Scale 1 is saved as the ZOOM_IN flag; any other scale clears it.
        if (canvas.scale == 1) { 
            settings.flags |= Settings.ZOOM_IN;
        } else { 
            settings.flags &= ~Settings.ZOOM_IN;
        }
        saveSettings();
    }


    protected void destroyApp(boolean unconditional)
    {
        // The position exists only once the map canvas has been created.
        if (canvas != null) { 
            rememberPosition();        
        }
        closeStore();
    }
    
    protected void pauseApp() {}
    
    void showMap() { 
        canvas = new BrowserCanvas(this);
    }
    
    protected void startApp()
    { 
        // Settings must be loaded first, because setLocale reads settings.locale.
        openStore();
        setLocale();
        try {
            // If constructing the full-screen logo canvas throws, the portable logo screen is used
            // instead.
            new NokiaShowLogoCanvas(this);
        } catch (Exception e) {
            new ShowLogoCanvas(this);
        }
    } 

    void quit()
    { 
        destroyApp(true);
        notifyDestroyed();
    }    
}
