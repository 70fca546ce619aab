package de.bradelia.quiz.game.model;

import android.content.Context;

import app.core.QuestionProvider;

import data.Question;

import de.bradelia.quiz.game.callbacks.AnswerCallbacks;
import de.bradelia.quiz.game.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 *  Kapselt ein "laufendes" Spiel und erlaubt Zugriff auf die bekannten Spielfunktionen
 */
public class Game implements AnswerCallbacks {
    private final String tag = Game.class.getSimpleName();

    // Verfuegbarkeit der Joker und der Fortsetzung
    private boolean fiftyFiftyAvailable;
    private boolean audienceAvailable;
    private boolean phoneAvailable;
    private boolean continueAvailable;

    /**
     * Listeners are notified in registration order; a listener added twice is called twice.
     */
    private List<AnswerListener> listeners = new ArrayList<>();

    private PrizeLadder prizeLadder;
    private PrizeLadder.PrizeStage currentStage;
    private QuestionProvider questionLoader;
    private Question currentQuestion;
    private GameState state;

    /**
     * Erstellung eines Games
     * @param context Kontext des Aufrufers
     * @param questionId "-1" fuer eine zufaellige Frage, sonst die ID einer bestimmten Frage
     */
    public Game(Context context, int questionId) {
        prizeLadder = new PrizeLadder(context);
        // The first nextStage call yields stage 0, so a new game starts there and the first
        // question uses stage 0's difficulty.
        currentStage = this.prizeLadder.nextStage();
        questionLoader = new QuestionProvider(context);

        // Only -1 selects a random question; any other value is taken as a question ID.
        if (questionId != -1) {
            // Eine bestimmte Frage laden
            this.currentQuestion = questionLoader.getQuestionById(questionId).shuffled();
        } else {
            // Normalfall: eine zufaellige Frage passend zur Schwierigkeit der Stufe
            this.currentQuestion = questionLoader.getRandomQuestion(this.currentStage.getDifficulty()).shuffled();
        }

        // Grundeigenschaften des Spiels
        fiftyFiftyAvailable = true;
        audienceAvailable = true;
        phoneAvailable = true;
        continueAvailable = true;

        this.state = GameState.RUNNING;
    }

    /**
     * 50:50-Joker: schliesst zwei der noch verfuegbaren falschen Antworten aus
     */
    public void useFiftyFifty() {
        // Does nothing once the game has left RUNNING or the joker was used; no listener is
        // notified then.
        if (isRunning() && isFiftyFiftyAvailable()) {

            // Kopie der noch verfuegbaren Antworten der Frage
            ArrayList<Answer> possibleAnswers = new ArrayList<>(Arrays.asList(currentQuestion.getAvailableAnswers()));

            Random random = new Random();

            // Zufaellig entfernen, bis nur noch zwei Antworten uebrig sind
            while (possibleAnswers.size() > 2) {
                // The copy into an ArrayList is needed here, since the list from Arrays.asList is
                // fixed-size and remove would throw UnsupportedOperationException. With two or
                // fewer answers nothing is removed.
                possibleAnswers.remove(random.nextInt(possibleAnswers.size()));
            }
            // Die beiden uebrigen werden aus der Frage ausgeschlossen
            currentQuestion.excludeAnswers(possibleAnswers);
            this.fiftyFiftyAvailable = false;

            this.notifyFiftyFifty(possibleAnswers);
        }
    }

    /**
     * Publikumsjoker: liefert Prozentangaben vom Publikum
     */
    public void useAudience() {
        if (isRunning() && isAudienceAvailable()) {

            // Prozentzahl je Antwort
            Map<Answer, Integer> answerCounts = new HashMap<>();

            // Bereich fuer den Anteil der richtigen Antwort, abhaengig von der Stufe
            int minMin = 50;
            int minMax;

            int level = this.currentStage.getLevel();
            // Picks the bounds for the correct answer's share; minMin stays at 50 where a branch
            // sets only minMax.
            if (0 <= level && level <= 5) {
                minMin = 65;
                minMax = 90;
            }
            else if (6 <= level && level <= 8) {
                minMax = 75;
            }
            else if (9 <= level && level <= 12) {
                minMin = 40;
                minMax = 60;
            }
            else {
                minMax = 50;
                minMin = 30;
            }

            Random random = new Random();

            int lowestTop = AppUtils.randomInt(minMin, minMax);
            int equalSplit = 100 - lowestTop;  // Rest fuer die uebrigen drei Antworten

            // nextInt needs a positive bound, so equalSplit must stay above 0, i.e. lowestTop
            // below 100. Each raw share lies in 0 to equalSplit - 1.
            int low1 = random.nextInt(equalSplit);
            int low2 = random.nextInt(equalSplit);
            int low3 = random.nextInt(equalSplit);

            // Fuer jede ausgeschlossene Antwort einen Anteil auf 0 setzen
            List<Answer> excluded = currentQuestion.getExcludedAnswers();
            // Shares are zeroed in the order low1, low2, low3; they are tied to the excluded
            // answers only later, when the smallest shares are handed out.
            if (excluded.size() == 1) {
                low1 = 0;
            } else if (excluded.size() == 2) {
                low1 = 0;
                low2 = 0;
            } else if (excluded.size() == 3) {
                low1 = 0;
                low2 = 0;
                low3 = 0;
            }

            // Anteile auf den Rest hochrechnen
            float numerator = low1 + low2 + low3 ;
            // If all three shares are 0, nothing is divided and the whole equalSplit goes to
            // lowestTop below, e.g. 100 with three exclusions.
            if ( numerator > 0) {
                // Example: equalSplit 30 and raw shares 2, 3, 4 (sum 9) become 6, 10 and 13 after
                // truncation, 29 in total.
                low1 = (int) (low1 / numerator * equalSplit);
                low2 = (int) (low2 / numerator * equalSplit);
                low3 = (int) (low3 / numerator * equalSplit);
            }
            // Rundungsrest der richtigen Antwort zuschlagen
            int remaining = 100 - lowestTop - low1 - low2 - low3;
            // In the example above 1 point is added, so the four shares total 100.
            if (remaining > 0) {
                lowestTop = lowestTop + remaining;
            }

            ArrayList<Integer> hints = new ArrayList<Integer>();
            hints.add(lowestTop);
            hints.add(low1);
            hints.add(low2);
            hints.add(low3);

            // Largest first, so the correct answer takes the head and excluded answers take the
            // tail, where the zeroed shares end up.
            Collections.sort(hints, Collections.reverseOrder());

            // Groesster Anteil fuer die richtige, kleinste fuer ausgeschlossene Antworten
            Answer correctAnswer = currentQuestion.getCorrectAnswer();
            answerCounts.put(correctAnswer, hints.remove(0));
            for (Answer excl : excluded) {
                answerCounts.put(excl, hints.remove(hints.size() - 1));
            }

            Answer[] availableAnswers = currentQuestion.getAvailableAnswers();
            for (int i = 0; i < availableAnswers.length; i++) {
                // hints has only four entries; the correct, excluded and available answers
                // together must not need more, or nextInt(0) throws. A later put for the same
                // answer replaces an earlier one.
                int index = random.nextInt(hints.size());
                answerCounts.put(availableAnswers[i], hints.remove(index));
            }

            this.audienceAvailable = false;

            this.notifyAudienceResults(answerCounts);

        }
    }
    /**
     * Telefonjoker: liefert die richtige Antwort oder "Unknown"
     */
    public void usePhoneFriend() {
            if (isRunning() && isPhoneAvailable()) {
            // Bis Stufe 9 immer richtig, danach sinkt die Trefferwahrscheinlichkeit um 8 % pro Stufe
            Answer answer;
            if (this.currentStage.getLevel() <= 9) {
                answer = this.currentQuestion.getCorrectAnswer();
            } else {
                // Level 10 gives a chance of 0.92, level 14 gives 0.68. At level 15 the game is
                // already WON, so the joker cannot be used there.
                double levelDiff = this.currentStage.getLevel() - 9.0;
                answer = ((Math.random() < (1.0 - levelDiff * 0.08))
                        ? this.currentQuestion.getCorrectAnswer()
                        : Answer.Unknown);
            }
                this.phoneAvailable = false;

                this.notifyPhoneAnswer(answer);
        }
    }

    /**
     * Setzt das Spiel fort; eine weitere Fortsetzung ist danach nicht mehr verfuegbar
     */
    public void resumeGame() {
        // Resumes unconditionally; callers consult isContinueAvailable first. The current question
        // is kept, including an answer excluded by a wrong reply, and currentStage is left as it
        // is.
        this.state = GameState.RUNNING;
        this.continueAvailable = false;
    }

    /**
     * Antworten auf die Frage
     * @param answer Entgegennahme der Antwort
     */
    public void answerQuestion(Answer answer) {
        // After WON or END, answers are ignored and listeners are not notified.
        if (!this.isRunning()) {
            return;
        }

        // Read before currentQuestion may be replaced below, so the notification reports the
        // solution of the question just answered.
        Answer correctAnswer = this.currentQuestion.getCorrectAnswer();

        if (answer == correctAnswer) {

            this.currentStage = this.prizeLadder.nextStage();

            // Stage 15 has no difficulty, so no question is loaded there; reaching it wins the
            // game.
            if (this.currentStage.getLevel() < 15) {
                this.currentQuestion = this.questionLoader.getRandomQuestion(this.currentStage.getDifficulty()).shuffled();
            } else {
                this.state = GameState.WON;
            }
        } else {
            ArrayList<Answer> excluded = new ArrayList<>();
            // The wrong answer is excluded on the question itself, so it stays excluded if the
            // game is resumed.
            excluded.add(answer);
            this.currentQuestion.excludeAnswers(excluded);

            this.state = GameState.END;

            // Zurueckfallen auf die Sicherheitsstufe
            this.currentStage = this.currentStage.getCheckpoint();
        }

        // Sent after state and stage are updated, so listeners see the new state and getPrizeText
        // already reflects the new stage.
        this.notifyAnswered(correctAnswer,answer,this.state);
    }

    /**
     * Schaut, ob das Spiel noch fortgesetzt werden kann
     * @return ja oder nein
     */
    public boolean isContinueAvailable() {
        return this.continueAvailable;
    }

    /**
     * Liefert den Fragentext
     * @return Text der aktuellen Frage
     */
    public String getQuestion() {
        return currentQuestion.text;
    }

    /**
     * Antworttext zur Option A, B, C oder D
     * @param answer Option
     * @return Text fuer die Antwortoption
     */
    public String getOptionText(Answer answer) {
        switch (answer) {
            case A:
                return this.currentQuestion.answer1;
            case B:
                return this.currentQuestion.answer2;
            case C:
                return this.currentQuestion.answer3;
            case D:
                return this.currentQuestion.answer4;
        }
        // Unknown falls through to null.
        return null;
    }

    /**
     * Gewinn der aktuellen Stufe
     * @return Gewinnhoehe
     */
    public String getPrizeText() {
        return this.currentStage.getPrizeText();
    }

    /**
     * 50:50-Joker
     * @return verfuegbar oder nicht
     */
    public boolean isFiftyFiftyAvailable() {
        return fiftyFiftyAvailable;
    }

    /**
     * Befragung des Publikums
     * @return Verfuegbarkeit
     */
    public boolean isAudienceAvailable() {
        return audienceAvailable;
    }

    /**
     * Anruf beim Freund...
     * @return Verfügbarkeit
     */
    public boolean isPhoneAvailable() {
        return phoneAvailable;
    }

    /**
     * Aktuelle Stufe der Gewinnleiter
     * @return Stufennummer
     */
    public int getStageLevel() {
        return this.currentStage.getLevel();
    }

    /**
     * ID der aktuellen Frage
     * @return Frage-Id
     */
    public int getQuestionId() {
        return this.currentQuestion.id;
    }

    /**
     * Spiel aufgeben.
     */
    public void giveUp() {
        // Unlike a wrong answer, quitting keeps the current stage, so the reported prize is that
        // of the stage reached. Works in any state and always notifies.
        this.state = GameState.END;
        this.notifyQuit(this.currentQuestion.getCorrectAnswer(), this.currentStage.getPrizeText());
    }

    /**
     * Registriert einen Listener fuer die Spielereignisse
     * @param listener Empfaenger der Ereignisse
     * @return ob der Listener hinzugefuegt wurde
     */
    public boolean addListener(AnswerListener listener) {
        // ArrayList.add always returns true; duplicates are accepted.
        return listeners.add(listener);
    }

    private void notifyFiftyFifty(List<Answer> answers) {
        if (listeners != null) {
            for (AnswerListener listener : listeners) {
                listener.showAnswers(answers);
            }
        }
    }

    private void notifyAudienceResults(Map<Answer, Integer> answerCounts) {
        if (listeners != null) {
            for (AnswerListener listener : listeners) {
                listener.showAnswerCounts(answerCounts);
            }
        }
    }

    private void notifyPhoneAnswer(Answer answer) {
        if (listeners != null) {
            for (AnswerListener listener : listeners) {
                listener.showAnswer(answer);
            }
        }
    }

    private void notifyAnswered(Answer correctAnswer, Answer answer, GameState gameState) {
        if (listeners != null) {
            for (AnswerListener listener : listeners) {
                listener.showRoundResult(correctAnswer, answer, gameState);
            }
        }
    }

    private void notifyQuit(Answer answer, String prizeText) {
        if (listeners != null) {
            for (AnswerListener listener : listeners) {
                listener.showAnswerText(answer, prizeText);
            }
        }
    }

    private boolean isRunning() {
        return this.state == GameState.RUNNING;
    }

}
