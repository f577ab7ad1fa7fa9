// Stand-in for the maker's audio library (not available): reads the music in MediaStore.
package com.vellenia.audiolibrary.mediaplayer.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.vellenia.audiolibrary.mediaplayer.model.Music;

import java.util.ArrayList;

public class MusicLoader {

    private MusicLoader() {
    }

    /** Every MediaStore audio row marked as music; an empty list (never null) when there is none. */
    public static ArrayList<Music> loadMusic(Context context) {
        ArrayList<Music> list = new ArrayList<>();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION
        };
        Cursor cursor = context.getContentResolver().query(base, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        if (cursor == null) {
            return list;
        }
        try {
            int idCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int titleCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int artistCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int durationCol = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idCol);
                list.add(new Music(cursor.getString(titleCol), cursor.getString(artistCol),
                        String.valueOf(cursor.getLong(durationCol)),
                        ContentUris.withAppendedId(base, id)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
