/*
 * Tests of app rules that need no screen flow. They cover config defaults and typed parsing,
 * review-date parsing, genre-limited keyword search, expiry of downloaded chapters under the pro
 * settings, row wrapping in FlowRadioGroup, and the billing helper's answer to an unrelated
 * result. Each test writes its setup straight into the models from ModelUtil and reads the outcome
 * back. The helpers names and cids reduce entity lists to plain values in their original order, so
 * the list comparisons also check order.
 */
package com.solvador.toomics.lezhin;

import android.view.View;
import android.widget.TextView;

import com.appmaster.mangatoonreader.util.DateUtil;
import com.google.gson.reflect.TypeToken;
import com.solvador.toomics.lezhin.entity.Chapter;
import com.solvador.toomics.lezhin.entity.ChapterStatus;
import com.solvador.toomics.lezhin.entity.Config;
import com.solvador.toomics.lezhin.entity.Manga;
import com.solvador.toomics.lezhin.entity.MangaDetail;
import com.solvador.toomics.lezhin.model.ConfigModel;
import com.solvador.toomics.lezhin.util.GsonUtil;
import com.solvador.toomics.lezhin.util.ModelUtil;
import com.solvador.toomics.lezhin.view.activity.BaseActivity;
import com.solvador.toomics.lezhin.view.layout.FlowRadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTestBase {

    @Test
    public void remoteConfigDefaultsFillOnlyMissingKeys() {
        ConfigModel configModel = ModelUtil.getConfigModel();
        // The saved value must survive initRemoteConfig, while the deleted key is filled with its
        // default.
        configModel.save(new Config("CONFIG_SIRI_BOT", "5"));
        configModel.deleteConfig("CONFIG_NATIVE_ADS_NUM_APPEAR");
        ((MangaApplication) RuntimeEnvironment.getApplication()).initRemoteConfig();
        assertEquals("5", config("CONFIG_SIRI_BOT"));
        // The restored default reads back as the integer 6.
        assertEquals(6, configModel.getIntegerConfig("CONFIG_NATIVE_ADS_NUM_APPEAR"));
    }

    @Test
    public void configValuesParseWithFallbacks() {
        ConfigModel configModel = ModelUtil.getConfigModel();
        configModel.save(new Config("CONFIG_X", "not a number"));
        // A stored value that is not a number reads as 0 instead of throwing.
        assertEquals(0, configModel.getIntegerConfig("CONFIG_X"));
        // A key that was never saved reads as false and as an empty string.
        assertFalse(configModel.getBooleanConfig("CONFIG_MISSING"));
        assertEquals("", configModel.getStringConfig("CONFIG_MISSING"));
        // This key is never saved here, yet it reads as a list of three ones.
        assertEquals(Arrays.asList(1, 1, 1), configModel.getListIntConfig("CONFIG_VIDEO_ADS_RATE_LIST"));
        // getDefaultData gives the three default manga ids in exactly this order.
        assertArrayEquals(new Long[]{7103L, 7101L, 7102L}, configModel.getDefaultData());
    }

    @Test
    public void reviewDateDecidesDevelopmentAndEmptyDateIsPast() {
        // A date far in the future is after now and a past one is not. The third line pins how an
        // empty string parses.
        assertTrue(DateUtil.stringToDate("2999-01-01").after(new Date()));
        assertFalse(DateUtil.stringToDate("2018-01-01").after(new Date()));
        assertFalse(DateUtil.stringToDate("").after(new Date()));
    }

    @Test
    public void searchWithGenresMatchesNameOrAuthorWithinTheGenres() {
        // The data holds three mangas: Sea in genre 1, Fox in genre 2 by the same author as Sea,
        // and Sky in genres 1 and 2 by another author.
        List<Manga> mangas = GsonUtil.getGson().fromJson("[{mid:1,name:'Sea',author:'Kim',categories:[1]},"
                + "{mid:2,name:'Fox',author:'Kim',categories:[2]},{mid:3,name:'Sky',author:'Bo',categories:[1,2]}]",
                new TypeToken<List<Manga>>() { }.getType());
        // All three are saved under source 9, which the searches below query.
        ModelUtil.getMangaModel().saveListManga(mangas, 9L);
        // CONFIG_CURRENT_GENRES is a comma-separated list. With CATEGORY_ALL_ID and 1, only genre
        // 1 still filters, as the next assertion shows.
        ModelUtil.getConfigModel().save(new Config("CONFIG_CURRENT_GENRES", "CATEGORY_ALL_ID,1"));
        // genre 1 and (name or author): Fox, of genre 2 by Kim, is left out
        assertEquals(Collections.singletonList("Sea"), names(ModelUtil.getMangaModel().getMangasBySourceAndKeyword(9, "kim", 0, 10, true)));
        // outside development: names of the default data only
        assertEquals(Collections.emptyList(), names(ModelUtil.getMangaModel().getMangasBySourceAndKeyword(9, "sea", 0, 10, false)));
    }

    @Test
    public void proKeepsExpiredDownloadsUnlessTheirRemovalIsSet() {
        // Manga 5 has a single chapter, 50. Chapter 51 gets a status below but is not in the
        // detail.
        MangaDetail detail = GsonUtil.getGson().fromJson("{mid:5,chapters:[{cid:50}]}", MangaDetail.class);
        ModelUtil.getMangaDetailModel().save(detail);
        // Chapter 50's download is eight days old while 51's is fresh, and only 50 comes back as
        // expired.
        ModelUtil.getChapterStatusModel().save(new ChapterStatus(50, 5, true, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
        ModelUtil.getChapterStatusModel().save(new ChapterStatus(51, 5, true, System.currentTimeMillis()));
        assertEquals(Collections.singletonList(50), cids(ModelUtil.getChapterStatusModel().getAllChapterDownloadedExpired()));
        // Once CONFIG_PRO_VERSION holds a value, expired downloads are no longer reported.
        ModelUtil.getConfigModel().save(new Config("CONFIG_PRO_VERSION", "order-1"));
        assertEquals(Collections.emptyList(), cids(ModelUtil.getChapterStatusModel().getAllChapterDownloadedExpired()));
        // With CONFIG_IS_REMOVE_DOWNLOAD_PRO set to true, the pro user's expired chapter is
        // reported again.
        ModelUtil.getConfigModel().save(new Config("CONFIG_IS_REMOVE_DOWNLOAD_PRO", "true"));
        assertEquals(Collections.singletonList(50), cids(ModelUtil.getChapterStatusModel().getAllChapterDownloadedExpired()));
    }

    @Test
    public void flowRadioGroupWrapsChildrenIntoRows() {
        FlowRadioGroup group = new FlowRadioGroup(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            TextView child = new TextView(RuntimeEnvironment.getApplication());
            child.setLayoutParams(new FlowRadioGroup.LayoutParams(10, 5));
            // Each child asks for 10 by 5 but has a minimum width of 40, so it measures 40 wide.
            child.setMinWidth(40);
            group.addView(child);
        }
        group.measure(View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
        // Child 1 starts at 50, which is 40 plus a gap of 10. A third child would start at 100 and
        // end at 140, past the 110 limit, so it wraps to left 0.
        assertEquals(50, group.getChildAt(1).getLeft());
        assertEquals(0, group.getChildAt(2).getLeft());
        // Rows lie one child height plus 5 apart, and two rows give the measured height.
        int rowHeight = group.getChildAt(0).getHeight() + 5;
        assertEquals(rowHeight, group.getChildAt(2).getTop());
        assertEquals(2 * rowHeight, group.getMeasuredHeight());
    }

    @Test
    public void resultsOfOtherRequestsPassBillingBy() {
        // Request code 1 with no data is not handled by the helper, so it returns false and the
        // caller keeps the result.
        assertFalse(BaseActivity.mHelper.handleActivityResult(1, 1, null));
    }

    private static List<String> names(List<Manga> mangas) {
        List<String> names = new ArrayList<>();
        for (Manga manga : mangas) {
            names.add(manga.getName());
        }
        return names;
    }

    private static List<Integer> cids(List<Chapter> chapters) {
        List<Integer> cids = new ArrayList<>();
        for (Chapter chapter : chapters) {
            cids.add(chapter.getCid());
        }
        return cids;
    }
}
