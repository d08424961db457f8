// Stand-in for Realm's RealmList (an in-memory object store): a plain list, both stored and unmanaged.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }
}
