/*
 * Maps each notification kind to a fixed integer code and back. The static block fills the lookup
 * map from every constant's Value, so from(int) finds a constant by its code.
 */
package ar.com.tellevex.radiolibertad.enums;

import java.util.HashMap;
import java.util.Map;

public enum NotificationType {
    Columnista(0),
    PersonaDestacada(1),
    Nota(2),
    Link(3),
    Radio(4),
    General(5);

    private static final Map<Integer, NotificationType> _map = new HashMap<>();

    static {
        for (NotificationType notificationType : NotificationType.values())
            _map.put(notificationType.Value, notificationType);
    }

    public final int Value;

    private NotificationType(int value) {
        Value = value;
    }

    /**
     * Returns null for a code that no constant carries, for example 6.
     */
    public static NotificationType from(int val) {
        return _map.get(val);
    }
}
