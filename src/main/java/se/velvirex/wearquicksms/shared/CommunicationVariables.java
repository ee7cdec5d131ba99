/*
 * Shared string constants: data-layer paths that name exchanged items, and keys for values carried
 * inside them.
 */
package se.velvirex.wearquicksms.shared;

public class CommunicationVariables {

    public static final String DATA_PATH_CONTACTS = "/data-path-contacts";
    public static final String DATA_PATH_CONTACT_BITMAP = "/data-contact-bitmap";
    public static final String DATA_PATH_MESSAGES = "/data-path-messages";
    public static final String DATA_PATH_SEND_MESSAGES = "/data-path-send-messages";

    /**
     * These two lack the leading slash that every path constant above has.
     */
    public static final String DATA_CONTACT_ID = "data-contact-id";
    public static final String DATA_MESSAGE = "data-message";
}
