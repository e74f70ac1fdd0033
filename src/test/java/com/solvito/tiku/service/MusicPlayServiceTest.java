/*
 * Drives MusicPlayService only through app-wide broadcasts. A PLAY intent carrying a new media
 * path makes it play, and it answers with a PLAY_STATE broadcast holding the state and the
 * duration. A PAUSE intent then stops playback. Robolectric's ShadowMediaPlayer supplies the
 * media, so no audio is fetched.
 */
package com.solvito.tiku.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The audio of a listening question: played on request, its length reported, paused on request. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

	@Test
	public void playsTheQuestionAudioReportsItsLengthAndPauses() {
		String url = "http://api.exam.example/audio/100101.mp3";
		// Registers a 42000 ms length for this URL; without it ShadowMediaPlayer does not know the
		// data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(42000, 0));
		Application app = RuntimeEnvironment.getApplication();
		final List<Intent> states = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				states.add(intent);
			}
		}, new IntentFilter("com.solvito.zhaobiao.tiku.action.PLAY_STATE"));
		// The service is created before PLAY is sent, because it must already be listening when
		// the broadcast arrives.
		MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();

		app.sendBroadcast(new Intent("com.solvito.zhaobiao.tiku.action.PLAY").putExtra("newmedia", true)
				.putExtra("newmediapath", url));
		// Broadcasts and player callbacks wait on the paused main looper until idle() runs them.
		shadowOf(Looper.getMainLooper()).idle();
		// player is a private field, so it is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(service, "player");
		assertTrue(player.isPlaying());
		// playState 1 stands for playing here, and playduration echoes the 42000 registered above.
		assertEquals(1, states.get(0).getIntExtra("playState", 0));
		assertEquals(42000, states.get(0).getIntExtra("playduration", 0));

		app.sendBroadcast(new Intent("com.solvito.zhaobiao.tiku.action.PAUSE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(player.isPlaying());
		service.onDestroy();
	}
}
