/*
 * Shows a logo image for a few seconds and then hands control to the map browser's showMap. The
 * constructor loads the image, schedules a one-shot timer task and makes this canvas current.
 * Whichever comes first, the timer firing or a key release, calls showMap. The done flag, checked
 * and set under showLogoMonitor, makes sure only the first of the two gets through.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShowLogoCanvas extends Canvas {
    MapBrowser browser;
    Image logoImage;
    Timer logoTimer = new Timer();
    boolean done;
    ShowLogoTask showLogoTask;
    /**
     * Guards done, so the timer thread and the key-event thread cannot both pass the check.
     */
    Object showLogoMonitor = new Object();
    /**
     * Milliseconds before the timer switches to the map.
     */
    static final int SHOW_LOGO_DELAY = 3000;

    static class ShowLogoTask extends TimerTask {
	private final ShowLogoCanvas logoCanvas;
	ShowLogoTask(ShowLogoCanvas logoCanvas) {
	    this.logoCanvas = logoCanvas;
	}
	
	public void run() { 
	    synchronized (logoCanvas.showLogoMonitor) { 
		if (logoCanvas.done) {
		    return;
		}
		logoCanvas.done = true;
	    }
	    logoCanvas.browser.showMap();
	}
    }

    ShowLogoCanvas(MapBrowser browser) {
	this.browser = browser;
	try {
	    logoImage = Image.createImage("/logo.png");
	} catch (Exception e) {
	    System.out.println("Failed to show logo: " + e);
	    browser.showMap();
	    return;
	}
	showLogoTask = new ShowLogoTask(this);
	logoTimer.schedule(showLogoTask, SHOW_LOGO_DELAY);
	Display.getDisplay(browser).setCurrent(this);
    }

    protected void paint(Graphics g) {
	g.drawImage(logoImage, 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    public void keyReleased(int keyCode) { 
	synchronized (showLogoMonitor) {
	    if (done) { 
		return;
	    }
	    done = true;
	}
	browser.showMap();
    }
}
