/*
 * Getter and setter pairs for a stored manga list entry: ids, rank, total, name, author, category
 * and alias lists, and a completion flag.
 */
package io.realm;

import com.solvador.toomics.lezhin.config.RealmLong;
import com.solvador.toomics.lezhin.config.RealmString;

public interface MangaRealmProxyInterface {
    /**
     * msid is a long here, whereas the detail interface declares it an int.
     */
    public long realmGet$msid();
    public void realmSet$msid(long value);
    public long realmGet$mid();
    public void realmSet$mid(long value);
    public String realmGet$oid();
    public void realmSet$oid(String value);
    public int realmGet$rank();
    public void realmSet$rank(int value);
    public int realmGet$total();
    public void realmSet$total(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$author();
    public void realmSet$author(String value);
    public RealmList<RealmLong> realmGet$categories();
    public void realmSet$categories(RealmList<RealmLong> value);
    /**
     * Aliases are held as RealmString wrappers, not plain strings.
     */
    public RealmList<RealmString> realmGet$alias();
    public void realmSet$alias(RealmList<RealmString> value);
    /**
     * completed is a boxed Boolean and can be null, unlike the primitive flag in the detail
     * interface.
     */
    public Boolean realmGet$completed();
    public void realmSet$completed(Boolean value);
}
