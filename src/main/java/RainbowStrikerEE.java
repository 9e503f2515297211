/*
 * MIDlet entry point that builds the game canvas, runs it on its own thread, holds startApp until
 * the canvas is on screen, and raises the shared paused flag in pauseApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RainbowStrikerEE extends MIDlet {
    private static SoccerCanvas gameCanvas;
    private Thread gameThread;

    public RainbowStrikerEE() {
        Display.getDisplay(this);
        gameCanvas = new SoccerCanvas(this);

        new LoadState(this, gameCanvas);
        gameThread = new Thread(gameCanvas);
        gameThread.start();
    }

    public void startApp() {
        // Polls every 100 ms, so startApp returns only once the canvas is shown.
        while (!gameCanvas.isShown())
        {
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {
            }
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        EventLoopCanvas.paused = true;
    }
}
