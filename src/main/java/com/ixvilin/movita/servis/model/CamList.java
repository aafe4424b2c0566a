/*
 * Empty model class with no fields or methods.
 */
package com.ixvilin.movita.servis.model;

public class CamList {
}
