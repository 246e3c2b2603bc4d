// Stand-in for Firebase (com.google.firebase:firebase-common-ktx), which Maven Central does not
// serve: the entry object that the database extension hangs on.
package com.google.firebase.ktx

object Firebase
