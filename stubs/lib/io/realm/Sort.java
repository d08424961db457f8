// Stand-in for Realm's Sort (an in-memory object store): the order of sorted query results.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
