/*
 * Loads a key-to-text table from the "/locale.<language>" resource, with lines in "key: value"
 * form, and answers lookups from it. Building a Locale also makes it Locale.current, which other
 * screens read for their labels.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class Locale 
{ 
    private String language;
    private Hashtable hash;
    
    private String readLine(Reader reader) throws IOException 
    { 
        // Only an end of stream on the first read gives null, so a last line with no '\n' is still
        // returned.
        int ch = reader.read();
        if (ch < 0) { 
            return null;
        }
        StringBuffer line = new StringBuffer();
        while (ch != '\n' && ch >= 0) { 
            // Dropping '\r' makes CRLF files read like LF files.
            if (ch != '\0' && ch != '\r') { 
                line.append((char)ch);
            }
            ch = reader.read();
        }
        return line.toString();
    }
    
    public Locale(String language) 
    { 
        this.language = language;
        // Set before loading, so a missing or unreadable file still leaves a current Locale that
        // echoes keys.
        current = this;
        try {
            InputStream is = getClass().getResourceAsStream("/locale." + language);
            if (is != null) { 
                Reader reader;
                if (language.equals("ru")) { 
                    reader = new CyrillicWinReader(is);
                } else { 
                    try { 
                        reader = new SafeInputStreamReader(is, MapBrowser.ENCODING);
                    } catch (UnsupportedEncodingException x) {             
                        reader = new InputStreamReader(is);
                    }
                }
                hash = new Hashtable();
                String line;
                while ((line = readLine(reader)) != null) { 
                    // Splits at the first colon, so a value may itself contain colons; lines
                    // without one are skipped.
                    int colon = line.indexOf(':');
                    if (colon < 0) { 
                        continue;
                    }
                    String key = line.substring(0, colon).trim();
                    String value = line.substring(colon + 1).trim();
                    // A backslash in the file stands for a line break in the text.
                    value = value.replace('\\', '\n');
                    // A later line with the same key replaces the earlier one.
                    hash.put(key, value);
                }
            }
        } catch (IOException x) { 
            // ignore
        }
    }
        
    public String getResource(String key) 
    { 
        if (hash != null) { 
            String value = (String)hash.get(key);
            if (value != null) { 
                return value;
            }
        }
        // An unknown key, or no table at all, gives the key itself as the text.
        return key;
    }

    public String getLanguage() { 
        return language;
    }
    
    public static Locale current;
    
    /**
     * Parallel to SUPPORTED_LOCALES: entry i is the display name of code i.
     */
    public static final String[] SUPPORTED_LANGUAGES = { "Русский", "English" };
    public static final String[] SUPPORTED_LOCALES = { "ru", "en" };
}
