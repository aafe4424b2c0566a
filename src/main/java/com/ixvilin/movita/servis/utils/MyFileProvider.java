/*
 * Extends FileProvider unchanged, adding no behaviour of its own.
 */
package com.ixvilin.movita.servis.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider  extends FileProvider {
}
