/*
 * Displays a large city map on a MIDP canvas in two modes. Full detail (scale 1) is drawn from
 * 256-pixel PNG tiles that are loaded on demand into a four-slot cache. The overview (scale SCALE)
 * is drawn from one pre-shrunk image, with a dotted focus rectangle marking the area that zooming
 * in will show. The state is the view's top-left corner x, y in map pixels plus the focus
 * position; key handlers, commands and timer tasks change it, then call check() to clamp it to the
 * map or repaint directly, and paint() renders from it. Locations passed to setPositions are
 * overlaid as rectangles, polylines or crosshairs, optionally blinking, and held keys repeat
 * through a timer that calls keyAction.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BrowserCanvas extends Canvas implements CommandListener {
    /**
     * Edge length in pixels of each full-detail tile; paint() finds tiles by dividing map
     * coordinates by this.
     */
    static final int IMAGE_SIZE = 256;  
    static final int IMAGE_CACHE_SIZE = 4;  
    /**
     * Map dimensions in full-detail pixels; check() and the focus scrolling in keyAction keep the
     * visible area within them.
     */
    static final int IMAGE_WIDTH = 4494;
    static final int IMAGE_HEIGHT = 3179;
    static final int INIT_X = 2247;
    static final int INIT_Y = 1589;
    /**
     * Milliseconds between colour flips of a blinking selection.
     */
    static final int BLINK_PERIOD = 1000;
    /**
     * A held key starts repeating after REPEAT_DELAY ms, then fires every REPEAT_PERIOD ms.
     */
    static final int REPEAT_DELAY = 1000;
    static final int REPEAT_PERIOD = 100;
    static final int BACKGROUND_COLOR = 0xFFFFFF;
    static final int SELECTION_COLOR = 0x800080;
    static final int FOCUS_COLOR = 0x000000;

    /**
     * Half-size in screen pixels of the crosshair and circle drawn for a point location.
     */
    static final int EPSILON = 10;
    /**
     * Map pixels per screen pixel in overview mode; all.png is drawn as the map shrunk by this
     * factor.
     */
    static final int SCALE = 10;

    /**
     * Map coordinates of the screen's top-left corner, in both modes.
     */
    int x;
    int y;
    /**
     * Top-left of the focus rectangle in map coordinates; it becomes x, y when zooming in.
     */
    int focusX;
    int focusY;
    /**
     * Size of the focus rectangle in overview screen pixels, which is one full-detail screen
     * shrunk by SCALE.
     */
    int focusWidth;
    int focusHeight;
    /**
     * Offset from x, y that centres a screen-sized focus area in the overview view, which spans
     * SCALE screens; for a 176-pixel-wide screen, 176*9/2 = 792.
     */
    int focusX0;
    int focusY0;
    int screenWidth;
    int screenHeight;
    /**
     * BlinkTask flips this between SELECTION_COLOR and its inverse 0x7FFF7F.
     */
    int selectionColor = SELECTION_COLOR;

    MapBrowser browser;

    /**
     * Either 1 (full detail) or SCALE (overview); paint, check and the movement code branch on it.
     */
    int scale;
    /**
     * The whole map pre-shrunk for overview; null if loading failed.
     */
    Image allImage;
    /**
     * Tile cache: imagePos holds each slot's key from getImage, with 0 meaning empty, and
     * imageCachePtr is the next slot to overwrite, in round-robin order.
     */
    Image[] imageCache = new Image[IMAGE_CACHE_SIZE];
    int[] imagePos = new int[IMAGE_CACHE_SIZE];
    int imageCachePtr;

    /**
     * Scroll steps of a quarter screen in screen pixels; they are multiplied by scale to get map
     * pixels.
     */
    int stepX, stepY;
    int focusStepX, focusStepY;

    /**
     * Timer tasks call keyAction and repaint from these timers' background threads, not from the
     * UI event thread.
     */
    Timer repeatTimer = new Timer();
    Timer blinkTimer = new Timer();

    RepeatTask repeatTask;    
    BlinkTask blinkTask;    

    /**
     * Locations currently highlighted; selectionIndex gives their drawing type. Null when nothing
     * is selected.
     */
    Location[] selection;
    Index selectionIndex;
    /**
     * Position in selection of the point picked by nextPoint, or -1 if none is picked.
     */
    int currSelection;
    
    /**
     * Set from the microedition.platform system property; it selects the alert handling in
     * error().
     */
    boolean nokia6600;

    /**
     * Shows msg in an error alert that stays until dismissed, after which parent is shown again.
     */
    void error(String msg, final Displayable parent) { 
        Alert alert = new Alert(Locale.current.getResource("Error"));
        alert.setType(AlertType.ERROR);
        alert.setString(msg);
        alert.setTimeout(Alert.FOREVER);
        if (nokia6600) { 
            // Nokia 6600 workaround
			Display.getDisplay(browser).setCurrent(parent);
			Display.getDisplay(browser).setCurrent(alert, parent);
            // The listener makes dismissing the alert return to parent explicitly.
            alert.setCommandListener(new CommandListener() { 
                    public void commandAction(Command c, Displayable d) { 
                        Display.getDisplay(browser).setCurrent(parent);
                    }
                });                    
        } else { 
            Display.getDisplay(browser).setCurrent(alert, parent);
        }
    }

    /**
     * Returns the tile at column posX, row posY, either from the cache or by loading
     * /city<row>_<col>.png, or null if loading fails. The key adds 1 so that tile (0,0) gives 1
     * and cannot match an empty slot's 0; for example, column 2, row 3 gives (2<<16)+3+1 = 131076.
     */
    Image getImage(int posX, int posY) {         
        int pos = (posX << 16) + posY + 1;
        for (int i = 0; i < IMAGE_CACHE_SIZE; i++) { 
            if (imagePos[i] == pos) { 
                return imageCache[i];
            }
        }
        String name = "/city" + posY + '_' + posX + ".png";
        try { 
            Image image = Image.createImage(name);
            // A newly loaded tile overwrites the oldest of the four slots. Failures are not
            // cached, so a missing tile is tried again on each paint.
            imageCache[imageCachePtr] = image;
            imagePos[imageCachePtr] = pos;
            imageCachePtr = (imageCachePtr+1) % IMAGE_CACHE_SIZE;
            return image;
        } catch(Exception e) { 
            System.err.println("Failed to load image " + name);
        }
        return null;
    }

    /**
     * Installs a new selection and clears the current point. A single location is centred on
     * screen; with auto-zoom, full detail is chosen when the location's size fits the screen,
     * otherwise the overview. When anything is selected, the Clean command is added, plus Next for
     * point indices.
     */
    void setPositions(Index idx, Location[] sel) { 
        selection = sel;
        selectionIndex = idx;
        currSelection = -1;
        if (selection.length == 1) { 
            Location loc = selection[0];
            // zoom to fit the single selected location
            if ((browser.settings.flags & Settings.AUTO_ZOOM) != 0) { 
                if (loc.getWidth() <= screenWidth && loc.getHeight() <= screenHeight) { 
                    scale = 1;
                    addCommand(MapBrowser.ZOOM_OUT_CMD);
                    removeCommand(MapBrowser.ZOOM_IN_CMD);
                    // For example, centre (2000,1500) on a 176x208 screen gives x = 1912, y =
                    // 1396; check() clamps this to the map afterwards.
                    x = loc.getCenterX() - screenWidth/2;
                    y = loc.getCenterY() - screenHeight/2;
                } else { 
                    scale = SCALE;
                    addCommand(MapBrowser.ZOOM_IN_CMD);
                    removeCommand(MapBrowser.ZOOM_OUT_CMD);
                    // In overview the view spans SCALE screens, so half the view is
                    // screenWidth*SCALE/2 map pixels; the focus is recentred to match.
                    x = loc.getCenterX() - screenWidth*SCALE/2;
                    y = loc.getCenterY() - screenHeight*SCALE/2;
                    focusX = x + focusX0;
                    focusY = y + focusY0;
                } 
            } else { 
                x = loc.getCenterX() - screenWidth*scale/2;
                y = loc.getCenterY() - screenHeight*scale/2;
                focusX = x + focusX0;
                focusY = y + focusY0;
            }
        } 
        if (selection.length > 0) { 
            // blink the selection
            if ((browser.settings.flags & Settings.BLINKING) != 0) { 
                startBlinking();
            }
            if (idx.type == Index.POINT) { 
                addCommand(MapBrowser.NEXT_CMD);
            }
            addCommand(MapBrowser.CLEAN_CMD);
        }
        check();
    }    

    /**
     * Each call schedules a new task; stopBlinking cancels only the one last stored in blinkTask.
     */
    void startBlinking() { 
        blinkTask = new BlinkTask(this);
        blinkTimer.schedule(blinkTask, BLINK_PERIOD, BLINK_PERIOD);
    }

    void stopBlinking() { 
        if (blinkTask != null) { 
            blinkTask.cancel();
            blinkTask = null;
        }
    }
    

    /**
     * Registers commands, derives the screen-dependent geometry, loads the overview image,
     * restores the saved position and zoom mode from settings, and makes this canvas current.
     */
    BrowserCanvas(MapBrowser browser) {
        this.browser = browser;

        setCommandListener(this);
        addCommand(MapBrowser.INDEX_CMD);
        addCommand(MapBrowser.SETTINGS_CMD); 
        addCommand(MapBrowser.HELP_CMD);
        addCommand(MapBrowser.ABOUT_CMD);
        addCommand(MapBrowser.QUIT_CMD);

        screenWidth = getWidth();
        screenHeight = getHeight();

        focusX0 = screenWidth*(SCALE-1)/2;
        focusY0 = screenHeight*(SCALE-1)/2;
        focusWidth = screenWidth/SCALE;
        focusHeight = screenHeight/SCALE;
        focusStepX = focusWidth/SCALE;
        focusStepY = focusHeight/SCALE;
        // Quarter-screen steps; for example, 176/4 = 44 pixels.
        stepX = screenWidth/4;
        stepY = screenHeight/4;

        try { 
            allImage = Image.createImage("/all.png");
        } catch(Exception e) { 
            System.err.println("Failed to load image all.png");
        }
        // start in full-detail view
        if ((browser.settings.flags & Settings.ZOOM_IN) != 0) { 
            scale = 1;
            addCommand(MapBrowser.ZOOM_OUT_CMD);
        } else { 
            scale = SCALE;
            addCommand(MapBrowser.ZOOM_IN_CMD);
        }
        x = browser.settings.x;
        y = browser.settings.y;
        // The focus starts centred in the view whatever the mode.
        focusX = x + focusX0;
        focusY = y + focusY0;

        nokia6600 = "Nokia6600".equals(System.getProperty("microedition.platform"));
        
        Display.getDisplay(browser).setCurrent(this);
    }

    /**
     * Clears the clip area, draws the map for the current mode, then overlays the selection,
     * converting map coordinates to screen coordinates as (p - x)/scale.
     */
    protected void paint(Graphics g) { 
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(g.getClipX(), g.getClipY(),
                   g.getClipWidth(), g.getClipHeight());
        if (scale == 1) { 
            // The clip is converted to map coordinates to find the tiles that overlap it. For
            // example, x = 300 with clip 0..175 gives map columns 300..475, which is tile column 1
            // only, drawn at 256 - 300 = -44.
            int left = x + g.getClipX();
            int top = y + g.getClipY();
            int right = left + g.getClipWidth() - 1;
            int bottom = top + g.getClipHeight() - 1;
            for (int i = left/IMAGE_SIZE; i <= right/IMAGE_SIZE; i++) { 
                for (int j = top/IMAGE_SIZE; j <= bottom/IMAGE_SIZE; j++) {                     
                    Image image = getImage(i, j);
                    if (image != null) { 
                        g.drawImage(image, i*IMAGE_SIZE - x, j*IMAGE_SIZE - y,
                                    Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } else { 
            // The overview image is in overview pixels, so the map offset is divided by SCALE.
            g.drawImage(allImage, -x/SCALE, -y/SCALE, Graphics.TOP | Graphics.LEFT);
            g.setColor(FOCUS_COLOR);
            g.setStrokeStyle(Graphics.DOTTED);
            // The focus rectangle's map offset from x is shrunk by SCALE, while its size is
            // already in overview pixels.
            g.drawRect((focusX - x)/SCALE, (focusY - y)/SCALE, focusWidth, focusHeight);
        }
        if (selection != null) { 
            g.setStrokeStyle(Graphics.DOTTED);
            g.setColor(selectionColor);
            for (int i = 0; i < selection.length; i++) { 
                Location loc = selection[i];
                switch (selectionIndex.type) { 
                  case Index.RECTANGLE:
                    // points holds left, top, right, bottom; the +1 makes the right and bottom
                    // edges inclusive.
                    g.drawRect((loc.points[0] - x)/scale, (loc.points[1] - y)/scale, (loc.points[2]-loc.points[0])/scale + 1, 
                               (loc.points[3] - loc.points[1])/scale + 1);
                    break;
                  case Index.LINE:
                    // points holds x,y pairs joined as a polyline; fewer than two pairs draws
                    // nothing.
                    for (int j = 2; j < loc.points.length; j += 2) { 
                        g.drawLine((loc.points[j-2] - x)/scale, (loc.points[j-1] - y)/scale,                               
                                   (loc.points[j] - x)/scale, (loc.points[j+1] - y)/scale);
                    }
                    break;
                  case Index.POINT:                     
                    // A crosshair of fixed screen size 2*EPSILON whatever the scale; the point
                    // picked by nextPoint also gets a circle.
                    g.drawLine((loc.points[0] - x)/scale - EPSILON, (loc.points[1] - y)/scale,
                               (loc.points[0] - x)/scale + EPSILON, (loc.points[1] - y)/scale);
                    g.drawLine((loc.points[0] - x)/scale, (loc.points[1] - y)/scale - EPSILON,
                               (loc.points[0] - x)/scale, (loc.points[1] - y)/scale + EPSILON);
                    if (i == currSelection) { 
                        g.drawArc((loc.points[0] - x)/scale - EPSILON, (loc.points[1] - y)/scale - EPSILON,
                                  2*EPSILON, 2*EPSILON, 0, 360);
                    }                    
                    break;
                }
            }
        }
    }

    /**
     * Full detail shows the area under the focus rectangle, whose top-left becomes the view's.
     * Callers follow this with check() to clamp and repaint.
     */
    void zoomIn() { 
        removeCommand(MapBrowser.ZOOM_IN_CMD);
        addCommand(MapBrowser.ZOOM_OUT_CMD);
        x = focusX;
        y = focusY;
        scale = 1;
    }

    /**
     * The old full-detail view becomes the focus, and the view moves up and left by focusX0,
     * focusY0 so that the focus sits centred in the overview.
     */
    void zoomOut() { 
        removeCommand(MapBrowser.ZOOM_OUT_CMD);
        addCommand(MapBrowser.ZOOM_IN_CMD);
        focusX = x;
        focusY = y;
        x -= focusX0;
        y -= focusY0;           
        scale = SCALE;
    }

    void zoom() { 
        if (scale == 1) { 
            zoomOut();
        } else { 
            zoomIn();
        }
    }

    public void commandAction(Command c, Displayable d) { 
        if (c == MapBrowser.QUIT_CMD) { 
            browser.quit();
        } else if (c == MapBrowser.ABOUT_CMD) { 
            new HelpForm(browser, Locale.current.getResource("About"),
                         Locale.current.getResource("AboutText"), this);
        } else if (c == MapBrowser.HELP_CMD) { 
            new HelpForm(browser, Locale.current.getResource("Help"),
                         Locale.current.getResource("HelpText"), this);
        } else if (c == MapBrowser.ZOOM_IN_CMD) { 
            zoomIn();
            check();
        } else if (c == MapBrowser.ZOOM_OUT_CMD) { 
            zoomOut();
            check();
        } else if (c == MapBrowser.INDEX_CMD) { 
            new GroupList(this);
        } else if (c == MapBrowser.NEXT_CMD) { 
            nextPoint();
            repaint();
        } else if (c == MapBrowser.INFO_CMD) { 
            pointInfo();
        } else if (c == MapBrowser.CLEAN_CMD) { 
            // Clearing drops the selection, stops blinking and removes the commands that act on a
            // selection.
            selection = null;
            stopBlinking();
            removeCommand(MapBrowser.CLEAN_CMD);
            removeCommand(MapBrowser.NEXT_CMD);
            removeCommand(MapBrowser.INFO_CMD);
        } else if (c == MapBrowser.SETTINGS_CMD) { 
            new SettingsForm(this);
        }
    }        
              
    /**
     * Pressing only arms the repeat: after REPEAT_DELAY the timer calls keyAction every
     * REPEAT_PERIOD ms. Any earlier repeat task is cancelled first, so at most one key repeats.
     */
    public void keyPressed(int keyCode) { 
        if (repeatTask != null) { 
            repeatTask.cancel();
        }
        repeatTask = new RepeatTask(this, keyCode);
        repeatTimer.schedule(repeatTask, REPEAT_DELAY, REPEAT_PERIOD);
    }

    /**
     * The key's action runs on release, so a quick tap acts exactly once, while a held key acts on
     * each repeat and once more on release.
     */
    public void keyReleased(int keyCode) { 
        keyAction(keyCode);
        if (repeatTask != null) { 
            repeatTask.cancel();
            repeatTask = null;
        }
    }

    /**
     * Opens the info form for the point picked by nextPoint; returns false if none is picked,
     * which the # key reports as an error.
     */
    private boolean pointInfo() { 
        if (selection != null && currSelection >= 0) { 
            new InfoForm(this, selectionIndex, selection[currSelection], this);           
            return true;
        }
        return false;
    }

    /**
     * Advances currSelection cyclically to the next point lying inside the visible map area (x up
     * to x + screenWidth*scale, and likewise for y), trying each location at most once. For
     * example, with 3 points and currSelection 1 it tries 2, 0, 1. If none is visible it resets
     * currSelection to -1 and returns false.
     */
    private boolean nextPoint() { 
        if (selection != null && selectionIndex.type == Index.POINT) { 
            for (int i = 0; i < selection.length; i++) { 
                if (++currSelection == selection.length) { 
                    currSelection = 0;
                }
                Location loc = selection[currSelection];
                if (loc.points[0] >= x && loc.points[0] - x < screenWidth*scale
                    && loc.points[1] >= y && loc.points[1] - y <  screenHeight*scale)
                {
                    addCommand(MapBrowser.INFO_CMD);
                    return true;
                }
            }     
			currSelection = -1;
        }
        return false;
    }

    /**
     * Maps a key to an action. Digits 1-9 give direction steps (5 toggles zoom), 0 recentres the
     * focus, and * and # step to and describe points; other keys go by game action. Direction
     * steps then move the focus rectangle in overview or scroll the view in full detail.
     */
    private void keyAction(int keyCode) {         
        int dx = 0, dy = 0;

        switch (keyCode) { 
          case Canvas.KEY_NUM4:
            dx = -1; 
            break;
          case Canvas.KEY_NUM6:
            dx = 1; 
            break;
          case Canvas.KEY_NUM2:
            dy = -1;
            break;
          case Canvas.KEY_NUM8:
            dy = 1;
            break;
          case Canvas.KEY_NUM7:
            dx = -1; dy = 1;
            break;  
          case Canvas.KEY_NUM9:
            dx = 1; dy = 1;
            break;  
          case Canvas.KEY_NUM1:
            dx = -1; dy = -1;
            break;  
          case Canvas.KEY_NUM3:
            dx = 1; dy = -1;
            break;  
          case Canvas.KEY_NUM0:
            focusX = x + focusX0;
            focusY = y + focusY0;
            repaint();
            return;
          case Canvas.KEY_STAR:
            if (!nextPoint()) { 
                error(Locale.current.getResource("No points selected"), this);
            }
            repaint();
            return;
          case Canvas.KEY_POUND:
            if (!pointInfo()) { 
                error(Locale.current.getResource("No current point"), this);
            }
            return;
          case Canvas.KEY_NUM5:
            zoom();
            check();
            return;
          default:
            // arrow keys scroll the map instead of moving the focus
            if ((browser.settings.flags & Settings.FAST_SCROLL) != 0) { 
                // Fast scroll moves the view itself by a quarter screen in map pixels, for example
                // 44*10 = 440 in overview on a 176-wide screen.
                int stepPx = stepX*scale;
                int stepPy = stepY*scale;
                switch (getGameAction(keyCode)) { 
                  case Canvas.DOWN:
                    y += stepPy;
                    break;
                  case Canvas.UP:
                    y -= stepPy;
                    break;
                  case Canvas.LEFT:
                    x -= stepPx;
                    break;
                  case Canvas.RIGHT:
                    x += stepPx;
                    break;
                  case Canvas.FIRE:
                    zoom();
                    break;
                  default:
                    // Unhandled game actions change nothing and skip the repaint.
                    return;             
                }
                check();
                return;
            } else { 
                // Without fast scroll, arrows act like the digit keys; an unmapped key leaves dx
                // and dy at 0 and falls through to the movement code.
                switch (getGameAction(keyCode)) { 
                  case Canvas.DOWN:
                    dy = 1;
                    break;
                  case Canvas.UP:
                    dy = -1;
                    break;
                  case Canvas.LEFT:
                    dx = -1;
                    break;
                  case Canvas.RIGHT:
                    dx = 1;
                    break;
                  case Canvas.FIRE:
                    zoom();
                    check();
                    return;
                }
            }
        }
        // In overview the focus moves by dx*focusWidth map pixels, which is focusWidth/SCALE
        // overview pixels, and the view scrolls by stepX*SCALE or stepY*SCALE whenever the focus
        // leaves it.
        if (scale != 1) { 
            boolean adjust = false;
            focusX += dx*focusWidth;
            focusY += dy*focusHeight;
            if (focusX < x) { // scroll left
                adjust = true; 
                x -= stepX*SCALE;
                focusX += stepX*SCALE;
                // At the left edge the overshoot is taken out of focusX before x is pinned to 0,
                // and focusX is then kept non-negative.
                if (x < 0) { // scroll left boundary                 
                    focusX += x;
                    x = 0;
                    if (focusX < 0) { 
                        focusX = 0;
                    }
                }
            }
            // The focus's left edge may lie at most (screenWidth - focusWidth)*SCALE map pixels
            // past x, which keeps the whole rectangle inside the view.
            if (focusX - x > (screenWidth - focusWidth)*SCALE) { // scroll right
                adjust = true;
                x += stepX*SCALE;
                focusX -= stepX*SCALE;
                // The view is pinned to end at IMAGE_WIDTH (for example x = 4494 - 1760 = 2734 on
                // a 176-wide screen), and the overshoot is moved into focusX.
                if (x + screenWidth*SCALE > IMAGE_WIDTH) {  // scroll right boundary 
                    focusX += x + screenWidth*SCALE - IMAGE_WIDTH;
                    x = IMAGE_WIDTH - screenWidth*SCALE;
                    if (focusX + focusWidth*SCALE > IMAGE_WIDTH) { 
                        focusX = IMAGE_WIDTH- focusWidth*SCALE;
                    }
                }
            }
            if (focusY < y) { // scroll up
                adjust = true; 
                y -= stepY*SCALE;
                focusY += stepY*SCALE;
                if (y < 0) { // scroll up boundary 
                    focusY += y;
                    y = 0;
                    if (focusY < 0) { 
                        focusY = 0;
                    }
                }
            }
            if (focusY - y > (screenHeight - focusHeight)*SCALE) { // scroll down
                adjust = true; 
                y += stepY*SCALE;
                focusY -= stepY*SCALE;
                if (y + screenHeight*SCALE > IMAGE_HEIGHT) { // scroll down boundary
                    focusY += y + screenHeight*SCALE - IMAGE_HEIGHT;
                    y = IMAGE_HEIGHT - screenHeight*SCALE;
                    if (focusY + focusHeight*SCALE > IMAGE_HEIGHT) { 
                        focusY = IMAGE_HEIGHT - focusHeight*SCALE;
                    }
                }                
            }
            // After a scroll the whole screen is repainted; otherwise only a box covering the old
            // and new rectangle positions is. With dx <= 0 the old rectangle lies right of the new
            // one, so the box starts at the new focusX; with dx > 0 it starts one step earlier.
            // Its width adds the step and a margin, for example 17 + 1 + 2 = 20.
            if (adjust) { 
                repaint();
            } else { 
                repaint(((dx <= 0 ? focusX : focusX-focusWidth)-x)/SCALE, 
                        ((dy <= 0 ? focusY : focusY-focusHeight)-y)/SCALE, 
                        focusWidth+focusWidth/SCALE+2, 
                        focusHeight+focusHeight/SCALE+2);
            }
        } else {
            // In full detail the view scrolls by a quarter screen per step; check() clamps and
            // repaints.
            x += dx*stepX;
            y += dy*stepY;
            check();
        }
    }

    /**
     * Pins the view inside the map for the current scale; for example, with a 176-wide screen x is
     * limited to 0..2734 at scale 10 and to 0..4318 at scale 1. In overview a focus that has left
     * the view is recentred. Ends with a full repaint.
     */
    private void check() { 
        if (x < 0) { 
            x = 0;
        } else if (x + screenWidth*scale > IMAGE_WIDTH) { 
            x = IMAGE_WIDTH - screenWidth*scale;
        } 
        if (y < 0) { 
            y = 0;
        } else if (y + screenHeight*scale > IMAGE_HEIGHT) { 
            y = IMAGE_HEIGHT - screenHeight*scale;
        } 
        if (scale != 1
            && (focusX < x || focusX - x > (screenWidth - focusWidth)*SCALE
                || focusY < y || focusY - y > (screenHeight - focusHeight)*SCALE))
        { 
            focusX = x + focusX0;
            focusY = y + focusY0;
        } 
        repaint();
    }


    /**
     * Timer task that replays one key's action on each repeat tick, on the repeat timer's thread.
     */
    static class RepeatTask extends TimerTask {         
        int keyCode;
        private final BrowserCanvas canvas;

        RepeatTask(BrowserCanvas canvas, int keyCode) { 
            this.canvas = canvas;
            this.keyCode = keyCode;
        }
        public void run() {        
            canvas.keyAction(keyCode);            
        }
    }

    /**
     * Timer task that inverts the selection colour and repaints, which makes the selection blink.
     */
    static class BlinkTask extends TimerTask {         
        private final BrowserCanvas canvas;
        BlinkTask(BrowserCanvas canvas) {
            this.canvas = canvas;
        }
        public void run() {        
            canvas.selectionColor ^= 0xFFFFFF;
            canvas.repaint();
        }
    }
    
}
