/*
 * Checks that RecogServiceWrapper takes one camera frame at a time, copies the frame's bytes and
 * size into its recognition parameter, and turns the rotation angle into a rotate code.
 */
package net.mirifen.littleboy.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.kernal.plateid.PlateRecognitionParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecogServiceWrapperTest {

    @Test
    public void refusesAFrameWhileOneIsInWork() throws Exception {
        RecogServiceWrapper wrapper = new RecogServiceWrapper();
        byte[] frame = {1, 2};
        assertTrue(wrapper.processData(frame, 640, 480, 90, null));
        assertTrue(wrapper.inJob());
        // While a job is in work the second frame is refused, so the stored parameter still
        // describes the first frame.
        assertFalse(wrapper.processData(new byte[]{3}, 320, 240, 180, null));
        PlateRecognitionParameter property = wrapper.getProperty();
        assertArrayEquals(frame, property.picByte);
        // The array is equal but not the same object, so the frame bytes were copied.
        assertNotSame(frame, property.picByte);
        assertEquals(640, property.width);
        assertEquals(1, property.plateIDCfg.bRotate);
    }

    @Test
    public void mapsRotationsAndKeepsThePreviousForOtherAngles() throws Exception {
        int[][] cases = {{0, 0}, {90, 1}, {180, 2}, {270, 3}};
        for (int[] c : cases) {
            RecogServiceWrapper wrapper = new RecogServiceWrapper();
            // Starting from -1 means the angle 0 case passes only if 0 is actually written.
            wrapper.getProperty().plateIDCfg.bRotate = -1;
            wrapper.processData(new byte[1], 640, 480, c[0], null);
            assertEquals(c[1], wrapper.getProperty().plateIDCfg.bRotate);
        }
        RecogServiceWrapper wrapper = new RecogServiceWrapper();
        wrapper.getProperty().plateIDCfg.bRotate = 2;
        // 45 degrees matches none of the four angles, so the earlier code 2 stays.
        wrapper.processData(new byte[1], 640, 480, 45, null);
        assertEquals(2, wrapper.getProperty().plateIDCfg.bRotate);
    }
}
