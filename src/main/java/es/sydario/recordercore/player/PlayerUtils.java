/*
 * Declares an empty package-private class with no members.
 */
package es.sydario.recordercore.player;

class PlayerUtils {
}
