// Stand-in for Firebase's remote configuration client, whose package is not served here. The app
// only names this type (CompletionListener keeps a field of it) and calls none of its members.
package com.google.firebase.remoteconfig;

/**
 * This stub has no members, unlike Firebase's class, which fetches and reads remote values.
 */
public class FirebaseRemoteConfig {
}
