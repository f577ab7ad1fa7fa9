/*
 * Lists songs from a caller-supplied list of Music as one text row per song, numbered from one.
 * The list is held by reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.vellenia.mirageled.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellenia.audiolibrary.mediaplayer.model.Music;
import com.vellenia.mirageled.R;

import java.util.List;

public class MusicAdapter extends BaseAdapter
{
    private Context mContext;
    private List<Music> songs;
    private int resourceId;

    public MusicAdapter(Context context, List<Music> songs)
    {
        this.mContext = context;
        this.songs = songs;
    }

    @Override
    public int getCount()
    {
        return songs.size();
    }

    @Override
    public Object getItem(int i)
    {
        return songs.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        // Reuses the Holder stored in a recycled row's tag, so the text view lookup happens only
        // on inflation.
        Holder holder;
        final Music music = songs.get(i);

        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.music_item, viewGroup, false);
            holder.nameText = view.findViewById(R.id.songNameText);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }

        // Numbers rows from one: position 0 with the song name "Rain" shows "1:Rain".
        holder.nameText.setText((i+1) + ":" + music.getName());

        return view;
    }

    class Holder
    {
        TextView nameText;
    }
}
