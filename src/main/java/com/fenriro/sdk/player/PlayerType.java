/*
 * Two constants, EXO and AV, that select a player type.
 */
package com.fenriro.sdk.player;

public enum PlayerType {
    EXO,
    AV
}
