/*
 * Computes lowercase hex digests of a file's contents. The MD5 path maps the whole file read-only
 * into memory and hashes it in one update. The SHA path instead streams the file in 8192-byte
 * chunks. Both encode the digest through bytesToString, and on any failure they print the stack
 * trace and return null.
 */
package net.mirifen.littleboy.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Utils {

    /**
     * Wraps the path in a File and delegates to the File overload, so the result is null whenever
     * that overload fails.
     */
    public static String getFileMD5String(String filename) {

        String md5 = null;
        try {
            File file = new File(filename);
            md5 = getFileMD5String(file);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return md5;
    }

    public static String getFileMD5String(File file) {

        FileInputStream in = null;
        String md5 = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            FileChannel ch = in.getChannel();
            // The whole file is mapped at once, so a file larger than Integer.MAX_VALUE bytes
            // makes map throw, and the method returns null.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            messageDigest.update(byteBuffer);
            md5 = bytesToString(messageDigest.digest());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return md5;
    }

    /**
     * Uses the "SHA" MessageDigest algorithm and reads at most 8192 bytes per read, so file size
     * never sets memory use.
     */
    public static String getFileSHAString(File f) {
        FileInputStream in = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            in = new FileInputStream(f);
            int number = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 only at end of file, and only the first number bytes of the buffer
            // are fed to the digest on each pass.
            while ((number = in.read(buffer))!=-1){
                    messageDigest.update(buffer, 0, number);
            }
            return bytesToString(messageDigest.digest());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes two characters per byte, high nibble first, so an empty array gives "" and a 16-byte
     * MD5 digest gives 32 characters.
     */
    public static String bytesToString(byte[] data) {
        final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        char str[] = new char[data.length * 2];
        int k = 0;
        for (int i = 0; i < data.length; i++) {
            byte byte0 = data[i];
            // The byte is sign-extended to int before the shift, and the mask keeps only four
            // bits: 0xA5 (-91) becomes 0xFFFFFFA5, then 0x0FFFFFFA after the shift, then 0xa after
            // the mask.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);

    }

    /**
     * Prints both digests of one fixed file; each prints null if that file cannot be read.
     */
    public static void main(String[] args){

        System.out.println(MD5Utils.getFileMD5String(new File("D:\\test.png")));
        System.out.println(MD5Utils.getFileSHAString(new File("D:\\test.png")));
    }
}
