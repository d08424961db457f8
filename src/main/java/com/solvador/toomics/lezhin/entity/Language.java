/*
 * A language code and name. Its sources go into a list that starts empty.
 */
package com.solvador.toomics.lezhin.entity;

import java.util.ArrayList;
import java.util.List;

public class Language {
    private String code;
    private String name;
    /**
     * getSources returns this list itself, so callers add sources to it directly.
     */
    private List<Source> sources = new ArrayList<>();

    public Language(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<Source> getSources() {
        return sources;
    }
}
