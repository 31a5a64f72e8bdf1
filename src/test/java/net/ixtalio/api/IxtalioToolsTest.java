/*
 * Robolectric tests of the static IxtalioTools helpers: saving and loading private app files,
 * reading and writing external storage depending on its mount state, and reading the device id.
 * Results are checked through the plain platform APIs, such as the files directory and the
 * external storage root, as well as through the helpers themselves.
 */
package net.ixtalio.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxtalioToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void privateFilesAreReplacedOnSaveAndNullDataWritesNothing() throws Exception {
        // The second save replaces the file, so loading gives {4}, not {1, 2, 3, 4}.
        IxtalioTools.saveByteArrayToFile(app, "data", new byte[] { 1, 2, 3 });
        IxtalioTools.saveByteArrayToFile(app, "data", new byte[] { 4 });
        assertArrayEquals(new byte[] { 4 }, IxtalioTools.loadByteArrayFromFile(app, "data"));

        // A null array throws, yet no "none" file is left behind, so loading it then fails with
        // FileNotFoundException.
        assertThrows(NullPointerException.class,
                () -> IxtalioTools.saveByteArrayToFile(app, "none", null));
        assertFalse(new File(app.getFilesDir(), "none").exists());
        assertThrows(FileNotFoundException.class,
                () -> IxtalioTools.loadByteArrayFromFile(app, "none"));
    }

    @Test
    public void externalFilesAreWrittenOnlyWhenMountedAndReadWhenReadOnly() throws Exception {
        // When storage is mounted, the file is written at the external root, and listing ""
        // returns just that name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IxtalioTools.saveByteArrayToExternalFile("level.dat", new byte[] { 7, 8 });
        assertArrayEquals(new String[] { "level.dat" }, IxtalioTools.getExternalStorageFileList(""));

        // Read-only storage still allows reading, but a save is skipped and the listing returns
        // null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertArrayEquals(new byte[] { 7, 8 }, IxtalioTools.loadByteArrayFromExternalFile("level.dat"));
        IxtalioTools.saveByteArrayToExternalFile("level.dat", new byte[] { 9 });
        assertNull(IxtalioTools.getExternalStorageFileList(""));

        // When storage is unmounted, loading returns null and the save writes nothing, so the root
        // still holds only level.dat with its two original bytes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(IxtalioTools.loadByteArrayFromExternalFile("level.dat"));
        IxtalioTools.saveByteArrayToExternalFile("other.dat", new byte[] { 9 });
        File root = Environment.getExternalStorageDirectory();
        assertArrayEquals(new String[] { "level.dat" }, root.list());
        assertEquals(2, new File(root, "level.dat").length());
    }

    @Test
    public void imeiIsTheDeviceIdOrEmptyWithoutPermission() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The id is set while permission is denied, so getIMEI returns "" instead of the id until
        // permission is granted.
        shadowOf(phone).setDeviceId("490154203237518");
        shadowOf(phone).setReadPhoneStatePermission(false);
        assertEquals("", IxtalioTools.getIMEI(app));
        shadowOf(phone).setReadPhoneStatePermission(true);
        assertEquals("490154203237518", IxtalioTools.getIMEI(app));
    }
}
