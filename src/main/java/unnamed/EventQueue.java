/*
 * Holds items in first-in, first-out order: push appends under the object's lock, and pop takes
 * the oldest item or returns null when empty, so a pushed null cannot be told apart from an empty
 * queue.
 */
package unnamed;

import java.util.Vector;

public final class EventQueue {
    private Vector items;

    public EventQueue() {
        this.items = new Vector();
    }

    public final void clear() {
        this.items.removeAllElements();
        this.items = null;
    }

    public final synchronized void push(Object item) {
        this.items.addElement(item);
    }

    public final synchronized Object pop() {
        if (this.items.isEmpty()) {
            return null;
        }
        final Object item = this.items.elementAt(0);
        this.items.removeElementAt(0);
        return item;
    }
}
