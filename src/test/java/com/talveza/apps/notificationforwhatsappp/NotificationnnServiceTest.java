/*
 * Tests NotificationnnService by posting and removing StatusBarNotification objects built here and
 * checking what Robolectric records. It checks the spoken TextToSpeech text, the music stream
 * volume, the system wallpaper bitmap, the MediaPlayer source and state, and logged interstitial
 * ads. Before each test, the preferences get known volumes and two saved contacts: Ann enabled,
 * and Bob with messages off. Files written under WhatsApp/Media in external storage supply the
 * newest image or audio for the service to pick, and their pixel widths tell the images apart.
 */
package com.talveza.apps.notificationforwhatsappp;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper.SharedPreferencesHelperMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationnnServiceTest {
    /**
     * Full numbers with the country code 34; the saved contacts store them without the first two
     * digits, as in the form MainActivity saves.
     */
    private static final String ANN = "34600000001", BOB = "34600000002";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final File media = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media");
    private NotificationnnService service;
    /**
     * Timestamp counter, started from the service's stored notificationId so every notification
     * built afterwards is newer than any the service has seen.
     */
    private long when;

    @Before
    public void startService() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, READ_CONTACTS);
        String[][] prefs = {{"volume", "50"}, {"volume2", "80"}, {"MainBackgroundPath", ""},
                {"MainBackgroundPathActive", "false"}, {"adblock", "false"}, {"adsCount", "1"}};
        for (String[] pref : prefs) SharedPreferencesHelperMethods.INSTANCE.AddValue(app, pref[0], pref[1]);
        ContactModel ann = new ContactModel(), bob = new ContactModel();
        ann.setPhone(ANN.substring(2));
        bob.setPhone(BOB.substring(2));
        bob.setNotMessage(true);
        SharedPreferencesHelperMethods.INSTANCE.saveArrayList(Arrays.asList(ann, bob), app, MainActivity.sprefContactList);
        // Every media source reports a 1000 ms duration and no preparation delay, so the player
        // can start any file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.setupService(NotificationnnService.class);
        // Read after setupService, which must have stored notificationId; parseLong throws if the
        // value is missing.
        when = Long.parseLong(SharedPreferencesHelperMethods.INSTANCE.GetValue(app, "notificationId"));
    }

    private StatusBarNotification notification(String pkg, String number, String text) {
        Notification notification = new Notification();
        // Pre-increment makes each notification one millisecond newer than the last; the same
        // value is used as the post time.
        notification.when = ++when;
        notification.extras.putCharSequence("android.title", "Ann");
        notification.extras.putCharSequence("android.text", text);
        // The tag carries the sender's number with the WhatsApp user suffix.
        return new StatusBarNotification(pkg, pkg, 1, number + "@s.whatsapp.net", 0, 0, notification,
                Process.myUserHandle(), null, notification.when);
    }

    private StatusBarNotification post(String number, String text) {
        StatusBarNotification sbn = notification("com.whatsapp", number, text);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private int musicVolume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** Writes a size x size PNG, modified minutesAgo minutes before now (negative: ahead of now). */
    private File file(String path, int size, int minutesAgo) throws Exception {
        File file = new File(media, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // For example, minutesAgo 60 makes the file an hour old and -1 puts it a minute ahead,
        // newer than anything else. The folder gets the same time, so comparing folders by age
        // also sees it as newest.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000L);
        file.getParentFile().setLastModified(file.lastModified());
        return file;
    }

    private int wallpaperSize() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth();
    }

    private MediaPlayer player() {
        // Reads the service's private player field by name.
        return ReflectionHelpers.getField(service, "mPlayer");
    }

    private void assertPlaying(File file) {
        // The expected source is built from the file's absolute path parsed as a URI.
        assertEquals(DataSource.toDataSource(app, Uri.parse(file.getAbsolutePath())), shadowOf(player()).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
    }

    @Test
    public void textIsSpokenWholeAtTheSpeechVolume() {
        post(ANN, "Hi there, see you");
        assertEquals("Hi there, see you", spoken());
        // Speech uses volume2, 80 percent of the stream maximum with integer division; a maximum
        // of 15 gives 12.
        assertEquals(80 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, musicVolume());
    }

    @Test
    public void onlyNewTaggedWhatsAppNotificationsFromEnabledContactsAreActedOn() {
        // Built before "newer", so its time is lower and posting it later is ignored as old. The
        // other package, the null tag and Bob with messages off are ignored too, so the last
        // spoken text stays "newer".
        StatusBarNotification old = notification("com.whatsapp", ANN, "old");
        post(ANN, "newer");
        service.onNotificationPosted(old);
        service.onNotificationPosted(notification("com.example.chat", ANN, "other app"));
        StatusBarNotification untagged = notification("com.whatsapp", ANN, "untagged");
        ReflectionHelpers.setField(untagged, "tag", null);
        service.onNotificationPosted(untagged);
        post(BOB, "switched off");
        assertEquals("newer", spoken());

        ContactModel shortNumber = new ContactModel();
        shortNumber.setPhone("1234567");
        // A saved seven-digit number still matches when the tag holds the same seven digits.
        SharedPreferencesHelperMethods.INSTANCE.saveArrayList(Arrays.asList(shortNumber), app, MainActivity.sprefContactList);
        post("1234567", "short number");
        assertEquals("short number", spoken());

        // Without contacts permission nothing is spoken, so the previous text remains.
        shadowOf(app).denyPermissions(READ_CONTACTS);
        post("1234567", "no permission");
        assertEquals("short number", spoken());

        // Below Android 6 the permissions are granted at install.
        int sdk = Build.VERSION.SDK_INT;
        // Runs one post at SDK level 22, where the runtime permission check does not apply;
        // finally restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            post("1234567", "older device");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("older device", spoken());
    }

    @Test
    public void imageBecomesTheWallpaperUntilTheNotificationGoes() throws Exception {
        // old.png is 2 pixels wide and an hour old; new.png is 4 pixels wide and a minute ahead,
        // so a width of 4 shows the newest was used.
        file("WhatsApp Images/old.png", 2, 60);
        file("WhatsApp Images/new.png", 4, -1);
        Uri mainUri = Uri.parse("content://media/external/images/media/7");
        SharedPreferencesHelperMethods.INSTANCE.AddValue(app, "MainBackgroundPath", mainUri.toString());
        SharedPreferencesHelperMethods.INSTANCE.AddValue(app, "MainBackgroundPathActive", "true");

        StatusBarNotification sbn = post(ANN, "\uD83D\uDCF7 Photo");
        assertEquals(4, wallpaperSize());
        service.onNotificationRemoved(sbn);
        // With a main background active, removing the notification sets the image at the stored
        // URI back as wallpaper.
        assertEquals(MediaStore.Images.Media.getBitmap(app.getContentResolver(), mainUri).getWidth(), wallpaperSize());

        // With it inactive, removal leaves the 6-pixel image in place, and the stored main path
        // ends up empty.
        SharedPreferencesHelperMethods.INSTANCE.AddValue(app, "MainBackgroundPathActive", "false");
        file("WhatsApp Images/newest.png", 6, -2);
        service.onNotificationRemoved(post(ANN, "\uD83D\uDCF7 Photo"));
        assertEquals(6, wallpaperSize());
        assertEquals("", SharedPreferencesHelperMethods.INSTANCE.GetValue(app, "MainBackgroundPath"));
    }

    @Test
    public void imageStillBeingSavedIsWaitedFor() throws Exception {
        file("WhatsApp Images/old.png", 2, 60);
        post(ANN, "\uD83D\uDCF7 Photo");
        // Written outside the folder and renamed in only after the post; the one-second sleep
        // gives the service time to notice the new file and use it.
        File saved = file("new.png", 4, -1);
        saved.renameTo(new File(media, "WhatsApp Images/new.png"));
        Thread.sleep(1000);
        assertEquals(4, wallpaperSize());
    }

    @Test
    public void audioPlaysTheNewestFileAtTheMediaVolumeUntilRemoved() throws Exception {
        file("WhatsApp Audio/old.mp3", 1, 60);
        File newest = file("WhatsApp Audio/new.mp3", 1, -1);
        // Berlin's time prints as "CET", a zone that Date.parse does not know.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        StatusBarNotification sbn;
        try {
            sbn = post(ANN, "\uD83C\uDFB5 Audio");
        } finally {
            TimeZone.setDefault(zone);
        }
        assertPlaying(newest);
        // Audio playback uses the first volume, 50 percent of the maximum.
        assertEquals(50 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, musicVolume());

        service.onNotificationRemoved(sbn);
        // Removing the notification returns the player to IDLE.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
    }

    @Test
    public void voiceNotePlaysTheNewestFileOfTheNewestFolder() throws Exception {
        // Each folder takes the time of its last written file, so 202651 ends a minute ahead and
        // 202650 thirty minutes back. The file newer than old.opus but in the older folder is
        // therefore not chosen.
        file("WhatsApp Voice Notes/202650/newer-in-old-folder.opus", 1, 30);
        file("WhatsApp Voice Notes/202651/old.opus", 1, 60);
        File newest = file("WhatsApp Voice Notes/202651/new.opus", 1, -1);
        post(ANN, "\uD83C\uDFA4 Voice message");
        assertPlaying(newest);
    }

    @Test
    public void anInterstitialShowsOnceEveryTwentyFiveRemovals() {
        // After removal n the number of logged ads is n/25 in integer division: 0 up to 24, 1 from
        // 25 to 49, 2 at 50.
        for (int removal = 1; removal <= 50; removal++) {
            service.onNotificationRemoved(notification("com.whatsapp", ANN, "read"));
            assertEquals(removal / 25, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
        // Removals alone never start speech.
        assertNull(spoken());
    }
}
