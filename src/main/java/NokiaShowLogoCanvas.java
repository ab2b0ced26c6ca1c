/*
 * Shows the logo image full screen until a key is released or three seconds pass, then opens the
 * map. The timer thread and the key event can race, so both check and set done under
 * showLogoMonitor, which makes showMap run at most once.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NokiaShowLogoCanvas extends FullCanvas {
    MapBrowser browser;
    Image logoImage;
    Timer logoTimer = new Timer();

    boolean done;
    ShowLogoTask showLogoTask;
    Object showLogoMonitor = new Object();
    /**
     * Delay in milliseconds.
     */
    final static int SHOW_LOGO_DELAY = 3 * 1000;

    public NokiaShowLogoCanvas(MapBrowser browser) {
        this.browser = browser;
        try {
            logoImage = Image.createImage("/logo.png");
        } catch (Exception x) {
            System.out.println("Failed to show logo: " + x);
            // Without the image, the map is shown at once and no timer is scheduled.
            browser.showMap();
            return;
        }
        showLogoTask = new ShowLogoTask(this);
        logoTimer.schedule(showLogoTask, SHOW_LOGO_DELAY);
        Display.getDisplay(browser).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void keyReleased(int keyCode) {
        synchronized (showLogoMonitor) {
            if (done) {
                return;
            }
            // Set inside the lock, so the timer task that runs later returns without acting.
            done = true;
        }
        browser.showMap();
    }

    static class ShowLogoTask extends TimerTask {
        private final NokiaShowLogoCanvas logoCanvas;

        ShowLogoTask(NokiaShowLogoCanvas logoCanvas) {
            this.logoCanvas = logoCanvas;
        }

        public void run() {
            synchronized (logoCanvas.showLogoMonitor) {
                if (logoCanvas.done) {
                    return;
                }
                logoCanvas.done = true;
            }
            // Called outside the lock, so building the map does not hold the monitor.
            logoCanvas.browser.showMap();
        }
    }
}
