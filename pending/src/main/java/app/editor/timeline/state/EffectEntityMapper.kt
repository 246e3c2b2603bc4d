package app.editor.timeline.state

import com.fenriro.sdk.core.data.j0

/**
 * Argument order matters: uuid first, then k(), then l().
 */
fun com.fenriro.sdk.veui.domain.effects.a.toEntity(): j0 =
    j0(
        this.uuid.uuid,
        k(),
        l()
    )
