package de.bradelia.quiz.game.model;

/**
 * Deklaration der Antwortmöglichkeiten (4 Antwortvorschläge und "Unknown" für fehlende Angaben.
 * "Unknown" wird u.a. bei Anruf bei einem menschlichen Freund verwandt.
 */
public enum Answer {
    /**
     * Unknown is never one of the four options; getOptionText returns null for it.
     */
    A(1), B(2), C(3), D(4), Unknown(5);

    private final int value;

    Answer(int value) {
        this.value = value;
    }

}
