/*
 * Extends the Firebase instance ID service without overriding anything, so all behaviour is
 * inherited.
 */
package com.ixbelix.zajel.zajelmobnnu.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
}
