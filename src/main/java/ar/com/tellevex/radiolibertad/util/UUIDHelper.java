/*
 * Provides the all-zero UUID as a sentinel and tests for it. isEmpty needs a non-null argument.
 */
package ar.com.tellevex.radiolibertad.util;

import java.util.UUID;

public class UUIDHelper {

    public static UUID EmptyUUID = UUID.fromString("00000000-0000-0000-0000-000000000000");

    public static boolean isEmpty(UUID uuid) {
        return uuid.equals(EmptyUUID);
    }

}
