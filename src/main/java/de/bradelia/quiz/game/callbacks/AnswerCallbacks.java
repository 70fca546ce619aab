package de.bradelia.quiz.game.callbacks;

import de.bradelia.quiz.game.model.Answer;
import de.bradelia.quiz.game.model.GameState;

import java.util.List;
import java.util.Map;

/**
 * Callbacks interacting with answers
 */
public interface AnswerCallbacks {

	/**
	 * Display callbacks for answers. showAnswerCounts keys its counts by Answer, so lookups depend
	 * on Answer's equals and hashCode.
	 */
	interface AnswerListener {
		/**
		 * shows if answered correctly or not
		 * @param correctAnswer correct Answer
		 * @param selectedAnswer clicked Answer
		 */
		void showRoundResult(Answer correctAnswer, Answer selectedAnswer, GameState goToGameState);

		/**
		 * shows the Answers to the User
		 * @param answers Answers
		 */
		void showAnswers(List<Answer> answers);

		/**
		 * shows a text for the given answer
		 */
		void showAnswerText(Answer answer, String text);

		/**
		 * shows the answer
		 */
		void showAnswer(Answer answer);

		/**
		 * show distribution of given answers
		 */
		void showAnswerCounts(Map<Answer, Integer> counts);

	}
}
