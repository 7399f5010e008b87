/*
 * Checks AppUtil's helpers: parsing a fastjson object into UserInfo, formatting millisecond
 * durations and byte counts, the order of the language list, and telling JSON text from other
 * text.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.audio.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void parsesTheLoginUser() {
        // The keys map to differently named fields (uid to id, is_vip to isVip, avatar to
        // avatarUrl). The input has no auth key, and isAuth comes back false.
        UserInfo user = AppUtil.parseUserInfo(JSON.parseObject(
                "{\"uid\":7,\"points\":120,\"is_vip\":true,\"nickName\":\"Ann\",\"phone\":\"555\","
                        + "\"avatar\":\"/a.png\",\"sign\":\"hi\"}"));
        assertEquals(7, user.getId());
        assertEquals(120, user.points);
        assertTrue(user.isVip);
        assertFalse(user.isAuth);
        assertEquals("Ann", user.getNickname());
        assertEquals("555", user.phone);
        assertEquals("/a.png", user.avatarUrl);
        assertEquals("hi", user.sign);
    }

    @Test
    public void formatsDurationsAndSizes() {
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s. The 360000000 ms case is 100 h and shows
        // that hours are not limited to two digits.
        assertEquals("01:02:05", AppUtil.formatDuration(3725000));
        assertEquals("100:00:00", AppUtil.formatDuration(360000000L));
        // The short form drops the hours instead of adding them to the minutes: 62 min 5 s becomes
        // 02:05.
        assertEquals("02:05", AppUtil.formatShortDuration(3725000));
        // Zero gives a bare "0" with no unit. 1536 is 1.5 × 1024, so it shows as "1.5 KB", while
        // an exact 2 GiB drops the decimal.
        assertEquals("0", AppUtil.formatFileSize(0));
        assertEquals("512 B", AppUtil.formatFileSize(512));
        assertEquals("1.5 KB", AppUtil.formatFileSize(1536));
        assertEquals("2 GB", AppUtil.formatFileSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void simplifiedChineseIsMainlandChina() {
        // Simplified Chinese is the mainland's.
        assertEquals("zh-rCN", AppUtil.buildLanguageItems(RuntimeEnvironment.getApplication()).get(1).getCode());
    }

    @Test
    public void recognisesJson() {
        // An object or an array counts as JSON; whitespace alone and plain words do not.
        assertTrue(AppUtil.isJson("{\"a\":1}"));
        assertTrue(AppUtil.isJson("[1]"));
        assertFalse(AppUtil.isJson("  "));
        assertFalse(AppUtil.isJson("plain"));
    }
}
