/*
 * Builds string ids: randomUuid gives a random UUID, or an empty string if generation throws, and
 * generateId puts the current epoch milliseconds in front of it.
 */
package account2;

import java.util.UUID;

public class IdGenerator {

    public static String randomUuid() {
        String result = "";
        try {
            result = UUID.randomUUID().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String generateId() {
        return System.currentTimeMillis() + randomUuid();
    }

}
