package com.fr.stable.fun;

/**
 * Plug-in that serves attachment downloads.
 */
public interface AttachmentDownloader {
}
