/**
 * Writes an int into buf[pos..pos+3] most significant byte first and reads it back; sign extension
 * of the top byte restores negative values.
 */
public class Converter { 
    static void packInt(byte[] buf, int pos, int val) { 
        buf[pos] = (byte)(val >> 24);
        buf[pos+1] = (byte)(val >> 16);
        buf[pos+2] = (byte)(val >> 8);
        buf[pos+3] = (byte)val;
    }

    static int unpackInt(byte[] buf, int pos) { 
        return (buf[pos] << 24) 
            | ((buf[pos+1] & 0xFF) << 16) 
            | ((buf[pos+2] & 0xFF) << 8) 
            | (buf[pos+3] & 0xFF);
    }

}
