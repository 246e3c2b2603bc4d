/*
 * Forwards touch events to the effect player: each of the four callbacks converts the map of
 * touches to the player's Touch type, keeping each key, and passes it to the matching input
 * manager call.
 */
package com.fenriro.sdk.effectplayer

import com.fenriro.sdk.core.TouchListener
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.InputManager
import com.fenriro.sdk.effect_player.Touch
import java.util.HashMap

class InputManagerAdapter constructor(
    /**
     * Input manager of the effect player. Touch events are ignored when it is null.
     */
    private val inputManager: InputManager?
) : TouchListener {
    /**
     * Builds a new map with the same keys, so the caller's map is left unchanged; an empty input
     * gives an empty map.
     */
    private fun convertTouches(touches: HashMap<Long, TouchParams>): HashMap<Long, Touch> {
        val result = HashMap<Long, Touch>()
        for ((key, value) in touches) {
            result[key] = EffectPlayerConverter.convert(value)
        }
        return result
    }

    override fun onTouchesBegan(touches: HashMap<Long, TouchParams>) {
        // With no input manager, the safe call also skips the conversion.
        inputManager?.onTouchesBegan(convertTouches(touches))
    }

    override fun onTouchesCancelled(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesCancelled(convertTouches(touches))
    }

    override fun onTouchesEnded(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesEnded(convertTouches(touches))
    }

    override fun onTouchesMoved(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesMoved(convertTouches(touches))
    }
}
