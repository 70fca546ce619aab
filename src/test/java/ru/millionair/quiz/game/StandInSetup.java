package ru.millionair.quiz.game;

import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.MoPubRewardedVideos;

import gameserver.StandInGameServer;

import java.util.Collections;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in game server and points the app's server address and settings URL at it. As a
 * test rule it also resets the stand-ins' static switches first, and stops the server after the test.
 */
public final class StandInSetup extends ExternalResource {

    public StandInGameServer server;

    public static StandInGameServer startServer() {
        StandInGameServer server = StandInGameServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SettingsHandler_serverIP", server.baseUrl())
                .putString("SettingsFetcher_settingsUrl", server.settingsUrl()).commit();
        return server;
    }

    /** The stand-ins' switches outlive a test: videos fill and complete, no campaign is published. */
    public static void resetSwitches() {
        MoPubRewardedVideos.loadFills = true;
        MoPubRewardedVideos.videoCompletes = true;
        FirebaseRemoteConfig.publish(Collections.emptyMap());
    }

    @Override
    protected void before() {
        resetSwitches();
        server = startServer();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
