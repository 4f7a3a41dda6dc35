/*
 * Reports a capture outcome to the caller as a success flag plus a message.
 */
package net.mirifen.littleboy.uploadvin;

public interface TakePhotoCallback {
    void onCapture(boolean isSuccess, String message);
}
