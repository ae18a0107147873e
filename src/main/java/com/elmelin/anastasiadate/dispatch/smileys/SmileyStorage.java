package com.elmelin.anastasiadate.dispatch.smileys;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.data.smiley.ExtendedSmiley;
import com.elmelin.anastasiadate.data.smiley.SmileyList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;

import java.io.File;

/**
 * The chat smileys: the server's list and their images, downloaded once into the app's files.
 */
public class SmileyStorage {

    public interface OnSmileyDownloadedListener {
        /** Called on the main thread with the file the smiley was saved to. */
        void onSmileyDownloaded(String path);
    }

    private SmileyList _smileys;

    public static SmileyStorage instance() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(SmileyStorage.class);
    }

    /** The smileys last loaded, or null before updateSmileys has been answered. */
    public SmileyList smileys() {
        return _smileys;
    }

    public String url(BasicSmiley smiley) {
        return ApiServer.instance().currentSettings().serverUrlHttps() + "/content/smiles/" + smiley.image();
    }

    public String getSmileyPath(BasicSmiley smiley) throws IllegalAccessException {
        return new File(directory("smileys"), smiley.image()).getPath();
    }

    public String getSmileyPath(ExtendedSmiley smiley) throws IllegalAccessException {
        return new File(directory("smileys/extended"), smiley.id() + ".gif").getPath();
    }

    /**
     * Loads the server's smiley list in the background, then downloads every image not stored
     * yet; the listener (may be null) hears of each one saved. Throws when the storage cannot be
     * written.
     */
    public void updateSmileys(final OnSmileyDownloadedListener listener) throws IllegalAccessException {
        directory("smileys/extended");
        ApiServer.instance().getSmileys(ConfigurationManager.instance(), new ApiReceiver<SmileyList>() {
            @Override
            public void receive(int code, SmileyList data, ErrorList errors) {
                if (code != 200 || data == null)
                    return;
                _smileys = data;
                try {
                    for (BasicSmiley smiley : data.smileys()) {
                        if (!new File(getSmileyPath(smiley)).exists())
                            ApiServer.instance().downloadSmiley(smiley, listener);
                    }
                    for (ExtendedSmiley smiley : data.extendedSmileys()) {
                        if (!new File(getSmileyPath(smiley)).exists())
                            ApiServer.instance().downloadSmiley(smiley, listener);
                    }
                } catch (IllegalAccessException e) {
                    // The storage went away meanwhile; the images are fetched on the next update.
                }
            }
        }).inBackGround();
    }

    private static File directory(String name) throws IllegalAccessException {
        File directory = new File(DateApplication.getContext().getFilesDir(), name);
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new IllegalAccessException("Cannot create " + directory);
        return directory;
    }
}
