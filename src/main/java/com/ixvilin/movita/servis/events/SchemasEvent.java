/*
 * Memberless event whose type is its whole content; EventFactory.onSchemas builds it.
 */
package com.ixvilin.movita.servis.events;

public class SchemasEvent {
}
