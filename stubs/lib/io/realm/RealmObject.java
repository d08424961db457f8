// Stand-in for Realm's RealmObject (an in-memory object store): the base class of stored entities.
package io.realm;

/**
 * Has no methods here, unlike Realm's RealmObject, which offers isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
