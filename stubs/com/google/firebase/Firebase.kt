// Stand-in for Firebase's entry object (com.google.firebase:firebase-common): the receiver of `Firebase.analytics`.
package com.google.firebase

object Firebase
