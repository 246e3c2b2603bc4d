package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.editor.model.QuizData

/**
 * The selected option stays the selected answer. id and text are copied as they are, and
 * isPlaceholder is not carried over.
 */
internal fun QuizParams.toDomain(): QuizData = QuizData(
    id = id,
    text = text,
    isSelected = isSelected
)
