// Host stand-in: the phone's music. install() puts three songs in the phone's media library (Robolectric's
// MediaStore), makes each song's data sources (its content Uri and its _data path) known to the shadow MediaPlayer
// with the song's length, and turns the music volume up, as on a phone with music on it. Used by the start
// (phone.PhoneStart) and the tests.
package phone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PhoneMusic {
    /** Title, artist and length in milliseconds of each song, in the library's order. */
    public static final String[][] SONGS = {
            {"Morning Light", "Anna Berg", "185000"},
            {"Blue River", "Tom Reed", "245000"},
            {"Night Drive", "Lea Stone", "200000"}};
    public static final int VOLUME = 10;

    public static void install() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        for (String[] song : SONGS) {
            int duration = Integer.parseInt(song[2]);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.TITLE, song[0]);
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, song[0] + ".mp3");
            values.put(MediaStore.Audio.Media.ARTIST, song[1]);
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            long id = ContentUris.parseId(resolver.insert(base, values));
            String path;
            try (Cursor cursor = resolver.query(ContentUris.withAppendedId(base, id),
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                path = cursor.getString(0);
            }
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ContentUris.withAppendedId(base, id)), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)), info);
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, VOLUME, 0);
    }
}
