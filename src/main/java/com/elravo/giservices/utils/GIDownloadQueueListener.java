/*
 * Callback pair: ItemDownloaded on success, ItemFailed with the error text otherwise.
 */
package com.elravo.giservices.utils;

/**
 * Told when a GIDownloadQueue item has been saved or has failed.
 */
public interface GIDownloadQueueListener {
    public void ItemDownloaded();
    public void ItemFailed(String error);
}
