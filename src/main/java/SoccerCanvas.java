/*
 * A canvas that turns each key press into a bit flag, steps a small screen state machine once per
 * pass, and paints the current screen. keyPressed queues the flags, handleEvent stores them in
 * keys, and tick reads keys to pick the next screen. LoadState's thread sets loaded, and only then
 * does the loading screen give way to the start screen and its music. On the help screen, keys go
 * to a GameState until its static m_status reaches 4.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SoccerCanvas extends EventLoopCanvas implements Runnable, GameConstants {
    /**
     * Values held in screen. LEAVING has no branch in tick, so once the exit is confirmed, keys
     * stop changing the screen.
     */
    static final int LOADING = 0;
    static final int START = 1;
    static final int HELP = 2;
    static final int EXIT = 3;
    static final int LEAVING = 4;
    MIDlet midlet;
    MidiPlayer music = new MidiPlayer();
    // Set by LoadState when loading is done.
    volatile boolean loaded;
    int screen = LOADING;
    GameState help;
    // The keys pressed in this pass.
    private int keys;

    public SoccerCanvas(MIDlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        processEvents();
    }

    protected void keyPressed(int keyCode) {
        // Bit layout: digits take bits 0 to 9 (key 5 gives 0x20), game actions take 0x10000 to
        // 0x100000, -6 gives 0x200000 and -7 gives 0x400000. A key that matches none of these
        // queues 0.
        int flags = 0;
        // Digits are checked first, so a digit key that the device also maps to a game action
        // sends only its digit bit.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            flags = 1 << (keyCode - KEY_NUM0);
        } else if (keyCode == -6) {
            flags = 0x200000;
        } else if (keyCode == -7) {
            flags = 0x400000;
        } else {
            switch (getGameAction(keyCode)) {
            case LEFT:
                flags = 0x10000;
                break;
            case UP:
                flags = 0x20000;
                break;
            case RIGHT:
                flags = 0x40000;
                break;
            case DOWN:
                flags = 0x80000;
                break;
            case FIRE:
                flags = 0x100000;
                break;
            }
        }
        enqueueEvent(flags);
    }

    protected void handleEvent(int event) {
        // The new flags replace the old ones rather than being ORed in, so tick sees only the
        // latest event's flags.
        keys = event;
    }

    /**
     * Moves the current screen on by the keys newly pressed, then waits a frame.
     */
    protected void tick() {
        // While paused the music stays stopped and only 5 acts.
        if (paused) {
            MidiPlayer.stopPlayback();
            if ((keys & 0x20) != 0) {
                paused = false;
                if (loaded) {
                    music.replayLast();
                }
            }
        } else if (screen == LOADING) {
            if (loaded) {
                screen = START;
                music.playTrack(0, 0);
            }
        } else if (screen == START) {
            // 0x300020 is -6, fire or key 5.
            if ((keys & 0x300020) != 0) {
                help = new GameState();
                // Status 0 sets the header and the title count.
                help.handleKeys(0);
                screen = HELP;
            } else if ((keys & 0x400000) != 0) {
                screen = EXIT;
            }
        } else if (screen == HELP) {
            help.handleKeys(keys);
            // m_status is static and outlives this GameState, so it is reset on the way out before
            // the next visit builds a new one.
            if (GameState.m_status == 4) {
                screen = START;
                GameState.reset();
            }
        } else if (screen == EXIT) {
            // 0x200020 is -6 or key 5, which confirm the exit; -7 cancels back to the start
            // screen.
            if ((keys & 0x200020) != 0) {
                MidiPlayer.stopPlayback();
                screen = LEAVING;
                new PlatformLinkThread(midlet, true).start();
            } else if ((keys & 0x400000) != 0) {
                screen = START;
            }
        }
        try {
            // The 50 ms sleep limits the loop to about 20 passes a second, which is why the tests
            // wait 300 ms after each press and release.
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
    }

    protected void render() {
        // serviceRepaints blocks until paint has run, so each frame shows this pass's state before
        // the next tick changes it.
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int mid = width >> 1;
        int lineHeight = FontFactory.bodyFont.getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(FontFactory.bodyFont);
        if (screen == HELP) {
            // The page title sits at a fixed y of 80, and GameState draws the rest.
            g.drawString(help.m_help, mid, 80, Graphics.HCENTER | Graphics.TOP);
            help.draw(g);
        } else if (screen == EXIT) {
            // Anchored at its bottom edge, the prompt ends at mid-height; the two soft-key labels
            // sit 2 px in from the lower corners.
            g.drawString(dialogLabels[2], mid, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.drawString(dialogLabels[3], 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString(dialogLabels[4], width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        } else if (screen == LEAVING) {
            g.drawString(dialogLabels[6], mid, height >> 1, Graphics.HCENTER | Graphics.BOTTOM);
        } else {
            // Label and value share a line; the notice keeps one line a piece.
            String[] a = aboutStrings;
            String[] fields = { a[0] + a[1], a[2] + a[3] + a[4], a[5] + a[6], a[7] + a[8] };
            for (int i = 0; i < 15; i++) {
                g.drawString(i < 4 ? fields[i] : a[i + 5], mid, 4 + i * lineHeight,
                        Graphics.HCENTER | Graphics.TOP);
            }
            g.drawString(dialogLabels[screen == LOADING ? 8 : 7], mid, height - 4,
                    Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (paused) {
            // The box is centred vertically with 4 px of padding above and below the text.
            // drawRect covers w + 1 pixels, so passing width - 1 keeps the right edge on screen.
            int top = (height - lineHeight) >> 1;
            g.setColor(0xffffff);
            g.fillRect(0, top - 4, width, lineHeight + 8);
            g.setColor(0);
            g.drawRect(0, top - 4, width - 1, lineHeight + 8);
            g.drawString(dialogLabels[7], mid, top, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
