/*
 * Checks three GraphicsUtil helpers away from the running game. Index stepping wraps or holds at
 * the ends of a range. The key feed turns a press into a keyCode that lasts one feed, while
 * heldKey lasts until release. Int values are written, committed and read back from a fresh record
 * store.
 */
package app.lib.ui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

public class GraphicsUtilTest {

    /**
     * The value keyCode and heldKey hold when no key is pending or held.
     */
    private static final int NO_KEY = 0x0FFFFFFF;

    @Test
    public void indexStepping() {
        assertEquals(3, GraphicsUtil.next(2, 5, true));
        // At the last of five indices, wrap on gives 0 and wrap off stays at 4; previous mirrors
        // this at index 0.
        assertEquals(0, GraphicsUtil.next(4, 5, true));
        assertEquals(4, GraphicsUtil.next(4, 5, false));
        assertEquals(1, GraphicsUtil.previous(2, 5, true));
        assertEquals(4, GraphicsUtil.previous(0, 5, true));
        assertEquals(0, GraphicsUtil.previous(0, 5, false));
        // A range of size 0 gives 0 in both directions.
        assertEquals(0, GraphicsUtil.next(0, 0, true));
        assertEquals(0, GraphicsUtil.previous(0, 0, true));
    }

    @Test
    public void keyFeed() {
        GraphicsUtil.clearKeys();
        GraphicsUtil.feedKeys();
        assertEquals(NO_KEY, GraphicsUtil.keyCode);
        GraphicsUtil.press(-5);
        GraphicsUtil.feedKeys();
        assertEquals(-5, GraphicsUtil.keyCode);
        assertEquals(-5, GraphicsUtil.heldKey);
        // A second feed with no new press clears keyCode but keeps heldKey.
        GraphicsUtil.feedKeys();
        assertEquals(NO_KEY, GraphicsUtil.keyCode);
        assertEquals(-5, GraphicsUtil.heldKey);
        // release clears heldKey by itself, with no feed needed.
        GraphicsUtil.release(-5);
        assertEquals(NO_KEY, GraphicsUtil.heldKey);
    }

    @Test
    public void savedValues() {
        // RecordStore needs the emulator's record store manager; give it an in-memory one.
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        // The proxy answers getRecordStoreManager with the in-memory manager and returns null for
        // every other emulator method.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getRecordStoreManager") ? rms : null;
                    }
                }));
        GraphicsUtil.store = null;
        assertEquals(0, GraphicsUtil.getInt(1489, 0));
        GraphicsUtil.putInt(2, 1489, 0);
        GraphicsUtil.putInt(-70000, 276, 17);
        // commit comes before store is cleared again, so the reads that follow come from the
        // record store, a negative value wider than 16 bits included.
        GraphicsUtil.commit();
        GraphicsUtil.store = null; // read back from the record store
        assertEquals(2, GraphicsUtil.getInt(1489, 0));
        assertEquals(-70000, GraphicsUtil.getInt(276, 17));
        assertEquals(0, GraphicsUtil.getInt(1505, 0));
    }
}
