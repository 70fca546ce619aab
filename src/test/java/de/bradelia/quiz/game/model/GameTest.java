/*
 * Checks the game model by playing Game instances with right and wrong answers, using Play's
 * helpers, while a listener records every event in heard. Each test reads the last recorded event
 * as the result of the last call. The tests cover question difficulty and checkpoint fallbacks per
 * stage, the audience split, the phone hint and the order of questions and answers. Reflection
 * sets the private lifeline flags back to true, so one lifeline can be used many times on the same
 * question.
 */
package de.bradelia.quiz.game.model;

import static de.bradelia.quiz.game.Play.*;
import static org.junit.Assert.*;

import android.content.Context;

import app.core.QuestionProvider;

import data.Difficulty;
import de.bradelia.quiz.game.callbacks.AnswerCallbacks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Shared by every game made in a test; only its last element is read, so older entries don't
     * matter.
     */
    private final List<Object> heard = new ArrayList<>();

    /** A game answered right up to the stage, its events recorded in heard. */
    private Game game(int stage) {
        Game g = new Game(ctx, -1);
        g.addListener(new AnswerCallbacks.AnswerListener() {
            public void showRoundResult(Answer a, Answer r, GameState s) { heard.add(s); }
            public void showAnswers(List<Answer> answers) { heard.add(answers); }
            public void showAnswerText(Answer a, String text) { heard.add(text); }
            public void showAnswer(Answer a) { heard.add(a); }
            public void showAnswerCounts(Map<Answer, Integer> counts) { heard.add(counts); }
        });
        while (g.getStageLevel() < stage) g.answerQuestion(right(g));
        return g;
    }

    @Test
    public void stagesAskTheirDifficultyAndFallBackToCheckpoints() {
        // Expected difficulty by stage index: stage 0 asks 1, stage 13 asks 5, stage 14 asks 6.
        int[] difficulty = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6};
        for (int stage = 0; stage < 15; stage++) {
            Game g = game(stage);
            assertEquals(difficulty[stage], question(g).difficulty);
            g.answerQuestion(wrong(g));
            // A wrong answer falls back to the last checkpoint, computed with integer division:
            // stage 4 gives 0, stage 7 gives 5, stage 14 gives 10.
            assertEquals(stage / 5 * 5, g.getStageLevel());
            assertEquals(prize(ctx, stage / 5 * 5), g.getPrizeText());
            assertEquals(GameState.END, heard.get(heard.size() - 1));
        }
        Game g = game(15);
        assertEquals(GameState.WON, heard.get(heard.size() - 1));
        assertEquals(prize(ctx, 15), g.getPrizeText());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void audienceSplitSumsTo100WithTheRightAnswerHighest() {
        for (int stage = 0; stage < 15; stage++) {
            for (int excluded = 0; excluded <= 3; excluded++) {
                Game g = game(stage);
                // The number of excluded answers is built up: a wrong answer plus resume removes
                // one, and 50/50 removes two. For example, excluded 3 means 1 + 2.
                if (excluded == 1 || excluded == 3) {
                    g.answerQuestion(wrong(g));
                    g.resumeGame();
                }
                if (excluded >= 2) g.useFiftyFifty();
                g.useAudience();
                Map<Answer, Integer> split = (Map<Answer, Integer>) heard.get(heard.size() - 1);
                assertEquals(EnumSet.range(Answer.A, Answer.D), split.keySet());
                int sum = 0;
                for (int share : split.values()) {
                    sum += share;
                    // No share may exceed the right answer's share, although ties are allowed.
                    assertTrue(split.toString(), share <= split.get(right(g)));
                }
                assertEquals(100, sum);
                // Excluded answers must get exactly 0 while the four shares still sum to 100.
                for (Answer out : question(g).getExcludedAnswers()) assertEquals(0, (int) split.get(out));
                assertEquals(excluded, question(g).getExcludedAnswers().size());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void audienceGivesTheRightAnswerTheShareOfItsStage() throws Exception {
        java.lang.reflect.Field available = Game.class.getDeclaredField("audienceAvailable");
        available.setAccessible(true);
        // Pairs of stage and least share: at stage 2 the right answer always gets at least 65 over
        // 40 calls, at stage 10 at least 40.
        int[][] stageLeast = {{2, 65}, {7, 50}, {10, 40}};
        for (int[] least : stageLeast) {
            Game g = game(least[0]);
            for (int i = 0; i < 40; i++) {
                // The flag is set back before each call, so every call of the 40 asks the audience
                // again on the same question.
                available.setBoolean(g, true);
                g.useAudience();
                int share = ((Map<Answer, Integer>) heard.get(heard.size() - 1)).get(right(g));
                assertTrue(least[0] + ": " + share, share >= least[1]);
            }
        }
    }

    @Test
    public void phoneKnowsUpToStage9AndSometimesNotAbove() throws Exception {
        java.lang.reflect.Field available = Game.class.getDeclaredField("phoneAvailable");
        available.setAccessible(true);
        for (int stage : new int[] {9, 14}) {
            Game g = game(stage);
            Set<Object> said = new HashSet<>();
            for (int i = 0; i < 200; i++) {
                available.setBoolean(g, true);
                g.usePhoneFriend();
                said.add(heard.get(heard.size() - 1));
            }
            // Over 200 calls, stage 9 only ever names the right answer, while stage 14 gives both
            // the right answer and Unknown.
            assertEquals(stage == 9 ? Set.of(right(g)) : Set.of(right(g), Answer.Unknown), said);
        }
    }

    @Test
    public void questionsAreShuffledAndNotRepeatedEarly() {
        QuestionProvider provider = new QuestionProvider(ctx);
        for (Difficulty d : Difficulty.values()) {
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < 30; i++) ids.add(provider.getRandomQuestion(d).id);
            for (int i = 0; i + 5 <= ids.size(); i++) {
                // Every window of 5 consecutive ids among the 30 draws must hold 5 distinct ids,
                // for each difficulty.
                assertEquals(ids.toString(), 5, new HashSet<>(ids.subList(i, i + 5)).size());
            }
        }
        Set<Answer> rightAt = EnumSet.noneOf(Answer.class);
        for (int i = 0; i < 40; i++) {
            Game g = game(0);
            rightAt.add(right(g));
            // The stored right answer is answer1, yet over 40 games it lands in more than one
            // option position.
            assertEquals(provider.getQuestionById(g.getQuestionId()).answer1, g.getOptionText(right(g)));
        }
        assertTrue(rightAt.size() > 1);
    }
}
