/*
 * Adapts FileObserver so each event on the watched path goes to a delegate's three-argument
 * onEvent along with a full path. Subclasses override that hook and are registered through
 * setFileObserver; with no delegate, events are dropped.
 */
package com.lorvaria.wifi.appmanager.fileobserver;

import android.os.FileObserver;

import java.io.File;

public class AppManageFileObserver extends FileObserver {

    private String mPath;
    private AppManageFileObserver mFileObserver;
    public AppManageFileObserver(){
        super("");
    }

    public AppManageFileObserver(String path){
        super(path);
        this.mPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        if(mFileObserver != null) {
            // The full path joins this observer's own mPath with the relative name, so
            // "/sdcard/dl" plus "a.apk" gives "/sdcard/dl/a.apk".
            mFileObserver.onEvent(event, path, mPath + File.separator + path);
        }
    }

    public void onEvent(int event, String path, String fullPath) {
    }

    public String getPath() {
        return mPath;
    }

    public AppManageFileObserver getFileObserver() {
        return mFileObserver;
    }

    public void setFileObserver(AppManageFileObserver mFileObserver) {
        this.mFileObserver = mFileObserver;
    }
}
