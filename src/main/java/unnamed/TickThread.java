/*
 * Sends periodic callbacks to a SlotCanvas on its own thread, which starts at construction and
 * loops until shutdown; while active, each pass sleeps delayMillis and then calls onTimer.
 */
package unnamed;

public final class TickThread extends Thread {
    private SlotCanvas canvas;
    public volatile boolean active;
    public long delayMillis;
    private volatile boolean running;
    
    public TickThread(final long delayMillis, final SlotCanvas c) {
        this.active = false;
        this.canvas = c;
        this.delayMillis = delayMillis;
        this.running = true;
        this.start();
    }
    
    public final synchronized void activate() {
        this.active = true;
    }
    
    public final synchronized void deactivate() {
        this.active = false;
    }
    
    public final void shutdown() {
        this.running = false;
    }
    
    public final void run() {
        while (this.running) {
            final long now = System.currentTimeMillis();
            if (this.active) {
                try {
                    Thread.sleep(this.delayMillis);
                }
                catch (InterruptedException ex) {}
                this.canvas.onTimer(this);
            }
            // Each pass is padded to at least 20 ms: with delayMillis 5, the pass takes about 5 ms
            // and then sleeps 15 more; when inactive, it only sleeps 20.
            int elapsed = (int)(System.currentTimeMillis() - now);
            if (elapsed < 20) {
                try {
                    Thread.sleep(20 - elapsed);
                }
                catch (InterruptedException ex2) {}
            }
        }
    }
}
