package com.elmelin.anastasiadate.widget.picker;

import java.io.File;

/**
 * Gives the file that a camera photo is written to.
 */
public interface CameraImageHolder {
    File fileToSave();
}
