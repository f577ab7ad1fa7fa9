package com.vellenia.mirageled;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellenia.mirageled.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startOpensMainWhoseTabsEachShowTheirFragment() {
        MainActivity main = PhoneStart.launch();
        assertTrue(main.findViewById(R.id.superCircleView).isShown());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_mode);
        PhoneStart.idle();
        assertTrue(main.findViewById(R.id.lightModeListView).isShown());
        assertFalse(main.findViewById(R.id.superCircleView).isShown());
        navigation.setSelectedItemId(R.id.navigation_music);
        PhoneStart.idle();
        assertTrue(main.findViewById(R.id.music_list).isShown());
        assertFalse(main.findViewById(R.id.lightModeListView).isShown());
        navigation.setSelectedItemId(R.id.navigation_colors);
        PhoneStart.idle();
        assertTrue(main.findViewById(R.id.superCircleView).isShown());
        assertNotNull(main.findViewById(R.id.brightness_seek_bar));
    }
}
