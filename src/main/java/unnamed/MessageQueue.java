package unnamed;

import java.util.Vector;

/** 
* @brief Message Queue for Messages
*
* Holds queued and ready messages and name-value entries.
*/
public final class MessageQueue implements Valued {

    /** 
    * @brief Message Queues
    *
    * enqueue() adds to pending; flush() drains ready.
    */
    public Vector pending = new Vector(), ready = new Vector();
    private Vector names;
    private Vector values;
    private Vector pendingCodes = new Vector();
    private volatile int status;
    private int count;


    /** 
    * @brief Get Value
    *
    * @return The current count.
    */
    public final int getValue() {
        return this.count;
    }


    /**
     * Enqueue message for sending.
     *
     * Add the message to the pending queue.
     *
     * @param msg message to enqueue
     */
    public final synchronized void enqueue(TextRecord msg) {
        this.pending.addElement(msg);
    }


    /**
     * Codes are boxed because Vector holds only objects.
     */
    private final synchronized void pushCode(int code) {
        this.pendingCodes.addElement(new Integer(code));
    }


    /**
     * Flush ready messages.
     *
     * Return and clear the ready message buffer.
     *
     * @return TextRecord[] of ready messages
     */
    public final synchronized TextRecord[] flush() {
        // Copies then clears under the lock, so a message added to ready concurrently lands either
        // in this result or the next, never lost.
        TextRecord[] ret = new TextRecord[this.ready.size()];
        this.ready.copyInto(ret);
        this.ready.removeAllElements();

        return ret;
    }


    /**
     * Request a flush.
     *
     * Queues code 1 unless the status is 4.
     */
    public final synchronized void requestFlush() {
        // Status 4 suppresses flush requests; no code is queued then.
        if (this.status == 4) {
            return;
        }
        this.pushCode(1);
    }


    /**
     * Adds a name-value pair.
     *
     * @param name parameter name
     * @param val parameter value
     */
    public final void addEntry(String name, String val) {
        // The two lists are created lazily and grow together, so index i in names pairs with index
        // i in values.
        if (this.names == null) {
            this.names = new Vector();
        }
        if (this.values == null) {
            this.values = new Vector();
        }
        this.names.addElement(name);
        this.values.addElement(val);
    }
}
