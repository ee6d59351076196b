package com.dropbox.client2.exception;

/**
 * Stand-in for the Dropbox SDK's checked exception, which can't be had here.
 */
public class DropboxException extends Exception {
}
