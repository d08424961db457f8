/*
 * Looks up Source rows in Realm, returning detached copies, and picks the source the app currently
 * uses.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Source;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.util.ValidatorUtil;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class SourceModel extends BaseModel<Source> {
    public SourceModel(Context context) {
        super(Source.class, context);
    }

    public Source findOneByMsId(Integer msid) {
        Realm realm = getRealm();
        Source source = realm.where(Source.class).equalTo("msid", msid).findFirst();
        Source s = source == null ? null : realm.copyFromRealm(source);
        realm.close();
        return s;
    }

    /**
     * Case-insensitive substring match on the name; when nothing matches, the result is an empty
     * list.
     */
    public List<Source> findByName(String _name) {
        Realm realm = getRealm();
        RealmResults<Source> sources = realm.where(Source.class).contains("name", _name, Case.INSENSITIVE).findAll();
        List<Source> sourceList = realm.copyFromRealm(sources);
        realm.close();
        return sourceList;
    }


    /**
     * When validBoolean accepts isDevelopment, the source id comes from the CONFIG_CURRENT_SOURCE
     * config value; otherwise it is fixed at 71. When no row matches, an unsaved Source carrying
     * only msid 71 is returned, so this method never returns null.
     */
    public Source getCurrentSource(boolean isDevelopment) {
        Source source = findOneByMsId(Integer.parseInt(ValidatorUtil.validBoolean(isDevelopment)
                ? ModelUtil.getConfigModel().findOne("CONFIG_CURRENT_SOURCE").getValue()
                : "71"));
        if (source == null) {
            source = new Source();
            source.setMsid(71);
        }
        return source;
    }
}
