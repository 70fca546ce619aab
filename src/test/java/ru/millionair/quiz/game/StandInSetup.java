package ru.millionair.quiz.game;

import android.preference.PreferenceManager;

import gameserver.StandInGameServer;

import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in game server and points the app's server address and settings URL at it. */
public final class StandInSetup {

    public static StandInGameServer startServer() {
        StandInGameServer server = StandInGameServer.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SettingsHandler_serverIP", server.baseUrl())
                .putString("SettingsFetcher_settingsUrl", server.settingsUrl()).commit();
        return server;
    }
}
