/*
 * Checks the XML parser as its callers use it. Tests build an element tree from the bundled
 * index.xml, turn elements into Index objects, search and enumerate the root's siblings, and feed
 * broken snippets to both parse paths. Errors must carry their line and column.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

/** The XML part for its callers: the element tree, the root's siblings and the errors. */
public class XMLTest {

    /**
     * Reads /index.xml from the test classpath as UTF-8. Each call makes a new parser, so every
     * use starts from the beginning of the file.
     */
    static XMLParser index() throws Exception {
        return new XMLParser(new SafeInputStreamReader(XMLTest.class.getResourceAsStream("/index.xml"), "UTF-8"));
    }

    @Test
    public void elementTreeBuildsTheIndex() throws Exception {
        XMLElement city = index().getRoot();
        // getSibling("index") gives the first index element. Stations, Parks and Districts are
        // reached from it by one, two and three getNextSibling calls.
        XMLElement elem = city.getSibling("index");
        assertEquals(4, elem.getCounter());
        Index stations = new Index(elem.getNextSibling());
        assertEquals(Index.POINT, stations.type);
        assertEquals(6, stations.objects.length);
        assertTrue(stations.objects[0].info.startsWith("Main railway station"));
        // Districts is a SUBINDEX. Its object 1 is itself an Index, and that Index's object 1 has
        // its first point at (150, 3050).
        Index districts = new Index(elem.getNextSibling().getNextSibling().getNextSibling());
        assertEquals(Index.SUBINDEX, districts.type);
        Index harbour = (Index) districts.objects[1];
        assertEquals("Harbour", harbour.name);
        assertEquals(Index.POINT, harbour.type);
        assertEquals(150, harbour.objects[1].points[0]);
        assertEquals(3050, harbour.objects[1].points[1]);

        Vector found = city.search("castle");
        assertEquals(2, found.size());

        // The elements following the root "city" must be exactly four, all named index.
        Enumeration siblings = index().enumerateRootSiblings("city");
        int n = 0;
        while (siblings.hasMoreElements()) {
            assertEquals("index", ((XMLElement) siblings.nextElement()).getName());
            n += 1;
        }
        assertEquals(4, n);
    }

    /**
     * tree true sends the text through getRoot, which builds elements. tree false sends it through
     * parse, with a builder that hands each element to an IndexBuilder so that index rules such as
     * the type value are checked. The message must start with the position and end with the
     * description.
     */
    static void assertFails(String xml, boolean tree, String position, String description) {
        XMLParser parser = new XMLParser(new StringReader(xml));
        try {
            if (tree) {
                parser.getRoot();
            } else {
                parser.parse(new XMLBuilder() {
                    public XMLBuilder addElement(String name) {
                        return new IndexBuilder(new Index());
                    }
                });
            }
            // Reaching this line means the text was accepted, which fails the test.
            fail("parsed: " + xml);
        } catch (XMLException x) {
            assertTrue(x.getMessage(), x.getMessage().startsWith(position) && x.getMessage().endsWith(description));
        }
    }

    @Test
    public void brokenOrMisnestedFilesFailWithLineAndColumn() {
        String open = "<index name=\"Parks\" type=\"rectangle\">\n<location name=\"Zoo\">";
        assertFails(open, false, "Line 2, column 21: ", "Unexpected token");
        assertFails(open + "<point x=\"1\" y=\"2\"/></index>", true, "Line 2, column 48: ", "Element is not closed");
        // The type value is checked by the builder path and reported on the attribute's line.
        assertFails("<index name=\"Parks\"\n type=\"circle\">", false, "Line 2, column 14: ", "invalid index type: circle");
        assertFails(open + "Lions", true, "Line 2, column 26: ", "Element is not closed");
    }
}
