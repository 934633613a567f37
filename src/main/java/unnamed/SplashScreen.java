/*
 * Shows a splash image with a logo band at the bottom while running five canvas init steps in
 * onEnter, raising the progress that getValue reports. After five seconds, or on any key, it hands
 * off through MessageSender.openScreen and resets itself; onExit drops the images and runs the
 * garbage collector.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene implements Valued {

    private Image splashImage;

    private Image logoImage;

    private int margin;

    private TextRecord midlet;

    private long startTime;

    public int progress = 0;
    
    public SplashScreen(TextRecord midlet) {
	super("Splash");
	this.midlet = midlet;
    }
    
    public final void onEnter() {
	for (int i=0; i<5; i++) {
	    ((GameCanvas2)canvas).onInitStep(i);
	    // Five steps of 16 bring progress to 80 before loading.
	    progress+=16;
	}
	
	try {
	    splashImage = Image.createImage("/splash.jpg");
	    margin = 5;
	    logoImage = Image.createImage("/001.png");
	} catch (Exception e) {
	}
	// Reached even if an image fails to load; startTime starts the five-second timer in update.
	progress = 99;
	startTime = System.currentTimeMillis();
    }

    public final void onExit() {
	splashImage = null;
	logoImage = null;
	midlet = null;
	System.gc();
    }

    public final void onKey(int key, long stamp) {
	MessageSender.openScreen(midlet, this, canvas);
	canvas.clearEvents();
	canvas.resetByName(name);
    }

    public final void paint(Graphics g) {
	// An image that failed to load is left out.
	if (splashImage != null)
	    g.drawImage(splashImage, (canvas.getWidth() - splashImage.getWidth()) / 2, 0,		    Graphics.TOP | Graphics.LEFT);
	if (logoImage == null) return;
	g.setColor(0x795F00);
	// The band is the logo height plus a margin above and below.
	g.fillRect(0, getAvailableHeight() - logoImage.getHeight() - margin*2, getWidth(), logoImage.getHeight() + margin*2);
	g.drawImage(logoImage, (canvas.getWidth() - logoImage.getWidth()) / 2, 
	    canvas.getHeight() - logoImage.getHeight() - margin, Graphics.TOP | Graphics.LEFT);
    }

    public final void update() {
	// Acts as a key press, so leaving by timeout follows the same path as onKey.
	if (System.currentTimeMillis() - startTime > 5000)
	    onKey(Canvas.KEY_STAR, 0);
    }

    public final int getValue() {
	return this.progress;
    }
}
