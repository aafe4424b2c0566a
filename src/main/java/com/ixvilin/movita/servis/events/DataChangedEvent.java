/*
 * Memberless event whose type is its whole content; EventFactory.dataChanged builds it.
 */
package com.ixvilin.movita.servis.events;

public class DataChangedEvent {
}
