// Stand-in for Firebase's Realtime Database (com.google.firebase:firebase-database), which Maven
// Central does not serve. There is no database behind it: a listener is kept and never called,
// so no token ever arrives from it.
package com.google.firebase.database

class FirebaseDatabase internal constructor(val url: String) {
    val reference: DatabaseReference
        get() = DatabaseReference()
}

class DatabaseReference internal constructor() {
    private val listeners = mutableListOf<ValueEventListener>()

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        listeners += listener
        return listener
    }
}

class DataSnapshot internal constructor() {
    fun child(path: String): DataSnapshot = DataSnapshot()

    fun <T> getValue(valueType: Class<T>): T? = null
}

class DatabaseError internal constructor(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
