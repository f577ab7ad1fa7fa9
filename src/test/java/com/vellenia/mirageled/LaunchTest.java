/*
 * Robolectric tests of startup. One drives MainActivity's bottom navigation and checks that each
 * tab shows its own fragment's views and hides the previous tab's. The other runs StartActivity
 * without granted permissions and checks that it requests exactly its three permissions and still
 * opens MainActivity when all three are denied.
 */
package com.vellenia.mirageled;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vellenia.mirageled.activity.MainActivity;
import com.vellenia.mirageled.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import phone.PhoneStart;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void startOpensMainWhoseTabsEachShowTheirFragment() {
        MainActivity main = PhoneStart.launch();
        // isShown needs the view and every ancestor to be visible and attached, so it tells the
        // active tab's fragment apart from the others.
        assertTrue(main.findViewById(R.id.superCircleView).isShown());
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_mode);
        // Idling lets the fragment change, which runs through posted work, complete before the
        // views are checked.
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
        // The brightness bar is back in the hierarchy together with the colours tab.
        assertNotNull(main.findViewById(R.id.brightness_seek_bar));
    }

    @Test
    public void withoutPermissionsStartAsksForThemThenOpensMainWhateverTheAnswer() {
        // setup() runs through onCreate. Robolectric grants no runtime permissions by default, so
        // the request branch is taken.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        // Robolectric records requestPermissions as a started activity carrying the platform's
        // permission-request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(start).getNextStartedActivity().getAction());
        // All three permissions are denied (-1 is PERMISSION_DENIED), yet MainActivity is still
        // started and StartActivity finishes.
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
