/*
 * Tests the phrase update service against a local PhraseUpdateServer that serves zips from a
 * temporary folder. Before each test, the server starts on a free port, external storage is marked
 * as mounted, and the update URL preference is pointed at the server. Each runUpdate call creates
 * the service and waits for its update thread to finish. The tests then check what was unpacked to
 * external storage and which preferences were written: the installed version, the update flag and
 * the last-update time. They also check that XMLParser keeps a URL whole when the text contains an
 * entity.
 */
package com.ls.utalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import com.ls.utalk.resources.PropertyListReaderTest;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.update.UpdateService;
import com.ls.utalk.update.XMLParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import updateserver.PhraseUpdateServer;

public class UpdateServiceTest extends AppTestBase {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    private PhraseUpdateServer server;
    private SharedPreferences settings;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and url() reports the port that was actually
        // bound.
        server = PhraseUpdateServer.start(served.getRoot(), 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferencesService.instance(app);
        settings = app.getSharedPreferences(PreferencesService.PREFERENCE_FILE, 0);
        // commit() writes the preference synchronously, so the service created later reads the
        // server's URL.
        settings.edit().putString("preferences.update.url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newerPhrasesAreDownloadedAndUnpackedOncePerDay() throws Exception {
        // Version 8 is newer than the installed one, so it is expected to be downloaded and
        // unpacked under uTalk/Phrases-8.
        zip(8);
        runUpdate();
        File unpacked = new File(Environment.getExternalStorageDirectory(), "uTalk/Phrases-8/phrases/Sources.plist");
        assertEquals("<plist>8</plist>", new String(java.nio.file.Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "uTalk/Phrases-8/audio/nu/fnu1.mp3").isFile());
        assertEquals(8, settings.getInt(Constants.PREF_SOURCE_PHRASES_VERSION, 0));
        assertTrue(settings.getBoolean(Constants.PREF_SOURCE_PHRASES_VERSION_UPDATE, false));
        long updated = settings.getLong(Constants.PREF_SOURCE_PHRASES_LAST_UPDATE, 0);
        assertTrue(updated > 0);

        // A second run straight after the first, with a newer zip 9 on offer, changes nothing: the
        // version stays 8, the last-update time is unchanged and no Phrases-9 folder appears,
        // because the check runs at most once per day.
        zip(9);
        runUpdate();
        assertEquals(8, settings.getInt(Constants.PREF_SOURCE_PHRASES_VERSION, 0));
        assertEquals(updated, settings.getLong(Constants.PREF_SOURCE_PHRASES_LAST_UPDATE, 0));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "uTalk/Phrases-9").exists());
    }

    @Test
    public void nothingChangesWithoutANewerVersionOrServer() throws Exception {
        // Version 7 is no newer than the installed version, so nothing is unpacked and no zip is
        // kept under uTalk/update.
        zip(7);
        runUpdate();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "uTalk/Phrases-7").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "uTalk/update/Phrases-7.zip").exists());
        assertEquals(7, settings.getInt(Constants.PREF_SOURCE_PHRASES_VERSION, 0));
        // The default of -1 makes this assertion show that 0 is actually stored, not just that the
        // key is missing.
        assertEquals(0, settings.getLong(Constants.PREF_SOURCE_PHRASES_LAST_UPDATE, -1));

        zip(8);
        // With the server stopped the download cannot happen; the default of true in the next read
        // shows the update flag is stored as false.
        server.stop();
        runUpdate();
        assertEquals(7, settings.getInt(Constants.PREF_SOURCE_PHRASES_VERSION, 0));
        assertFalse(settings.getBoolean(Constants.PREF_SOURCE_PHRASES_VERSION_UPDATE, true));
    }

    @Test
    public void definitionValuesDeliveredInPiecesAreKeptWhole() throws Exception {
        XMLParser definition = new XMLParser();
        // A SAX parser may split character data at the &amp; entity into several characters()
        // calls, so the expected URL proves the parser joins the pieces.
        PropertyListReaderTest.parse(definition, "<plist><dict><key>latestSourcePhrasesVersion</key><integer>9</integer>"
                + "<key>latestSourcePhrasesURLString</key><string>http://updates.example/get?file=Phrases-9.zip&amp;lang=ru</string></dict></plist>");
        assertEquals("http://updates.example/get?file=Phrases-9.zip&lang=ru", definition.getResult().getPhrasesUrlString());
    }

    private void runUpdate() throws InterruptedException {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // threadUpdate is a private field read by reflection; creating the service starts this
        // thread. The join is capped at 20 seconds, and the check that follows turns a hang into a
        // test failure.
        Thread update = ReflectionHelpers.getField(service, "threadUpdate");
        update.join(20000);
        assertFalse(update.isAlive());
    }

    private void zip(int version) throws IOException {
        // Writes Phrases-<version>.zip into the served folder; each putNextEntry closes the
        // previous entry. write(int) stores only the low 8 bits, so the mp3 is one byte equal to
        // the version.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(served.getRoot(), "Phrases-" + version + ".zip")))) {
            out.putNextEntry(new ZipEntry("phrases/"));
            out.putNextEntry(new ZipEntry("phrases/Sources.plist"));
            out.write(("<plist>" + version + "</plist>").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("audio/nu/fnu1.mp3"));
            out.write(version);
        }
    }
}
