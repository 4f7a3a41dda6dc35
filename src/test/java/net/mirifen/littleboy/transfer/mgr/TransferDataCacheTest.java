/*
 * Plain JUnit checks on the TransferDataCache singleton. init replaces the whole content, getData
 * leaves out rows with status 4 and lists the highest id first, and save, remove and getDataById
 * are keyed by id. Both tests share the same instance.
 */
package net.mirifen.littleboy.transfer.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.mirifen.littleboy.transfer.vo.TransferData;

import org.junit.Test;

/** Plain JUnit: the cache and TransferData need no Android; ids are set as ORMLite sets them. */
public class TransferDataCacheTest {

    private static TransferData row(int id, int status) throws Exception {
        TransferData td = new TransferData();
        Field f = TransferData.class.getDeclaredField("id");
        f.setAccessible(true);
        f.setInt(td, id);
        td.setStatus(status);
        return td;
    }

    @Test
    public void getDataLeavesOutStatus4AndPutsNewestIdFirst() throws Exception {
        TransferDataCache cache = TransferDataCache.getInstance();
        // The rows go in as three, done, seven; getData must drop done (status 4) and return seven
        // before three.
        TransferData three = row(3, 1), seven = row(7, 0), done = row(9, 4);
        cache.init(Arrays.asList(three, done, seven));

        List<TransferData> data = cache.getData();
        assertEquals(Arrays.asList(seven, three), data);
        // Clearing the returned list leaves the cache untouched, so getData hands out a separate
        // list.
        data.clear();
        assertEquals(2, cache.getData().size());

        TransferData newThree = row(3, 2);
        // Saving a second row with id 3 replaces the first one.
        cache.save(newThree);
        assertSame(newThree, cache.getDataById(3));
        cache.remove(seven);
        assertEquals(Arrays.asList(newThree), cache.getData());
    }

    @Test
    public void initReplacesEverythingSavedBefore() throws Exception {
        TransferDataCache cache = TransferDataCache.getInstance();
        cache.save(row(1, 0));
        // Two rows share id 5; the later one in the list wins. Row 1, saved before init, is gone
        // afterwards.
        TransferData first = row(5, 0), last = row(5, 3);
        cache.init(Arrays.asList(first, last));

        assertNull(cache.getDataById(1));
        assertEquals(Arrays.asList(last), cache.getData());
    }
}
