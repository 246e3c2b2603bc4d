package kotlinx.android.synthetic.main.view_editor_search.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fenriro.sdk.R

// What the kotlin-android-extensions plugin would generate for layout/view_editor_search.xml (the plugin
// does not run with Kotlin 1.9): its views looked up by id from a View receiver.

val View.editorSearchTextView: EditText
    get() = findViewById(R.id.editorSearchTextView)

val View.editorSearchCancelButton: TextView
    get() = findViewById(R.id.editorSearchCancelButton)
