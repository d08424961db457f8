/*
 * Static factory for the models. Each getter builds a new model around the stored application
 * context. The Realm models keep no state beyond their entity class and that context, and they
 * open Realm on every call, so a fresh instance can be used from any thread.
 */
package com.solvador.toomics.lezhin.util;

import android.content.Context;

import com.solvador.toomics.lezhin.model.CategoryModel;
import com.solvador.toomics.lezhin.model.ChapterImageModel;
import com.solvador.toomics.lezhin.model.ChapterModel;
import com.solvador.toomics.lezhin.model.ChapterStatusModel;
import com.solvador.toomics.lezhin.model.ConfigModel;
import com.solvador.toomics.lezhin.model.MangaDetailModel;
import com.solvador.toomics.lezhin.model.MangaModel;
import com.solvador.toomics.lezhin.model.MangaStatusModel;
import com.solvador.toomics.lezhin.model.SourceModel;

/**
 * Hands out the models; init is called with the application context when the app starts.
 */
public class ModelUtil {
    /**
     * Null until init runs. Models made before then get a null context, which ChapterImageModel
     * passes to its disk cache.
     */
    private static Context context;

    /**
     * Pass the application context: an activity stored in this static field would be kept alive
     * after it finishes.
     */
    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static ConfigModel getConfigModel() {
        return new ConfigModel(context);
    }

    public static SourceModel getSourceModel() {
        return new SourceModel(context);
    }

    public static MangaModel getMangaModel() {
        return new MangaModel(context);
    }

    public static MangaStatusModel getMangaStatusModel() {
        return new MangaStatusModel(context);
    }

    public static MangaDetailModel getMangaDetailModel() {
        return new MangaDetailModel(context);
    }

    public static ChapterModel getChapterModel() {
        return new ChapterModel(context);
    }

    public static ChapterStatusModel getChapterStatusModel() {
        return new ChapterStatusModel(context);
    }

    public static ChapterImageModel getChapterImageModel() {
        return new ChapterImageModel(context);
    }

    public static CategoryModel getCategoryModel() {
        return new CategoryModel(context);
    }
}
