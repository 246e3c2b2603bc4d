// Stand-in for Firebase's Realtime Database (com.google.firebase:firebase-database-ktx), which
// Maven Central does not serve. It opens no connection.
package com.google.firebase.database.ktx

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

fun Firebase.database(url: String): FirebaseDatabase = FirebaseDatabase(url)
