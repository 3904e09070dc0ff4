/*
 * Stand-in for the union SDK (com.elbeto.sdk.union), which no registry serves: the game's exit
 * listener, handed to exit(). JzOldSdkPlugin ends the process itself and calls none of it.
 */
package com.elbeto.sdk.union.api;

public interface OnExitListener {
}
