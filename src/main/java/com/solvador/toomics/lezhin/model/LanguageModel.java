/*
 * Builds the language list from the JVM's ISO 639 codes, with each name in the default locale. A
 * code without a known name is shown as the code itself.
 */
package com.solvador.toomics.lezhin.model;

import android.content.Context;

import com.solvador.toomics.lezhin.entity.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageModel {

    /**
     * Every ISO 639 language, named in the device's language, each with an empty source list.
     */
    public static List<Language> getAllLanguages(Context context) {
        List<Language> languages = new ArrayList<>();
        for (String code : Locale.getISOLanguages()) {
            languages.add(new Language(code, new Locale(code).getDisplayLanguage()));
        }
        return languages;
    }
}
