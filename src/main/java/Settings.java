/**
 * Holds the saved map position, option bit flags and two-letter locale code, and packs them into a
 * fixed 14-byte record: x, y and flags at offsets 0, 4 and 8, then the two locale characters at 12
 * and 13.
 */
public class Settings 
{ 
    int      x;
    int      y;
    int      flags;
    String locale;
  
    byte[] pack() 
    { 
        byte[] bytes = new byte[14];
        Converter.packInt(bytes, 0, x);
        Converter.packInt(bytes, 4, y);
        Converter.packInt(bytes, 8, flags);
        // Each character is cast to one byte, so two-letter ASCII codes survive the round trip.
        bytes[12] = (byte)locale.charAt(0);
        bytes[13] = (byte)locale.charAt(1);
        return bytes;
    }

    Settings(byte[] values) 
    { 
        x = Converter.unpackInt(values, 0);
        y = Converter.unpackInt(values, 4);
        flags = Converter.unpackInt(values, 8);
        char[] chars = new char[2];
        chars[0] = (char)values[12];
        chars[1] = (char)values[13];
        locale = new String(chars);
    }

    Settings() 
    { 
        // Default flags are 2|8 = 10: auto zoom and blinking on.
        flags = AUTO_ZOOM|BLINKING;
        x = BrowserCanvas.INIT_X;
        y = BrowserCanvas.INIT_Y;
        // Keeps only the first two characters, e.g. "en-US" gives "en".
        locale = System.getProperty("microedition.locale").substring(0, 2);
    }

    final static int FAST_SCROLL = 1;
    final static int AUTO_ZOOM = 2;
    final static int ZOOM_IN = 4;
    final static int BLINKING = 8; 
}
