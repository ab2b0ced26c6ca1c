/*
 * Runs MapBrowser's user-facing tasks end to end through the Phone helper, which drives the real
 * MIDlet in a headless emulator. Each test first starts the app (Phone.map or Phone.start), then
 * issues commands, list choices and key presses, and reads the public fields of BrowserCanvas, the
 * midlet and the forms to check the result. Waits are done by polling for the next screen or with
 * timed pauses, so timing assertions depend on real wall-clock time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** The jobs of MapBrowser, run in MicroEmulator as a user runs them. */
public class MapBrowserTest {

    /**
     * Paints the whole canvas into an off-screen image of the same size and returns the pixel at
     * (1, 1). The mask 0xFFFFFF drops alpha so the value can be compared with the RGB
     * BACKGROUND_COLOR constant.
     */
    static int centrePixel(BrowserCanvas map) {
        Image image = Image.createImage(map.getWidth(), map.getHeight());
        map.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 1, 1, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Assumes the form's item 0 is a StringItem; a form laid out any other way makes the cast
     * fail.
     */
    static String text(javax.microedition.lcdui.Form form) {
        return ((StringItem) form.get(0)).getText();
    }

    /**
     * Follows the path a user takes: open the index, pick a group, pick an entry. It returns the
     * map, so it only fits entries that show the map directly rather than an InfoForm first.
     */
    static BrowserCanvas show(String group, String entry) {
        Phone.command(MapBrowser.INDEX_CMD, GroupList.class);
        Phone.choose(group, IndexList.class);
        return (BrowserCanvas) Phone.choose(entry, BrowserCanvas.class);
    }

    @Test
    public void startShowsTheLogoThenTheMapInThePhonesLanguage() throws Exception {
        // No key is pressed here, so the map must appear on its own once the logo times out; the
        // assertion below requires that to take more than 2.5 seconds.
        MapBrowser midlet = Phone.start("ru-RU");
        long logo = System.currentTimeMillis();
        Phone.screen(BrowserCanvas.class);
        assertTrue(System.currentTimeMillis() - logo > 2500);
        assertEquals("Указатель", MapBrowser.INDEX_CMD.getLabel());
        assertEquals(4, midlet.indices.size());
        // Record 1 of the store must already hold the packed settings right after start.
        assertArrayEquals(midlet.settings.pack(), midlet.store.getRecord(1));
    }

    @Test
    public void zoomSwitchesBetweenOverviewAndTiles() {
        BrowserCanvas map = Phone.map();
        // The map opens at the overview scale; zooming in to scale 1 puts the tile view's left
        // edge at the former left edge of the focus frame.
        assertEquals(BrowserCanvas.SCALE, map.scale);
        assertNotEquals(BrowserCanvas.BACKGROUND_COLOR, centrePixel(map));
        int focusX = map.focusX;
        Phone.command(MapBrowser.ZOOM_IN_CMD, null);
        assertEquals(1, map.scale);
        assertEquals(focusX, map.x);
        assertNotEquals(BrowserCanvas.BACKGROUND_COLOR, centrePixel(map));
        // KEY_NUM5 and FIRE act as zoom toggles, just like the ZOOM_OUT and ZOOM_IN commands.
        Phone.key(map, Canvas.KEY_NUM5);
        assertEquals(BrowserCanvas.SCALE, map.scale);
        Phone.key(map, map.getKeyCode(Canvas.FIRE));
        assertEquals(1, map.scale);
        Phone.command(MapBrowser.ZOOM_OUT_CMD, null);
        assertEquals(BrowserCanvas.SCALE, map.scale);
    }

    @Test
    public void keysMoveTheFocusFrameOrScrollTheMap() {
        BrowserCanvas map = Phone.map();
        int x = map.x, focusX = map.focusX;
        // In the overview, KEY_NUM6 and RIGHT each move the focus frame by one frame width and
        // leave the view unmoved: two presses add 2 * focusWidth to focusX. KEY_NUM0 then returns
        // the frame to where it started.
        Phone.key(map, Canvas.KEY_NUM6);
        Phone.key(map, map.getKeyCode(Canvas.RIGHT));
        assertEquals(x, map.x);
        assertEquals(focusX + 2 * map.focusWidth, map.focusX);
        Phone.key(map, Canvas.KEY_NUM0);
        assertEquals(focusX, map.focusX);

        // After KEY_NUM5 switches to tiles, the same two keys scroll the view by stepX each.
        Phone.key(map, Canvas.KEY_NUM5);
        x = map.x;
        Phone.key(map, Canvas.KEY_NUM6);
        Phone.key(map, map.getKeyCode(Canvas.RIGHT));
        assertEquals(x + 2 * map.stepX, map.x);
        // Holding KEY_NUM4 for 1.5 s must repeat the scroll: the view has to end more than two
        // steps left of x, which one press per key event could not reach.
        map.keyPressed(Canvas.KEY_NUM4);
        Phone.pause(1500);
        map.keyReleased(Canvas.KEY_NUM4);
        assertTrue(map.x < x - 2 * map.stepX);

        SettingsForm settings = (SettingsForm) Phone.command(MapBrowser.SETTINGS_CMD, SettingsForm.class);
        // Turns on the settings list's first option; afterwards one RIGHT press after KEY_NUM5
        // moves x by stepX times SCALE instead of by stepX.
        settings.choice.setSelectedIndex(0, true);
        Phone.command(MapBrowser.SAVE_CMD, BrowserCanvas.class);
        Phone.key(map, Canvas.KEY_NUM5);
        x = map.x;
        Phone.key(map, map.getKeyCode(Canvas.RIGHT));
        assertEquals(x + map.stepX * BrowserCanvas.SCALE, map.x);
    }

    @Test
    public void theMapsEdgesStopTheView() {
        BrowserCanvas map = Phone.map();
        // Measures the visible area in map pixels at overview scale, so the stop point is the
        // image size minus that area.
        int width = map.getWidth() * BrowserCanvas.SCALE, height = map.getHeight() * BrowserCanvas.SCALE;
        // 150 diagonal presses are enough to reach the lower-right corner; the extra presses must
        // not push x, y or the focus frame past the image.
        for (int i = 0; i < 150; i++) {
            Phone.key(map, Canvas.KEY_NUM9);
        }
        assertEquals(BrowserCanvas.IMAGE_WIDTH - width, map.x);
        assertEquals(BrowserCanvas.IMAGE_HEIGHT - height, map.y);
        assertTrue(map.focusX + map.focusWidth * BrowserCanvas.SCALE <= BrowserCanvas.IMAGE_WIDTH);
        // 500 presses of KEY_NUM1 move back to the upper-left corner, where x, y and focusX all
        // stop at 0.
        for (int i = 0; i < 500; i++) {
            Phone.key(map, Canvas.KEY_NUM1);
        }
        assertEquals(0, map.x);
        assertEquals(0, map.y);
        assertEquals(0, map.focusX);

        Phone.key(map, Canvas.KEY_NUM5);
        // At scale 1 the right edge stops x at IMAGE_WIDTH minus one screen width, while the
        // upward part of KEY_NUM3 keeps y at 0.
        for (int i = 0; i < 150; i++) {
            Phone.key(map, Canvas.KEY_NUM3);
        }
        assertEquals(BrowserCanvas.IMAGE_WIDTH - map.getWidth(), map.x);
        assertEquals(0, map.y);
    }

    @Test
    public void indexEntriesAreDrawnOnTheMap() {
        BrowserCanvas map = Phone.map();
        GroupList groups = (GroupList) Phone.command(MapBrowser.INDEX_CMD, GroupList.class);
        // The group list must follow this order. Districts holds sub-indices, so choosing Harbour
        // opens a further IndexList before the point itself.
        assertArrayEquals(new String[] { "Streets", "Stations", "Parks", "Districts" }, Phone.items(groups));
        Phone.choose("Districts", IndexList.class);
        Phone.choose("Harbour", IndexList.class);
        Phone.choose("Lighthouse", BrowserCanvas.class);
        assertEquals("Lighthouse", map.selection[0].name);
        assertEquals(Index.POINT, map.selectionIndex.type);

        // Castle is centred in the tile view: half a screen is subtracted from each of its
        // coordinates, 2400 and 1800. Zoo, from a rectangle index, is shown at the overview scale
        // instead.
        show("Stations", "Castle");
        assertEquals(1, map.scale);
        assertEquals(2400 - map.getWidth() / 2, map.x);
        assertEquals(1800 - map.getHeight() / 2, map.y);
        show("Parks", "Zoo");
        assertEquals(Index.RECTANGLE, map.selectionIndex.type);
        assertEquals(BrowserCanvas.SCALE, map.scale);
    }

    @Test
    public void entriesWithInfoOpenTheirFormFirst() {
        BrowserCanvas map = Phone.map();
        Phone.command(MapBrowser.INDEX_CMD, GroupList.class);
        Phone.choose("Stations", IndexList.class);
        // Entries that carry info text open an InfoForm first, and MAP_CMD then shows the map with
        // that entry selected.
        InfoForm info = (InfoForm) Phone.choose("Central Station", InfoForm.class);
        assertTrue(text(info).startsWith("Main railway station"));
        Phone.command(MapBrowser.MAP_CMD, BrowserCanvas.class);
        assertEquals("Central Station", map.selection[0].name);

        Phone.command(MapBrowser.INDEX_CMD, GroupList.class);
        Phone.choose("Parks", IndexList.class);
        info = (InfoForm) Phone.choose("Central Park", InfoForm.class);
        // An entry without its own text still gets a form, holding its category line and an image
        // item.
        assertEquals("Category: Parks", text(info));
        assertTrue(info.get(1) instanceof ImageItem);
    }

    @Test
    public void searchListsTheEntriesStartingWithThePrefix() {
        Phone.map();
        Phone.command(MapBrowser.INDEX_CMD, GroupList.class);
        Phone.choose("Stations", IndexList.class);
        SearchForm search = (SearchForm) Phone.command(MapBrowser.SEARCH_CMD, SearchForm.class);
        // Only Castle and Cathedral in Stations begin with "Ca". Harbour, which is listed under
        // Districts, yields the "No items" alert here.
        search.setString("Ca");
        IndexList found = (IndexList) Phone.command(MapBrowser.SEARCH_CMD, IndexList.class);
        assertArrayEquals(new String[] { "Castle", "Cathedral" }, Phone.items(found));
        search = (SearchForm) Phone.command(MapBrowser.SEARCH_CMD, SearchForm.class);
        search.setString("Harbour");
        Phone.command(MapBrowser.SEARCH_CMD, null);
        assertEquals("No items", Phone.alert());
    }

    @Test
    public void selectedPointsAreSteppedThroughAndShown() {
        BrowserCanvas map = Phone.map();
        // With nothing selected, KEY_STAR alerts "No points selected" and KEY_POUND alerts "No
        // current point"; each alert is dismissed back to the map.
        Phone.key(map, Canvas.KEY_STAR);
        assertEquals("No points selected", Phone.alert());
        Phone.command(Alert.DISMISS_COMMAND, BrowserCanvas.class);
        Phone.key(map, Canvas.KEY_POUND);
        assertEquals("No current point", Phone.alert());
        Phone.command(Alert.DISMISS_COMMAND, BrowserCanvas.class);

        Phone.command(MapBrowser.INDEX_CMD, GroupList.class);
        Phone.choose("Stations", IndexList.class);
        // ALL_CMD selects all six Stations entries. KEY_STAR then cycles currSelection through the
        // four that are on screen, wrapping from 3 back to 0.
        Phone.command(MapBrowser.ALL_CMD, BrowserCanvas.class);
        assertEquals(6, map.selection.length);
        // North Gate and Airport lie off the screen and are passed over
        int[] steps = { 0, 1, 2, 3, 0, 1 };
        for (int i = 0; i < steps.length; i++) {
            Phone.key(map, Canvas.KEY_STAR);
            assertEquals(steps[i], map.currSelection);
        }
        Phone.command(MapBrowser.NEXT_CMD, null);
        // INFO_CMD describes the current point that NEXT_CMD moved to. Returning to the map
        // through MAP_CMD narrows the selection to that one entry and leaves no current point for
        // KEY_POUND.
        InfoForm info = (InfoForm) Phone.command(MapBrowser.INFO_CMD, InfoForm.class);
        assertEquals("Cathedral", info.getTitle());
        assertEquals("Category: Stations", text(info));
        Phone.command(MapBrowser.MAP_CMD, BrowserCanvas.class);
        assertEquals(1, map.selection.length);
        assertEquals("Cathedral", map.selection[0].name);
        Phone.key(map, Canvas.KEY_POUND);
        assertEquals("No current point", Phone.alert());
    }

    @Test
    public void cleanRemovesTheSelection() {
        BrowserCanvas map = show("Stations", "Castle");
        Phone.command(MapBrowser.CLEAN_CMD, null);
        // Cleaning must also drop the blink task, not only the selection array.
        assertNull(map.selection);
        assertNull(map.blinkTask);
    }

    @Test
    public void settingsAreSavedAndANewLanguageReopensTheMap() {
        BrowserCanvas map = Phone.map();
        show("Stations", "Castle");
        // With the default settings, the selection colour changes within 1.3 s.
        int color = map.selectionColor;
        Phone.pause(1300);
        assertNotEquals(color, map.selectionColor);
        Phone.command(MapBrowser.CLEAN_CMD, null);
        Phone.key(map, Canvas.KEY_NUM5);

        SettingsForm settings = (SettingsForm) Phone.command(MapBrowser.SETTINGS_CMD, SettingsForm.class);
        boolean[] flags = new boolean[3];
        settings.choice.getSelectedFlags(flags);
        // The form opens with the second and third options set. Clearing all three and saving must
        // persist, as the reopened form shows.
        assertArrayEquals(new boolean[] { false, true, true }, flags);
        settings.choice.setSelectedFlags(new boolean[] { false, false, false });
        Phone.command(MapBrowser.SAVE_CMD, BrowserCanvas.class);
        settings = (SettingsForm) Phone.command(MapBrowser.SETTINGS_CMD, SettingsForm.class);
        settings.choice.getSelectedFlags(flags);
        assertArrayEquals(new boolean[] { false, false, false }, flags);
        Phone.command(MapBrowser.BACK_CMD, BrowserCanvas.class);

        // With the options off, Castle is shown at the overview scale, centred by half the scaled
        // screen width, and its colour stays the same.
        show("Stations", "Castle");
        assertEquals(BrowserCanvas.SCALE, map.scale);
        assertEquals(2400 - map.getWidth() * BrowserCanvas.SCALE / 2, map.x);
        color = map.selectionColor;
        Phone.pause(1300);
        assertEquals(color, map.selectionColor);

        settings = (SettingsForm) Phone.command(MapBrowser.SETTINGS_CMD, SettingsForm.class);
        // Picking locale 0 and saving must build a new map canvas rather than reuse the old one.
        // Labels and the help title then come from the Russian texts.
        settings.locale.setSelectedIndex(0, true);
        BrowserCanvas russian = (BrowserCanvas) Phone.command(MapBrowser.SAVE_CMD, BrowserCanvas.class);
        assertNotSame(map, russian);
        assertEquals("Настройки", MapBrowser.SETTINGS_CMD.getLabel());
        HelpForm help = (HelpForm) Phone.command(MapBrowser.HELP_CMD, HelpForm.class);
        assertEquals("Помощь", help.getTitle());
        // The help text must differ from "HelpText", the value checked here, when the Russian file
        // is in use.
        assertFalse(text(help).equals("HelpText"));
    }

    @Test
    public void helpAndAboutShowTheTextsOfTheLanguageFile() {
        Phone.map();
        HelpForm help = (HelpForm) Phone.command(MapBrowser.HELP_CMD, HelpForm.class);
        assertEquals("Help", help.getTitle());
        assertTrue(text(help).startsWith("1-4, 6-9: move the focus frame"));
        // The help body must contain a real newline and no backslash, so escape sequences in the
        // language file are turned into characters.
        assertTrue(text(help).indexOf('\n') > 0 && text(help).indexOf('\\') < 0);
        Phone.command(MapBrowser.BACK_CMD, BrowserCanvas.class);
        HelpForm about = (HelpForm) Phone.command(MapBrowser.ABOUT_CMD, HelpForm.class);
        assertTrue(text(about).startsWith("MapBrowser 1.0\nCity map"));
    }

    @Test
    public void quitKeepsPositionZoomAndSettingsForTheNextStart() {
        BrowserCanvas map = Phone.map();
        // KEY_NUM5 switches to tiles and KEY_NUM6 and KEY_NUM8 scroll. The settings list's first
        // option is then saved before quitting.
        Phone.key(map, Canvas.KEY_NUM5);
        Phone.key(map, Canvas.KEY_NUM6);
        Phone.key(map, Canvas.KEY_NUM8);
        SettingsForm settings = (SettingsForm) Phone.command(MapBrowser.SETTINGS_CMD, SettingsForm.class);
        settings.choice.setSelectedIndex(0, true);
        Phone.command(MapBrowser.SAVE_CMD, BrowserCanvas.class);
        Phone.command(MapBrowser.QUIT_CMD, null);

        // Restart reuses the emulator and its record store, so position, tile scale and the four
        // flags listed below must all come back.
        MapBrowser midlet = Phone.restart();
        BrowserCanvas next = Phone.pastLogo();
        assertEquals(map.x, next.x);
        assertEquals(map.y, next.y);
        assertEquals(1, next.scale);
        assertEquals(Settings.FAST_SCROLL | Settings.AUTO_ZOOM | Settings.BLINKING | Settings.ZOOM_IN,
                     midlet.settings.flags);
    }
}
