/*
 * Listens for posted and removed notifications from WhatsApp packages and acts on each new one
 * according to stored preferences. A posted notification is filtered against a stored timestamp
 * mark and classified by its leading marker character. It is then passed to NotificationPosted,
 * which checks permissions and either speaks the text, plays the newest audio or voice note file,
 * or sets the newest image as wallpaper. When the media file is not yet on disk, a Timer polls the
 * folder for a while. A removed notification stops playback and speech, restores the saved
 * wallpaper if one was changed, and may show an interstitial ad. State shared across calls lives
 * in fields (player, speech engine, wallpaper flag) and in SharedPreferences keys.
 */
package com.talveza.apps.notificationforwhatsappp;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.talveza.apps.notificationforwhatsappp.PermissionHelper.Codes;
import com.talveza.apps.notificationforwhatsappp.PermissionHelper.PermissionHelperMethods;
import com.talveza.apps.notificationforwhatsappp.SharedPreferencesHelper.SharedPreferencesHelperMethods;
import com.talveza.apps.notificationforwhatsappp.Utility.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationnnService extends NotificationListenerService{
    Context context;
    TextToSpeech tts;
    MediaPlayer mPlayer;
    AudioManager audioManager ;
    /**
     * Set when setImage replaces the wallpaper and cleared at the end of stopActions, so the saved
     * background is restored only after a change.
     */
    boolean isChangeBackGround ;
    /**
     * Marker strings matched against the first space-separated word of a message; each is a
     * two-char surrogate pair, which is why the space is checked at index 2.
     */
    private static String char_Audio = "\uD83C\uDFB5" ,char_Gif = "\uD83D\uDC7E" , char_Image = "\uD83D\uDCF7", char_VoiceNote = "\uD83C\uDFA4", char_Location = "\uD83D\uDCCC",char_Contact = "\uD83D\uDC64",char_Video = "\uD83C\uDFA5",char_Document = "\uD83D\uDCC4";
    /**
     * Polling limits in milliseconds: a folder is rechecked every loopTime until rounds times
     * loopTime exceeds maxTime, so the check at rounds 22 (6600 ms, the 23rd run) cancels the
     * timer.
     */
    int maxTime = 6500 ,loopTime = 300;
    /**
     * Created only when ads are not blocked, so it stays null otherwise; stopActions touches it
     * only under the same adblock check.
     */
    private InterstitialAd mInterstitialAd;
    private static String myInterstitialId = "ca-app-pub-0000000000000000/0000000000";



    @Override
    public void onCreate() {
        super.onCreate();
        // Used by every preference read and write and by the speech engine, player and wallpaper
        // calls below.
        context = getApplicationContext() ;
        if(tts == null)
            tts = new TextToSpeech(context, ttsListener);
        audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);
        // Stores the start time as the notificationId mark, so only notifications whose when is
        // later than service start are handled.
        SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"notificationId", String.valueOf(System.currentTimeMillis()));

        // Ads are set up only when the adblock preference holds exactly the string false.
        if (SharedPreferencesHelper.SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"adblock").equals("false"))
        {
            MobileAds.initialize(context);
            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(myInterstitialId);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener()
            {
                @Override public void onAdLoaded() {   }
                @Override public void onAdOpened() {  }
                @Override public void onAdLeftApplication() { }
                // A shown ad is used up, so the next one is loaded as this one closes.
                @Override public void onAdClosed() {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
                // A failed load triggers a new request straight away.
                @Override public void onAdFailedToLoad(int i) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Frees the speech engine and player; mPlayer is nulled so no later call touches a
        // released player.
        if (tts != null)
            tts.shutdown();
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onRebind(intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        // Any removal from a package whose name contains com.whatsapp ends the current playback,
        // speech and wallpaper change.
        if (sbn.getPackageName().contains("com.whatsapp")){
            stopActions();
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The mark is the latest handled notification time in milliseconds, parsed from its stored
        // string on each post.
        long mainNotificationId = Long.valueOf(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"notificationId"));

        // Requires a WhatsApp package, a tag (used below as the contact key) and a post time after
        // the mark; updated or repeated notifications with an equal or older when are skipped.
        if (sbn.getPackageName().contains("com.whatsapp") && sbn.getTag() != null && sbn.getNotification().when > mainNotificationId){
            // Raises the mark before handling, so later copies of this notification are ignored.
            SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"notificationId", String.valueOf(sbn.getNotification().when));
            Bundle bundle = sbn.getNotification().extras;

            String extraContact;
            // Notifications lacking either text or title are dropped without action.
            if (bundle.getCharSequence("android.text") != null && bundle.getCharSequence("android.title") != null)
            {
                // The contact key is the tag text before "@", cut to its last 9 characters. For
                // example, "12345678901" becomes "345678901". A shorter part is kept whole.
                extraContact = sbn.getTag().split("@")[0];
                extraContact = extraContact.substring(Math.max(0, extraContact.length() - 9));
                String msg  = bundle.getCharSequence("android.text").toString();
                // The media timestamp is the time of handling, not the notification's when, so the
                // file check compares against this moment.
                Date notDate = Calendar.getInstance().getTime();

                // A message is treated as media only when a marker pair fills indexes 0 and 1 and
                // a space follows at index 2; otherwise the full text is spoken.
                if(!msg.isEmpty() && msg.length() > 2 && msg.charAt(2) == ' ')
                {
                    // The first word is the marker; markers other than image, audio and voice note
                    // fall through to speech with the whole message.
                    String currentChar = msg.split(" ")[0];

                    if(currentChar.equals(char_Image))
                    {
                        // The notification time is stored cut to whole seconds, so a file
                        // modified within that same second still counts as new enough.
                        SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"imgNotificationDate", String.valueOf(notDate.getTime() / 1000 * 1000));
                        NotificationPosted(extraContact,null,notTypeImage);
                    }
                    else  if(currentChar.equals(char_Audio))
                    {
                        // Audio and voice note stamps use the same whole-second cut as images,
                        // each under its own key.
                        SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"audioNotificationDate", String.valueOf(notDate.getTime() / 1000 * 1000));
                        NotificationPosted(extraContact,null,notTypeAudio);
                    }
                    else if(currentChar.equals(char_VoiceNote))
                    {
                        SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"voiceNotificationDate", String.valueOf(notDate.getTime() / 1000 * 1000));
                        NotificationPosted(extraContact,null,notTypeVoiceNote);
                    }

                    else
                        NotificationPosted(extraContact,msg, notTypeText);

                }
                else
                    NotificationPosted(extraContact,msg, notTypeText);

            }
        }
    }

    /**
     * Runs the action for one message type only if both storage and contacts permissions are
     * granted and checkUserPermission allows this contact and type. An unknown msgType does
     * nothing.
     */
    public void NotificationPosted(String extraContact, String extraText ,String msgType){
        boolean mixedPermission =  PermissionHelperMethods.INSTANCE.checkMultiplePermissionsNoneDialog(context,new String[] {Codes.INSTANCE.getREAD_EXTERNAL_STORAGE(),Codes.INSTANCE.getREAD_CONTACTS()});
            if(UtilityMethods.INSTANCE.checkUserPermission(extraContact,msgType,context) && mixedPermission)
            {
                // Media types ignore extraText, which is null for them; only the text type uses
                // it.
                if(msgType.equals(notTypeImage))
                    checkImageFolder();
                else if(msgType.equals(notTypeAudio))
                    checkAudioFolder();
                else if(msgType.equals(notTypeVoiceNote))
                    checkVoiceNotesFolder();
                else if(msgType.equals(notTypeText))
                    startSpeech(extraText);
            }

    }

    private void checkImageFolder(){
        // Images are read from this fixed folder under external storage.
        final String path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Images/";
        // Entry 0 of the returned list is taken as the candidate file to compare with the
        // notification time.
        List<File> dirFiles = UtilityMethods.INSTANCE.SordDes(path);
        // The count at first look lets the poller detect a file added later.
        final int filesCount = dirFiles.size();
        if(dirFiles.size() > 0 && dirFiles.get(0).isFile())
        {
            final String firstFile = dirFiles.get(0).getAbsolutePath();
            Date folderDate =new Date((dirFiles.get(0).lastModified()));
            // A false result means the top file is older than the notification time, so polling
            // starts for a new file.
            boolean flag = setImage(folderDate,firstFile);

            if(!flag)
            {
                // A one-element array lets the TimerTask change the round count, since captured
                // locals must be final.
                final int[] rounds = {0};
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        // Ends polling after about 6.6 s of misses, per maxTime and loopTime.
                        if(rounds[0] * loopTime > maxTime)
                            timer.cancel();

                        List<File> dirFiles = UtilityMethods.INSTANCE.SordDes(path);
                        // Only a list longer than at first look counts as new; the top file is
                        // then passed to setImage and polling ends.
                        if(dirFiles.size() > filesCount && dirFiles.get(0).isFile())
                        {

                            String firstFile = dirFiles.get(0).getAbsolutePath();
                            Date folderDate =new Date((dirFiles.get(0).lastModified()));
                            setImage(folderDate,firstFile);

                            timer.cancel();
                        }
                        else
                            rounds[0]++;
                    }
                },0,loopTime);

            }

        }

    }
    /**
     * Returns true when the file is at or after the stored image notification time, whether or not
     * the wallpaper changed; false sends the caller to polling.
     */
    private boolean setImage(Date folderDate ,String imgPath){
        Date notificationDate = new Date(Long.valueOf(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"imgNotificationDate")));
        if(folderDate.equals(notificationDate) || folderDate.after(notificationDate))
        {
            String lastSavedImgPath = SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"imgPath");
            // Skips a path equal to the last applied one, so the same file is not set twice in a
            // row.
            if (!imgPath.equals(lastSavedImgPath))
            {
                SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"imgPath", imgPath);
                WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
                try {
                    // Decodes the whole file at full size; any failure is logged to Crashlytics
                    // and leaves isChangeBackGround unchanged.
                    myWallpaperManager.setBitmap(BitmapFactory.decodeFile(imgPath));
                    isChangeBackGround = true;
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Same flow as checkImageFolder for the audio folder, handing the chosen file to setAudio.
     */
    private void checkAudioFolder(){
        final String path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Audio/";


        List<File> dirFiles = UtilityMethods.INSTANCE.SordDes(path);
        final int filesCount = dirFiles.size();
        if(dirFiles.size() > 0 && dirFiles.get(0).isFile())
        {
            final String  firstFile = dirFiles.get(0).getAbsolutePath();
            Date folderDate =new Date((dirFiles.get(0).lastModified()));
            boolean flag = setAudio(folderDate,firstFile);

            if((!flag) )
            {
                final int[] rounds = {0};
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    public void run()
                    {
                        if(rounds[0] * loopTime > maxTime)
                            timer.cancel();

                        List<File> dirFiles = UtilityMethods.INSTANCE.SordDes(path);
                        if(dirFiles.size() > filesCount && dirFiles.get(0).isFile())
                        {

                            String firstFile = dirFiles.get(0).getAbsolutePath();
                            Date folderDate =new Date((dirFiles.get(0).lastModified()));
                            setAudio(folderDate,firstFile);

                            timer.cancel();
                        }
                        else
                            rounds[0]++;
                    }
                },0,loopTime);

            }

        }
    }
    /**
     * Mirrors setImage with the audio keys, playing the file instead of changing the wallpaper.
     */
    private boolean setAudio(Date folderDate ,String audioPath){

        Date notificationDate = new Date(Long.valueOf(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"audioNotificationDate")));
        if(folderDate.equals(notificationDate) || folderDate.after(notificationDate))
        {
            String lastSavedAudioPath = SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"audioPath");
            if (!audioPath.equals(lastSavedAudioPath))
            {
                SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"audioPath", audioPath);
                setMediaPlayer( audioPath) ;
            }
            return true;
        }
        return  false ;
    }
    /**
     * Voice notes sit one folder deeper: entry 0 of the base list must be a folder, and that
     * folder's own entry 0 is the candidate file.
     */
    private void checkVoiceNotesFolder(){

        final String path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Voice Notes/";
        final List<File> folders = UtilityMethods.INSTANCE.SordDes(path);
        if(folders.size() > 0 && !folders.get(0).isFile())
        {
            List<File> folderFiles = UtilityMethods.INSTANCE.SordDes(folders.get(0).getAbsolutePath());
            final int filesCount = folderFiles.size();
            if(folderFiles.size() > 0 && folderFiles.get(0).isFile())
            {


                String firstFile = folderFiles.get(0).getAbsolutePath();
                Date folderDate =new Date((folderFiles.get(0).lastModified()));
                boolean flag = setVoice(folderDate,firstFile);

                if((!flag) )
                {
                    final int[] rounds = {0};
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            if(rounds[0] * loopTime > maxTime)
                                timer.cancel();

                            // Polls the same subfolder found on the first look.
                            List<File> folderFiles = UtilityMethods.INSTANCE.SordDes(folders.get(0).getAbsolutePath());
                            if(folderFiles.size() > filesCount && folderFiles.get(0).isFile())
                            {

                                String firstFile = folderFiles.get(0).getAbsolutePath();
                                Date folderDate =new Date((folderFiles.get(0).lastModified()));
                                setVoice(folderDate,firstFile);

                                timer.cancel();
                            }
                            else
                                rounds[0]++;
                        }
                    },0,loopTime);

                }
            }
        }


    }
    /**
     * Mirrors setAudio using the voice note keys.
     */
    private boolean setVoice(Date folderDate ,String voicePath){

        Date notificationDate = new Date(Long.valueOf(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"voiceNotificationDate")));
        if(folderDate.equals(notificationDate) || folderDate.after(notificationDate))
        {
            String lastSavedVoicePath = SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"voiceNotesPath");
            if (!voicePath.equals(lastSavedVoicePath))
            {
                SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"voiceNotesPath", voicePath);
                setMediaPlayer( voicePath) ;
            }
            return true;
        }
        return  false ;
    }

    /**
     * Stops a running utterance, recreates the engine if missing, sets the speech volume, then
     * speaks with QUEUE_FLUSH so any queued speech is dropped.
     */
    private void startSpeech(String txt){
        if(tts != null && tts.isSpeaking())
            tts.stop();
        if(tts == null)
            tts = new TextToSpeech(context, ttsListener);
        // Speech uses the volume2 preference, while media playback uses the volume preference.
        setVolume("volume2");
        tts.speak(txt, TextToSpeech.QUEUE_FLUSH, null);
    }
    /**
     * Stops and releases any earlier player before a new one is made.
     */
    private void setMediaPlayer(String nPath){
        setVolume("volume");
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
        }
        if (mPlayer != null)
            mPlayer.release();
        // MediaPlayer.create returns null when it cannot prepare the source; the branch below then
        // prepares it manually.
        mPlayer = MediaPlayer.create(context, Uri.parse(nPath));
        if(mPlayer != null)
            mPlayer.start();
        else
        {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mPlayer.setDataSource(nPath);
            } catch (IOException e) {
                Crashlytics.logException(e);
                return;
            }
            // Preparation runs asynchronously, so playback starts only in onPrepared.
            mPlayer.prepareAsync();

            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mPlayer = player;
                    mPlayer.start();
                }
            });
        }
    }

    private void setVolume(String key){

        // The stored value is a percentage of the music stream's maximum. For example, 50 with a
        // max of 15 gives 50*15/100 = 7 by integer division; zero or negative values are passed
        // through unscaled.
        int volume = Integer.valueOf(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,key));
        if(audioManager == null)
            audioManager=(AudioManager) getSystemService(AUDIO_SERVICE);

        if(audioManager != null)
        {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if(volume > 0)
                volume = volume * maxVolume / 100 ;
            // Flag 0 sets the music stream volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    /**
     * Sets the speech language once the engine is ready, falling back to US English when the
     * default locale lacks data or support.
     */
    TextToSpeech.OnInitListener ttsListener = new TextToSpeech.OnInitListener()
    {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {

                int result=tts.setLanguage(Locale.getDefault());
                if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.US);
                }
            } else
                Log.e("TTS", "Initilization Failed!");
        }
    };

    /**
     * Called on removal of a WhatsApp notification to undo the effects of the last handling.
     */
    private void stopActions(){
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.reset();
        }
        if(tts != null && tts.isSpeaking())
            tts.stop();

        // The wallpaper is restored only if an image was applied since the last stop.
        if(isChangeBackGround)
        {
            String oldPath = SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"MainBackgroundPath");
            // With an active, non-empty saved path the background is reloaded from that URI;
            // otherwise both background keys are reset to empty and false.
            if(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"MainBackgroundPathActive").equals("true")){
                if(!oldPath.equals("")){
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(context);
                    try {
                        myWallpaperManager.setBitmap(MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(oldPath)));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                else{
                    SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"MainBackgroundPath", "");
                    SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"MainBackgroundPathActive", "false");
                }
            }
            else {
                SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"MainBackgroundPath", "");
                SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"MainBackgroundPathActive", "false");
            }


        }

        // While ads are enabled, the ad counter is read, an ad may be shown, and the counter is
        // incremented on every removal.
        if(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"adblock").equals("false"))
        {
            int countAds = Integer.valueOf(SharedPreferencesHelperMethods.INSTANCE.GetValue(context,"adsCount"));
            // An interstitial is shown only when the counter is a multiple of 25 and an ad is
            // loaded. The counter advances on every removal, so an ad shows once every 25.
            if(countAds % 25 == 0)
            {
                if(mInterstitialAd.isLoaded())
                {
                    mInterstitialAd.show();
                }
            }
            countAds++;
            SharedPreferencesHelperMethods.INSTANCE.AddValue(context,"adsCount", String.valueOf(countAds));
        }

        // Cleared last, so the next removal restores the wallpaper only after another change.
        isChangeBackGround = false;
    }

    /**
     * Type tags passed from onNotificationPosted to NotificationPosted and compared there with
     * equals.
     */
    public static String notTypeText = "Msg_Text" , notTypeImage = "Msg_Image" ,notTypeAudio = "Msg_Sound",notTypeVoiceNote = "Msg_Voice";
    private static String[] otherList = {char_Location,char_Contact,char_Video,char_Document,char_Gif} ;

}
