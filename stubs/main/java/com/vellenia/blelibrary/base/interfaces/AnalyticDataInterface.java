// Stand-in for the maker's BLE library (not available): how a command's reply would be read (no reply routing here).
package com.vellenia.blelibrary.base.interfaces;

public interface AnalyticDataInterface<T> {

    String notifiUuId();

    T analyticData(String data);

    String getTopString();

    interface ReturnDataInterface<T> {
        void returnData(T data);
    }
}
