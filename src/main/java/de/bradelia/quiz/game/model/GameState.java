package de.bradelia.quiz.game.model;

/**
 * Kl.: Darstellung des Spielstandes
 */
public enum GameState {
    /**
     * Spiel läuft, aktuelle Frage wird angezeigt
     */
    RUNNING,
    /**
     * Spiel gewonnen
     */
    WON,
    /**
     * Spielende; Falsche oder keine Antwort gegeben
     */
    END
};
