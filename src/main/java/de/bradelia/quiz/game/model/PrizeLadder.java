/*
 * Builds a fixed ladder of sixteen prize stages, levels 0 to 15, and hands them out one at a time.
 * Each stage holds its level, a difficulty, a prize string formatted with the local currency
 * symbol, and a checkpoint stage. The inner stages read the outer ladder's resources and currency
 * symbol while they are built, so both must be set before any stage is created. nextStage moves a
 * single cursor through the list and stops at level 15.
 */
package de.bradelia.quiz.game.model;

import android.content.Context;
import android.content.res.Resources;

import data.Difficulty;

import java.util.ArrayList;
import java.util.List;

import ru.millionair.quiz.game.R;

/**
 *  Gewinnleiter des Quiz
 */
public class PrizeLadder {

    /**
     * Read once from resources and passed as the format argument to every stage's prize string.
     */
    private final String currencySymbol;
    /**
     * Stage n sits at index n, and both the checkpoint lookups and nextStage rely on that.
     */
    private final List<PrizeStage> stages = new ArrayList<>();
    private Context context;
    private Resources resources;
    /**
     * Index of the next stage to hand out; it goes from 0 up to 15 and never past it.
     */
    private int currentIndex;


    /**
     *  Erzeugt die Stufen 0 bis 15 mit Schwierigkeit und Gewinntext
     * @param context Contextinformation
     */
    public PrizeLadder(Context context) {
        this.context = context;
        resources = context.getResources();
        // Set before the stage loop, because each PrizeStage constructor reads resources and
        // currencySymbol from this outer instance.
        currencySymbol = resources.getString(R.string.local_currency_symbol);

        currentIndex = 0;
        // Stages must be added in ascending order: stage 6 calls stages.get(5) while it is being
        // built, so stage 5 must already be in the list, or the call throws
        // IndexOutOfBoundsException.
        for (int i = 0; i <= 15; i++) {
            stages.add(new PrizeStage(i));
        }
    }
    /**
     * Liefert die naechste Stufe; nach dem Ende bleibt es bei Stufe 15
     * @return naechste Stufe
     */
    public PrizeStage nextStage() {
        // Post-increment returns the stage at the cursor and then advances. Trace: the first call
        // returns level 0 and moves the cursor to 1; the fifteenth call returns level 14 and
        // leaves the cursor at 15; every later call returns level 15 and does not move it.
        if (currentIndex < 15) {
            return stages.get(currentIndex++);
        }
        return stages.get(15);
    }
    /**
     *  Eine Stufe der Gewinnleiter mit Sicherheitsstufe, Schwierigkeit und Gewinntext
     */
    public class PrizeStage {
        /**
         * Stage to fall back to after a wrong answer. Levels 0, 5 and 10 point to themselves, 1 to
         * 4 point to 0, 6 to 9 point to 5, 11 to 14 point to 10, and level 15 has null.
         */
        private final int level;
        private final PrizeStage checkpoint;
        private final Difficulty difficulty;
        private final String prizeText;

        /**
         * Each branch sets all three final fields. Difficulty rises from DIFFICULTY_1 for levels 0
         * to 2, to 2 for 3 to 5, 3 for 6 to 8, 4 for 9 to 11, 5 for 12 and 13, and 6 for 14. Level
         * 15 gets no difficulty.
         */
        private PrizeStage(int level) {
            this.level = level;
            switch (level) {
                case 0:
                    this.checkpoint = this;
                    difficulty = Difficulty.DIFFICULTY_1;
                    prizeText = resources.getString(R.string.prize_at_stage00, currencySymbol);
                    break;
                case 1:
                    this.checkpoint = stages.get(0);
                    difficulty = Difficulty.DIFFICULTY_1;
                    prizeText = resources.getString(R.string.prize_at_stage01, currencySymbol);
                    break;
                case 2:
                    this.checkpoint = stages.get(0);
                    difficulty = Difficulty.DIFFICULTY_1;
                    prizeText = resources.getString(R.string.prize_at_stage02, currencySymbol);
                    break;
                case 3:
                    this.checkpoint = stages.get(0);
                    difficulty = Difficulty.DIFFICULTY_2;
                    prizeText = resources.getString(R.string.prize_at_stage03, currencySymbol);
                    break;
                case 4:
                    this.checkpoint = stages.get(0);
                    difficulty = Difficulty.DIFFICULTY_2;
                    prizeText = resources.getString(R.string.prize_at_stage04, currencySymbol);
                    break;
                case 5:
                    this.checkpoint = this;
                    difficulty = Difficulty.DIFFICULTY_2;
                    prizeText = resources.getString(R.string.prize_at_stage05, currencySymbol);
                    break;
                case 6:
                    this.checkpoint = stages.get(5);
                    difficulty = Difficulty.DIFFICULTY_3;
                    prizeText = resources.getString(R.string.prize_at_stage06, currencySymbol);
                    break;
                case 7:
                    this.checkpoint = stages.get(5);
                    difficulty = Difficulty.DIFFICULTY_3;
                    prizeText = resources.getString(R.string.prize_at_stage07, currencySymbol);
                    break;
                case 8:
                    this.checkpoint = stages.get(5);
                    difficulty = Difficulty.DIFFICULTY_3;
                    prizeText = resources.getString(R.string.prize_at_stage08, currencySymbol);
                    break;
                case 9:
                    this.checkpoint = stages.get(5);
                    difficulty = Difficulty.DIFFICULTY_4;
                    prizeText = resources.getString(R.string.prize_at_stage09, currencySymbol);
                    break;
                case 10:
                    this.checkpoint = this;
                    difficulty = Difficulty.DIFFICULTY_4;
                    prizeText = resources.getString(R.string.prize_at_stage10, currencySymbol);
                    break;
                case 11:
                    this.checkpoint = stages.get(10);
                    difficulty = Difficulty.DIFFICULTY_4;
                    prizeText = resources.getString(R.string.prize_at_stage11, currencySymbol);
                    break;
                case 12:
                    this.checkpoint = stages.get(10);
                    difficulty = Difficulty.DIFFICULTY_5;
                    prizeText = resources.getString(R.string.prize_at_stage12, currencySymbol);
                    break;
                case 13:
                    this.checkpoint = stages.get(10);
                    difficulty = Difficulty.DIFFICULTY_5;
                    prizeText = resources.getString(R.string.prize_at_stage13, currencySymbol);
                    break;
                case 14:
                    this.checkpoint = stages.get(10);
                    difficulty = Difficulty.DIFFICULTY_6;
                    prizeText = resources.getString(R.string.prize_at_stage14, currencySymbol);
                    break;
                case 15:
                    this.checkpoint = null;
                    difficulty = null;
                    prizeText = resources.getString(R.string.prize_at_stage15, currencySymbol);
                    break;
                // Levels outside 0 to 15 get no checkpoint and no difficulty, and they reuse the
                // level-0 prize text. The ladder's own loop only creates levels 0 to 15.
                default:
                    this.checkpoint = null;
                    difficulty = null;
                    prizeText = resources.getString(R.string.prize_at_stage00, currencySymbol);
                    break;
            }
        }

        /**
         * Returns null for level 15, so a caller that loads a question by difficulty must not ask
         * at the top stage.
         */
        public Difficulty getDifficulty() {
            return this.difficulty;
        }

        /**
         * Nummer dieser Stufe
         * @return Stufe 0 bis 15
         */
        public int getLevel() {
            return this.level;
        }

        /**
         * Gewinnsumme zu dieser Stufe
         * @return Preisgeld mit Waehrungssymbol
         */
        public String getPrizeText() {
            return this.prizeText;
        }

        /**
         * Sicherheitsstufe, auf die bei falscher Antwort zurueckgefallen wird
         * @return Sicherheitsstufe
         */
        public PrizeStage getCheckpoint() {
            // Null for level 15 and for levels outside 0 to 15.
            return checkpoint;
        }
    };

}
