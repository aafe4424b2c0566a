package com.ixvilin.movita.servis.fragment;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state; the fragment keeps its players itself.
 */
public class CameraWatchViewModel extends ViewModel {
}
