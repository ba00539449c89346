/*
 * Checks that ScpTransferProgressEvent keeps its constructor values, passes itself to a listener
 * through accept, and refuses a bad mode or a null file name.
 */
package com.elrorio.inet.scp.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.inet.scp.Scp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScpTransferProgressEventTest {

    @Test
    public void acceptDeliversTheEventToTheListener() {
        Scp scp = new Scp();
        ScpTransferProgressEvent event =
                new ScpTransferProgressEvent(scp, "a.txt", 512L, 2048L, ScpTransferProgressEvent.DOWNLOAD);
        final List<ScpTransferProgressEvent> received = new ArrayList<ScpTransferProgressEvent>();
        // accept must call the listener's progress method exactly once, with this very event
        // object.
        event.accept(new ScpEventListener() {
            public void progress(ScpTransferProgressEvent e) {
                received.add(e);
            }
        });

        assertEquals(1, received.size());
        ScpTransferProgressEvent got = received.get(0);
        assertSame(event, got);
        assertSame(scp, got.getSource());
        assertEquals("a.txt", got.getFilename());
        assertEquals(512L, got.getTransferredBytes());
        assertEquals(2048L, got.getSize());
        assertEquals(ScpTransferProgressEvent.DOWNLOAD, got.getMode());
    }

    @Test
    public void outOfRangeValuesAreRefused() {
        // Zero transferred bytes and zero size are accepted with a valid mode.
        new ScpTransferProgressEvent(new Scp(), "a", 0L, 0L, ScpTransferProgressEvent.UPLOAD);
        // Probes both sides of the mode range: -1 and 2 must each be refused with
        // IllegalArgumentException.
        for (int mode : new int[] {-1, 2}) {
            try {
                new ScpTransferProgressEvent(new Scp(), "a", 0L, 0L, mode);
                fail("mode " + mode);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A null file name is refused with NullPointerException, not IllegalArgumentException.
            new ScpTransferProgressEvent(new Scp(), null, 0L, 0L, ScpTransferProgressEvent.UPLOAD);
            fail("null file name");
        } catch (NullPointerException expected) {
        }
    }
}
