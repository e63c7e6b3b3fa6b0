package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The attachments the server keeps, by id.
 */
public class AttachmentSource {

    /**
     * A ConcurrentHashMap takes no null key or value, so putAttachment throws on either. A later
     * put under the same id replaces the earlier attachment.
     */
    private static final Map<String, Attachment> ATTACHMENTS = new ConcurrentHashMap<String, Attachment>();

    private AttachmentSource() {
    }

    public static void putAttachment(String id, Attachment attachment) {
        ATTACHMENTS.put(id, attachment);
    }

    /**
     * The attachment of the id; null when none is kept.
     */
    public static Attachment getAttachment(String id) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return id == null ? null : ATTACHMENTS.get(id);
    }
}
