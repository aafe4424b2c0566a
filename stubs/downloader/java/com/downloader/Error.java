// Stand-in for the download library's Error, written for this project: why a download failed.
package com.downloader;

public class Error {

    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Download error: " + message;
    }
}
