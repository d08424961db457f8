/*
 * Getter and setter pairs for a stored manga detail record: identifiers, status flags, counts,
 * text fields, reading direction and layout flags, plus lists of category ids and chapters. Each
 * field has one realmGet$ and one realmSet$ method of matching type.
 */
package io.realm;

import com.solvador.toomics.lezhin.config.RealmLong;
import com.solvador.toomics.lezhin.entity.Chapter;

public interface MangaDetailRealmProxyInterface {
    public int realmGet$cid();
    public void realmSet$cid(int value);
    public boolean realmGet$completed();
    public void realmSet$completed(boolean value);
    public boolean realmGet$removed();
    public void realmSet$removed(boolean value);
    /**
     * mid is a long, while msid below is an int.
     */
    public long realmGet$mid();
    public void realmSet$mid(long value);
    public String realmGet$oid();
    public void realmSet$oid(String value);
    public long realmGet$lastUpdate();
    public void realmSet$lastUpdate(long value);
    public int realmGet$msid();
    public void realmSet$msid(int value);
    public int realmGet$rank();
    public void realmSet$rank(int value);
    public int realmGet$totalChapters();
    public void realmSet$totalChapters(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$author();
    public void realmSet$author(String value);
    /**
     * Category ids are held as RealmLong wrappers, not plain longs.
     */
    public RealmList<RealmLong> realmGet$categories();
    public void realmSet$categories(RealmList<RealmLong> value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public int realmGet$direction();
    public void realmSet$direction(int value);
    /**
     * isVerticalReading and isWebtoon are boxed Booleans and can be null, unlike the primitive
     * completed and removed.
     */
    public Boolean realmGet$isVerticalReading();
    public void realmSet$isVerticalReading(Boolean value);
    public RealmList<Chapter> realmGet$chapters();
    public void realmSet$chapters(RealmList<Chapter> value);
    public Boolean realmGet$isWebtoon();
    public void realmSet$isWebtoon(Boolean value);
}
