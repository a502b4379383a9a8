/*
 * Checks under Robolectric how StorageUtils and the settings bridge keep data in preferences. A
 * settings call from the page stores the token and turns off the auto-upload flag. Added records
 * are listed newest first under the KeyList key and can be reordered or removed. Empty or
 * unparseable JSON yields no model. Each test reads KeyList back through SpUtil to see the order
 * the storage calls left behind.
 */
package com.lorvatix.beidou.exsun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvatix.beidou.exsun.base.BaseApplication;
import com.lorvatix.beidou.exsun.config.GlobUrls;
import com.lorvatix.beidou.exsun.models.UploadPictureModel;
import com.lorvatix.beidou.exsun.utils.JSAndAndroidUtils;
import com.lorvatix.beidou.exsun.utils.PreferenceUtils;
import com.lorvatix.beidou.exsun.utils.SpUtil;
import com.lorvatix.beidou.exsun.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Reads the ordered record keys back from preferences; null means the list has never been
     * written.
     */
    private static List<String> keyList() {
        return SpUtil.getList(BaseApplication.getAppContext(), "KeyList");
    }

    @Test
    public void pageSettingsKeepTheTokenAndTheAutoUploadFlag() {
        // The auto-upload flag is expected to be true before any settings arrive, so the later
        // false proves the JSON value took effect.
        assertTrue(StorageUtils.getIsUpload());
        // One call is expected to reach three places: the stored setting, the static
        // GlobUrls.TOKEN_CHANGE field and the upload flag.
        new JSAndAndroidUtils().getSettingInfos("$settings", "{\"token\":\"t1\",\"autoUpload\":false}");
        assertEquals("t1", PreferenceUtils.getInstance().getSettingStr("token", ""));
        assertEquals("t1", GlobUrls.TOKEN_CHANGE);
        assertFalse(StorageUtils.getIsUpload());
    }

    @Test
    public void recordsAreKeptNewestFirst() {
        // No KeyList exists before the first add, so the reader gives null rather than an empty
        // list.
        assertNull(keyList());
        StorageUtils.add("k1", "{\"vehicleNo\":\"A1\"}", "");
        StorageUtils.add("k2", "{\"vehicleNo\":\"A2\"}", "");
        // Each add puts its key at the front, so after k1 then k2 the list reads [k2, k1] and
        // index 0 is the newest record.
        assertEquals(Arrays.asList("k2", "k1"), keyList());
        assertEquals("A2", StorageUtils.getUploadPictureModel(0).getVehicleNo());
        assertEquals("A1", StorageUtils.getUploadPictureModel(1).getVehicleNo());
        // out of range: the previous model
        assertEquals("A1", StorageUtils.getUploadPictureModel(2).getVehicleNo());

        // With two keys this turns [k2, k1] into [k1, k2].
        StorageUtils.abandonKey(keyList());
        assertEquals(Arrays.asList("k1", "k2"), keyList());

        // The assertions expect a key that is not first in the given list to stay, and the first
        // key, k1, to be removed.
        StorageUtils.delKeyValue(keyList(), "k2");
        assertEquals(Arrays.asList("k1", "k2"), keyList());
        StorageUtils.delKeyValue(keyList(), "k1");
        assertEquals(Arrays.asList("k2"), keyList());
        // A deleted key is expected to read back as an empty string, not null.
        assertEquals("", StorageUtils.searchValue("k1"));
    }

    @Test
    public void emptyOrUnparseableJsonGivesNoModel() {
        // getModel is expected to return null, not throw, for text that is not JSON and for an
        // empty string.
        assertNull(StorageUtils.getModel("not json", UploadPictureModel.class));
        assertNull(StorageUtils.getModel("", UploadPictureModel.class));
        StorageUtils.add("k", "");
        // A key added with empty JSON reads back as an empty string.
        assertEquals("", StorageUtils.searchValue("k"));
    }
}
