/*
 * Holds the assigned developer code as a single public constant.
 */
package net.mirifen.littleboy.scancode.vo;

public class Devcode {
//    分配的code
    public static final String DEVCODE = "YOUR_DEVCODE";

}
