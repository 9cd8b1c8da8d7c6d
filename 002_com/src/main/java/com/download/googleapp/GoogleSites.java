/*
 * Declares an empty class with no fields or methods.
 */
package com.download.googleapp;

public class GoogleSites {
}
