package com.elmelin.anastasiadate.widget.properties;

import com.qulix.mdtlib.functional.Receiver;

/**
 * A row that passes every change of its value to a receiver.
 */
public interface ChangeDataObserver {
    void setChangedDataReceiver(Receiver<String> onDataChangedReceiver);
}
