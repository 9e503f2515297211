import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class LoadState implements Runnable {
    private SoccerCanvas canvas;

    /**
     * Shows the canvas, then loads on its own thread while the canvas shows the loading text.
     */
    public LoadState(MIDlet midlet, SoccerCanvas canvas) {
        this.canvas = canvas;
        Display.getDisplay(midlet).setCurrent(canvas);
        new Thread(this).start();
    }

    public void run() {
        canvas.music.loadTrack(0, "/title.mid");
        canvas.loaded = true;
    }
}
