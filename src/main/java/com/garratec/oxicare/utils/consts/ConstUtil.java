package com.garratec.oxicare.utils.consts;

import java.util.UUID;

/**
 * App-wide state and the oximeter's GATT identifiers.
 */
public class ConstUtil {
    /**
     * The current user; the guest until a user is chosen or a saved current_user is loaded.
     */
    public static String SELECT_USER_UUID = "SHANG-HAI-BERRY-MED";
    public static String SELECT_USER_NAME = "Guest";
    /**
     * When true, the History page loads the current user's latest report on its next resume.
     */
    public static boolean isLoading = false;

    /** Transparent-UART service of the oximeter. */
    public static final UUID UUID_SERVICE_DATA = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    /** Characteristic that notifies the measurement frames. */
    public static final UUID UUID_CHARACTER_RECEIVE = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    /** Characteristic that takes the commands written to the oximeter. */
    public static final UUID UUID_MODIFY_BT_NAME = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
}
