/*
 * Checks that a fresh queue accepts a flush request followed by a message, and that the flush then
 * returns an empty array.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessageQueueTest {
    @Test
    public void aNewQueueTakesRequestsAndMessages() {
        MessageQueue queue = new MessageQueue();
        queue.requestFlush();
        queue.enqueue(TextRecord.of("Request"));
        assertEquals(0, queue.flush().length);
    }
}
