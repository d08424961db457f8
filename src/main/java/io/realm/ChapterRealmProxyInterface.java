/*
 * Accessor pairs for a stored chapter's fields: ids, name, order, image list, update time and read
 * flag. Each is read through realmGet$ and written through realmSet$.
 */
package io.realm;

import com.solvador.toomics.lezhin.entity.ChapterImage;

public interface ChapterRealmProxyInterface {
    public int realmGet$cid();
    public void realmSet$cid(int value);
    public String realmGet$oid();
    public void realmSet$oid(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$order();
    public void realmSet$order(int value);
    public RealmList<ChapterImage> realmGet$chapterImages();
    public void realmSet$chapterImages(RealmList<ChapterImage> value);
    public long realmGet$updatedAt();
    public void realmSet$updatedAt(long value);
    /**
     * isRead is a boxed Boolean, so it can hold null as well as true and false.
     */
    public Boolean realmGet$isRead();
    public void realmSet$isRead(Boolean value);
}
