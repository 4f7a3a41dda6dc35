/*
 * Checks the database rows behind files and transfers through their manager classes, in a
 * Robolectric app whose database stays between tests. One test saves a file row, reads it back and
 * deletes it by its generated id. The other saves two transfer rows, updates one, and checks the
 * listing order and the clearing.
 */
package net.mirifen.littleboy.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.mirifen.littleboy.pocketbook.mgr.FileMgr;
import net.mirifen.littleboy.pocketbook.vo.File;
import net.mirifen.littleboy.transfer.mgr.TransferDataMgr;
import net.mirifen.littleboy.transfer.vo.TransferData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoHelperTest {

    @Test
    public void fileRowsAreSavedFoundAndDeleted() {
        File file = new File();
        file.setLocalFileName("a.jpg");
        file.setHostType(3333);
        FileMgr.saveFile(file);
        // Saving fills in the generated id on the passed object itself, so that same object
        // supplies the id for the lookups below.
        assertTrue(file.getId() > 0);

        File found = FileMgr.getFileById(file.getId());
        assertEquals("a.jpg", found.getLocalFileName());
        assertEquals(3333, found.getHostType());

        // Delete answers true for an existing row, and a lookup afterwards gives null, not an
        // empty object.
        assertTrue(FileMgr.deleteFileById(file.getId()));
        assertNull(FileMgr.getFileById(file.getId()));
    }

    @Test
    public void transferRowsAreListedNewestFirst() {
        TransferDataMgr.clearTransferData(); // the helper (and its database) outlives a test
        TransferData first = new TransferData();
        first.setTransferId(7);
        TransferData second = new TransferData();
        second.setTransferId(8);
        TransferDataMgr.saveTransferData(first);
        TransferDataMgr.saveTransferData(second);
        second.setStatus(4);
        // Saving an object that already has a row updates that row, so the list below still holds
        // two rows, the second with the new status.
        TransferDataMgr.saveTransferData(second);

        List<TransferData> all = TransferDataMgr.getAllTransferData();
        assertEquals(2, all.size());
        // Transfer 8 was saved after 7 and is listed first.
        assertEquals(8, all.get(0).getTransferId());
        assertEquals(4, all.get(0).getStatus());
        assertEquals(7, all.get(1).getTransferId());

        assertTrue(TransferDataMgr.clearTransferData());
        assertEquals(0, TransferDataMgr.getAllTransferData().size());
    }
}
