// Stand-in for the download library's OnStartOrResumeListener, written for this project: called
// on the main thread when a download starts or resumes.
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
