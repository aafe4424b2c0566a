/*
 * Empty abstract parent of the camera, device and seat setup screens.
 */
package com.ixvilin.movita.servis.activity;

public abstract class SetupChildActivity extends NavigableActivity {

}
