// Stand-in for Realm's Case (an in-memory object store): whether string matching ignores case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
