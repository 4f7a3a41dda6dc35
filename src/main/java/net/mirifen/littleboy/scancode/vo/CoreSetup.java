package net.mirifen.littleboy.scancode.vo;

import java.io.Serializable;

/**
 * Recognition settings a caller may hand to ScanCameraActivity as the "coreSetup" extra. Without
 * it the engine keeps its current mode.
 */
public class CoreSetup implements Serializable {
    private static final long serialVersionUID = 1L;

    // true switches the engine to its precise (slower) recognition mode
    public boolean preciseRecMode = false;
}
