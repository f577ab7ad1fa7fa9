// Stand-in for the maker's BLE library (not available): told when a device's notification setup has been written.
package com.vellenia.blelibrary.base.interfaces;

public interface NotificationFilsh {

    /** @param value the uuid of the characteristic whose notifications were switched */
    void notificationFilsh(String value);
}
