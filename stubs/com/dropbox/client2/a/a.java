package com.dropbox.client2.a;

/**
 * Stand-in for the Dropbox SDK's checked exception, which can't be had here.
 */
public class a extends Exception {
}
