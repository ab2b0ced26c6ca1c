/*
 * Checks the character readers against whole strings. readAll pulls text through a 7-char buffer,
 * which forces many read calls and splits the input at arbitrary points. One test feeds UTF-8 one
 * byte per read to SafeInputStreamReader. The other compares CyrillicWinReader and ArabicWinReader
 * with the JDK's windows-1251 and windows-1256 decoders.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;

import org.junit.Test;

/** The readers that turn the locale and index files into characters. */
public class ReaderTest {

    static String readAll(Reader reader) throws IOException {
        StringBuffer text = new StringBuffer();
        char[] chars = new char[7];
        int n;
        // Stops only on a negative count. A reader that returned 0 without reaching the end would
        // loop forever.
        while ((n = reader.read(chars, 0, chars.length)) >= 0) {
            text.append(chars, 0, n);
        }
        return text.toString();
    }

    @Test
    public void utf8CharacterSplitAcrossTwoReadsComesOutWhole() throws Exception {
        String text = "Улица Ёлкина\nПарк";
        // Each read hands over at most one byte, so every two-byte Cyrillic char in the UTF-8 text
        // is split across two reads and must still decode whole.
        ByteArrayInputStream oneByteAtATime = new ByteArrayInputStream(text.getBytes("UTF-8")) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertEquals(text, readAll(new SafeInputStreamReader(oneByteAtATime, "UTF-8")));
    }

    @Test
    public void windowsCodePagesMatchTheJdksDecoders() throws Exception {
        byte[] cyrillic = new byte[66];
        // Covers bytes 0xC0-0xFF plus 0xA8 and 0xB8, 66 bytes in all, for the Cyrillic reader.
        for (int i = 0; i < 64; i++) {
            cyrillic[i] = (byte) (0xC0 + i);
        }
        cyrillic[64] = (byte) 0xA8;
        cyrillic[65] = (byte) 0xB8;
        assertEquals(new String(cyrillic, "windows-1251"),
                     readAll(new CyrillicWinReader(new ByteArrayInputStream(cyrillic))));

        byte[] all = new byte[256];
        // All 256 byte values are checked, so both the pass-through half and the 128-entry table
        // of ArabicWinReader must match the JDK.
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        assertEquals(new String(all, "windows-1256"),
                     readAll(new ArabicWinReader(new ByteArrayInputStream(all))));
    }
}
