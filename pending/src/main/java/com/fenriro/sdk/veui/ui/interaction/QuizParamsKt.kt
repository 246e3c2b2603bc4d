package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.editor.model.QuizAnswer

/**
 * The selected option becomes the correct answer. id and text are copied as they are, and
 * isPlaceholder is not carried over.
 */
internal fun QuizParams.toDomain(): QuizAnswer = QuizAnswer(
    id = id,
    text = text,
    isCorrect = isSelected
)
