/*
 * Background thread that asks the MIDlet's platform to open a fixed web address and, when
 * exitAfterRequest is set, waits one second and then ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class PlatformLinkThread extends Thread {
    private MIDlet midlet;
    private boolean exitAfterRequest = false;

    public PlatformLinkThread(MIDlet midlet, boolean exitAfter) {
        exitAfterRequest = true;
        this.midlet = midlet;
    }

    public final void run() {
        try {
            midlet.platformRequest("http://games.example/go/more");
            if (!exitAfterRequest) {
                return;
            }
            Thread.sleep(1000L);
            midlet.notifyDestroyed();
        } catch (Exception exception) {
        }
    }
}
