/*
 * Full-screen canvas base whose key codes are queued by enqueueEvent and drained one per pass by
 * processEvents, which then calls the subclass's handleEvent, tick and render in that order,
 * forever.
 */
import javax.microedition.lcdui.Canvas;

public abstract class EventLoopCanvas extends Canvas {
    public static boolean paused = false;
    private static int queueSize;
    private static int[] eventQueue = new int[100];

    public EventLoopCanvas() {
        this.setFullScreenMode(true);
    }

    /**
     * The array has 100 slots, so a call made while 100 codes are pending throws
     * ArrayIndexOutOfBoundsException.
     */
    protected static synchronized void enqueueEvent(int keyCode) {
        eventQueue[queueSize++] = keyCode;
    }

    protected final void processEvents() {
        do {
            int event = 0;
            try {
                synchronized (EventLoopCanvas.class) {
                    if (queueSize > 0) {
                        // Takes the newest code first; with nothing queued, event stays 0 and
                        // handleEvent still receives it.
                        event = eventQueue[--queueSize];
                    }
                }
            } catch (Exception error) {
                error.printStackTrace();
            }
            handleEvent(event);
            tick();
            render();
        } while (true);
    }

    protected abstract void handleEvent(int event);

    protected abstract void tick();

    protected abstract void render();
}
