// Stand-in for Realm's io.realm.RealmObject: written from this app's calls; the base of the stored models.
package io.realm;

public abstract class RealmObject {
}
