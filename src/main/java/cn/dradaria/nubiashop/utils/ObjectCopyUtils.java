/*
 * Makes a deep copy of a list by serializing it to a byte array and reading it back, so nested
 * objects are duplicated, not shared.
 */
package cn.dradaria.nubiashop.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ObjectCopyUtils {
    /**
     * Every element, and everything it references, must be Serializable. Otherwise writeObject
     * throws, the exception is printed, and the method returns null.
     */
    public static ArrayList deepCopyList(ArrayList src) {
        ArrayList duplciate = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            duplciate = (ArrayList) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return duplciate;
    }
}
