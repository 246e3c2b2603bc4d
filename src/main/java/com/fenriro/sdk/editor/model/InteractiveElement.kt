/*
 * Models four kinds of interactive video element as Parcelable subclasses of a sealed base. Each
 * subclass writes its fields in a fixed order, and its creator reads them back in that same order,
 * so any field change must be made on both sides. Quiz and Question carry an optional appearance,
 * written as an int flag (0 for absent, 1 for present) followed by the appearance data. Interest
 * and Poll always pass null for it. The base type value is never written; the concrete creator
 * used for reading fixes it.
 */
package com.fenriro.sdk.editor.model

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams

/**
 * Subclasses pass type and appearanceParams to this constructor, so these values always match the
 * concrete subclass.
 */
sealed class InteractiveElement(
    val type: InteractionType,
    val appearanceParams: InteractionOnVideoAppearanceParams? = null
) : Parcelable {

    /**
     * The parcel layout is the question string, the answer count, each answer's QuizData fields,
     * then the appearance flag and, if present, its data.
     */
    data class Quiz (
        val question: String = "",
        val answers: List<QuizData> = listOf(),
        private val appearance: InteractionOnVideoAppearanceParams? = null
    ) : InteractiveElement(InteractionType.QUIZ, appearance) {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Quiz> = QuizCreator()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(question)
            // The count is written first so that createFromParcel knows how many QuizData records
            // to read back.
            parcel.writeInt(answers.size)
            for (answer in answers) {
                answer.writeToParcel(parcel, flags)
            }
            // A 0 marks a missing appearance and 1 marks one that follows; createFromParcel checks
            // only for 0, so any other value is treated as present.
            if (appearance == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                appearance.writeToParcel(parcel, flags)
            }
        }

        internal class QuizCreator : Parcelable.Creator<Quiz> {
            override fun createFromParcel(parcel: Parcel): Quiz {
                // The !! throws if the parcel holds a null string at this position; writeToParcel
                // always writes the non-null question here.
                val text = parcel.readString()!!

                val quizAnswers = mutableListOf<QuizData>()
                repeat(parcel.readInt()) {
                    quizAnswers.add(QuizData.CREATOR.createFromParcel(parcel))
                }

                val appearance = if (parcel.readInt() == 0) {
                    null
                } else {
                    // The appearance is read with the creator that kotlinx.parcelize finds for the
                    // type, the counterpart of appearance.writeToParcel.
                    kotlinx.parcelize.parcelableCreator<InteractionOnVideoAppearanceParams>().createFromParcel(parcel)
                }

                return Quiz(
                    text,
                    quizAnswers,
                    appearance
                )
            }

            override fun newArray(size: Int): Array<Quiz?> {
                return arrayOfNulls(size)
            }
        }


    }

    /**
     * The parcel holds only the fields of InterestData, with no appearance flag, so the creator
     * hands the whole read to InterestData.CREATOR.
     */
    data class Interest (val interestData: InterestData) : InteractiveElement(InteractionType.INTEREST, null) {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Interest> = InterestCreator()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            interestData.writeToParcel(parcel, flags)
        }
        
        internal class InterestCreator : Parcelable.Creator<Interest> {
            override fun createFromParcel(parcel: Parcel) : Interest {
                val interestData = InterestData.CREATOR.createFromParcel(parcel)
                return Interest(interestData)
            }
    
            override fun newArray(size: Int): Array<Interest?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * The parcel holds three strings in this order: question, positive answer, negative answer.
     */
    data class Poll (
        val question: String = "",
        val positiveAnswer: String = "",
        val negativeAnswer: String = ""
    ) : InteractiveElement(InteractionType.POLL, null) {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Poll> = PollCreator()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(question)
            parcel.writeString(positiveAnswer)
            parcel.writeString(negativeAnswer)
        }

        internal class PollCreator : Parcelable.Creator<Poll> {
            override fun createFromParcel(parcel: Parcel) : Poll {
                // The arguments are read positionally, so their order must match the order in
                // writeToParcel.
                return Poll(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Poll?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Uses the same layout as Quiz without the answer list: the question string, then the
     * appearance flag and optional data.
     */
    data class Question (
        val question: String = "",
        private val appearance: InteractionOnVideoAppearanceParams? = null
    ) : InteractiveElement(InteractionType.QUESTION, appearance) {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Question> = QuestionCreator()
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(question)

            if (appearance == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                appearance.writeToParcel(parcel, flags)
            }
        }

        internal class QuestionCreator : Parcelable.Creator<Question> {
            override fun createFromParcel(parcel: Parcel) : Question {
                val text = parcel.readString()!!

                // This mirrors the flag written in writeToParcel: 0 means no appearance data
                // follows.
                val appearance = if (parcel.readInt() == 0) {
                    null
                } else {
                    kotlinx.parcelize.parcelableCreator<InteractionOnVideoAppearanceParams>().createFromParcel(parcel)
                }

                return Question(
                    text,
                    appearance
                )
            }

            override fun newArray(size: Int): Array<Question?> {
                return arrayOfNulls(size)
            }
        }

    }

}
