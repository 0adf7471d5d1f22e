/*
 * Subclasses Firebase's instance ID service without overriding anything, so only inherited
 * behavior runs.
 */
package com.ralravik.eclass.includes.pushservices.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

}
